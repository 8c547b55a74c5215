/*
 * One page of comments or replies as the commentList call returns it, with the paging counters the
 * server reports.
 */
package com.live.voice_room.bussness.square.data.bean;

import java.util.List;

/** A page of comments or replies. */
public class Texts {
    private List<Text> result;
    private int totalCount;
    private int pageNo;
    /**
     * The page size the server applied; square_common asks for SquareApi.PAGE_SIZE, which is 10.
     */
    private int pageSize;
    /**
     * Read with pageNo: page 2 of 5 means further pages remain.
     */
    private int totalPage;

    public List<Text> getResult() {
        return result;
    }

    public void setResult(List<Text> result) {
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

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
