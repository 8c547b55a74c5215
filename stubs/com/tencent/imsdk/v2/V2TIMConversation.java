// Stand-in for Tencent IM SDK's V2TIMConversation (com.tencent.imsdk.v2): one user's C2C conversation
// with a peer, holding that user's copies of the messages and the unread count.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    final String owner;
    final String userID;
    /** Oldest first. */
    final List<V2TIMMessage> messages = new ArrayList<>();
    int unreadCount;

    V2TIMConversation(String owner, String userID) {
        this.owner = owner;
        this.userID = userID;
    }

    public String getConversationID() {
        return "c2c_" + userID;
    }

    /**
     * Always C2C in this stub, while the SDK also gives V2TIM_GROUP for group conversations.
     */
    public int getType() {
        return V2TIM_C2C;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return null;
    }

    /**
     * Uses the nickname, else the user id; the SDK's show name puts a friend remark first, which
     * this stub never checks.
     */
    public String getShowName() {
        V2TIMUserFullInfo info = V2TIMManager.profiles.get(userID);
        if (info != null && info.getNickName() != null && !info.getNickName().isEmpty()) {
            return info.getNickName();
        }
        return userID;
    }

    public String getFaceUrl() {
        V2TIMUserFullInfo info = V2TIMManager.profiles.get(userID);
        return info == null ? null : info.getFaceUrl();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
