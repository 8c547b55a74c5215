/*
 * One page of posts as the list and report calls return it: the posts plus the paging counters,
 * read through getters after parsing.
 */
package com.live.voice_room.bussness.square.data.bean;

import java.util.List;

/** A page of posts. */
public class SquareList {
    /**
     * The posts arrive as Square rows, whose constructor already sets view type 2 for the feed.
     */
    private List<Square> result;
    private int totalCount;
    private int pageNo;
    private int totalPage;

    public List<Square> getResult() {
        return result;
    }

    public void setResult(List<Square> result) {
        this.result = result;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
