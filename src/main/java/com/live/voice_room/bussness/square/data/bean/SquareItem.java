package com.live.voice_room.bussness.square.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;

/** A row of the square lists; [item_type] is the row's view type (see SquareAdapter). */
public class SquareItem implements MultiItemEntity, Serializable {
    private int item_type;

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    @Override
    public int getItemType() {
        return item_type;
    }

    /** Posted when a comment ([type] 1 or 3) or a reply (other types) with id [textId] was deleted. */
    public static class TextDelEvent {
        public final int type;
        public final long textId;

        public TextDelEvent(int type, long textId) {
            this.type = type;
            this.textId = textId;
        }

        public int getType() {
            return type;
        }

        public long getTextId() {
            return textId;
        }
    }
}
