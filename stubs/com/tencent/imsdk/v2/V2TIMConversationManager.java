// Stand-in for Tencent IM SDK's V2TIMConversationManager (com.tencent.imsdk.v2): pages, reads and
// deletes the logged-in user's conversations from the in-memory store.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    /** Conversations with a message, newest last message first; nextSeq is the next start index. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        // Calls back at once on the calling thread, where the SDK answers asynchronously, and
        // nextSeq is used here as a plain list index.
        String owner = V2TIMManager.loginUser;
        if (owner == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMConversation> all = sorted(owner);
        int from = (int) Math.min(Math.max(nextSeq, 0), all.size());
        int to = Math.min(from + Math.max(count, 0), all.size());
        List<V2TIMConversation> page = new ArrayList<>(all.subList(from, to));
        if (callback != null) callback.onSuccess(new V2TIMConversationResult(to, to >= all.size(), page));
    }

    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        String owner = V2TIMManager.loginUser;
        if (owner == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String peer = conversationID != null && conversationID.startsWith("c2c_") ? conversationID.substring(4) : conversationID;
        if (callback != null) callback.onSuccess(V2TIMManager.conversation(owner, peer));
    }

    /** Removes the conversation and its messages from the logged-in user's store. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        String owner = V2TIMManager.loginUser;
        if (owner == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String peer = conversationID != null && conversationID.startsWith("c2c_") ? conversationID.substring(4) : conversationID;
        V2TIMManager.conversationsOf(owner).remove(peer);
        for (V2TIMConversationListener l : listeners) l.onTotalUnreadMessageCountChanged(totalUnread(owner));
        if (callback != null) callback.onSuccess();
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        String owner = V2TIMManager.loginUser;
        if (owner == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (callback != null) callback.onSuccess(totalUnread(owner));
    }

    /** Called by the message manager when conversations of the logged-in user changed. */
    void notifyChanged(List<V2TIMConversation> changed) {
        String owner = V2TIMManager.loginUser;
        if (owner == null) return;
        List<V2TIMConversation> own = new ArrayList<>();
        for (V2TIMConversation c : changed) if (c.owner.equals(owner)) own.add(c);
        if (own.isEmpty()) return;
        for (V2TIMConversationListener l : listeners) {
            l.onConversationChanged(own);
            l.onTotalUnreadMessageCountChanged(totalUnread(owner));
        }
    }

    private static long totalUnread(String owner) {
        long total = 0;
        for (V2TIMConversation c : V2TIMManager.conversationsOf(owner).values()) total += c.unreadCount;
        return total;
    }

    private static List<V2TIMConversation> sorted(String owner) {
        List<V2TIMConversation> list = new ArrayList<>();
        for (V2TIMConversation c : V2TIMManager.conversationsOf(owner).values()) {
            if (c.getLastMessage() != null) list.add(c);
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getLastMessage().getTimestamp(), a.getLastMessage().getTimestamp()));
        return list;
    }
}
