package com.live.voice_room.bussness.square.data.bean;

import java.util.List;

/** The hot topics row at the top of the hot feed. */
public class Tags extends SquareItem {
    private List<LabelBean> tags;

    public List<LabelBean> getTags() {
        return tags;
    }

    public void setTags(List<LabelBean> tags) {
        this.tags = tags;
    }
}
