/*
 * A plain bean with a getter and setter for each field. Comparing pageNo with totalPage tells a
 * caller whether more pages remain. result stays null until it is set, and the counts start at 0.
 */
package com.live.voice_room.bussness.user.userInfo.data.bean;

import java.util.List;

/** A page of a post's rewarders, most diamonds first. */
public class RankRewardList {
    private List<RankRewards> result;
    private int totalCount;
    private int pageNo;
    private int totalPage;

    public List<RankRewards> getResult() {
        return result;
    }

    public void setResult(List<RankRewards> result) {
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
