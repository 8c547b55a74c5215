package com.live.voice_room.bussness.chat.data.bean;

/**
 * One row of the conversation list: an IM conversation, or one of the app's own rows (the friend
 * request helper, the official V-show notices) that the list adds.
 */
public class ConversationBean {
    private static final int ITEM_IM = 0;
    private static final int ITEM_HELPER = 1;
    private static final int ITEM_VSHOW = 2;
    /** The IM account whose conversation is the income (square) notices. */
    private static final String SQUARE_USER_ID = "money_admin";
    private static final String HELPER_USER_ID = "helper";
    private static final String VSHOW_USER_ID = "official";

    private String userId;
    private String conversationId;
    private String nickname;
    private String headimgUrl;
    /** Time of the last message, in ms. */
    private long lastDate;
    /** The list orders by this, highest first. */
    private long sort;
    private boolean group;
    private int mUnreadTotal;
    private LastMessage lastMessage;
    /** For the helper row: the JSON of the last friend request notice. */
    private String extraInfo = "";
    /** For the official row: the link of the last notice. */
    private String extraLinker = "";
    private int itemType = ITEM_IM;
    private int noble;
    private int viewIcon;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public long getLastDate() {
        return lastDate;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public int getMUnreadTotal() {
        return mUnreadTotal;
    }

    public void setMUnreadTotal(int mUnreadTotal) {
        this.mUnreadTotal = mUnreadTotal;
    }

    public LastMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(LastMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo == null ? "" : extraInfo;
    }

    public String getExtraLinker() {
        return extraLinker;
    }

    public void setExtraLinker(String extraLinker) {
        this.extraLinker = extraLinker == null ? "" : extraLinker;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getNoble() {
        return noble;
    }

    public void setNoble(int noble) {
        this.noble = noble;
    }

    public int getViewIcon() {
        return viewIcon;
    }

    public void setViewIcon(int viewIcon) {
        this.viewIcon = viewIcon;
    }

    /** Makes this the friend request helper row (its own user id, so updates find it alone). */
    public void setHelperItem() {
        itemType = ITEM_HELPER;
        userId = HELPER_USER_ID;
    }

    /** Makes this the official V-show notice row (its own user id, so updates find it alone). */
    public void setVShowItem() {
        itemType = ITEM_VSHOW;
        userId = VSHOW_USER_ID;
    }

    public boolean isHelperItem() {
        return itemType == ITEM_HELPER;
    }

    public boolean isVShowItem() {
        return itemType == ITEM_VSHOW;
    }

    /** Whether this is one of the app's own system rows (helper or official), not an IM chat. */
    public boolean isVShowSystem() {
        return itemType != ITEM_IM;
    }

    /** Whether the list added this row itself rather than taking it from IM. */
    public boolean getExtraConversation() {
        return itemType != ITEM_IM;
    }

    public boolean isSquareItem() {
        return SQUARE_USER_ID.equals(userId);
    }

    /** The last message's IM element type (-1 for the app's own rows) and the text shown for it. */
    public static class LastMessage {
        private int type;
        private String msgInfo;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMsgInfo() {
            return msgInfo;
        }

        public void setMsgInfo(String msgInfo) {
            this.msgInfo = msgInfo;
        }
    }
}
