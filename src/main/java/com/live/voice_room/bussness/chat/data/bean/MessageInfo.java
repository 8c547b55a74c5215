package com.live.voice_room.bussness.chat.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * One chat message as the chat list shows it, wrapping the IM message. msgType: 0 text, 32 image,
 * 48 voice, 128 custom (customMsgType holds the custom message's c_type).
 */
public class MessageInfo implements MultiItemEntity {
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_IMAGE = 32;
    public static final int MSG_TYPE_AUDIO = 48;
    public static final int MSG_TYPE_CUSTOM = 128;
    /** The list's row type of a message it cannot show. */
    public static final int ITEM_TYPE_UNKNOWN = -100;

    private V2TIMMessage timMessage;
    private int msgType;
    private int customMsgType;
    /** The text of a text message, the JSON of a custom one. */
    private Object extra;
    private String fromUser;
    private boolean self;
    /** Seconds. */
    private long msgTime;
    /** The local file of an image or voice message. */
    private String dataPath;
    private int imgWidth;
    private int imgHeight;
    /** For voice messages: 0 not played yet, 1 played. */
    private int customInt;
    private boolean showTime;

    /** Row types: text, image and voice by msgType; custom ones 128 + c_type (1001 share, 1002 gift). */
    @Override
    public int getItemType() {
        switch (msgType) {
            case MSG_TYPE_TEXT:
            case MSG_TYPE_IMAGE:
            case MSG_TYPE_AUDIO:
                return msgType;
            case MSG_TYPE_CUSTOM:
                return customMsgType == 1001 || customMsgType == 1002 ? MSG_TYPE_CUSTOM + customMsgType : ITEM_TYPE_UNKNOWN;
            default:
                return ITEM_TYPE_UNKNOWN;
        }
    }

    public V2TIMMessage getTimMessage() {
        return timMessage;
    }

    public void setTimMessage(V2TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getCustomMsgType() {
        return customMsgType;
    }

    public void setCustomMsgType(int customMsgType) {
        this.customMsgType = customMsgType;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /** The IM message's status: 1 sending, 2 sent, 3 failed. */
    public int getStatus() {
        return timMessage != null ? timMessage.getStatus() : 0;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getCustomInt() {
        return customInt;
    }

    public void setCustomInt(int customInt) {
        this.customInt = customInt;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }
}
