// Stand-in for Tencent IM SDK's V2TIMMessageManager (com.tencent.imsdk.v2): creates messages, sends
// them into the in-memory store of both sides, serves C2C history and tells the advanced message
// listeners when the receiving side is the logged-in user.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    private long lastTimestamp;

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text));
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, new V2TIMCustomElem(data));
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, new V2TIMImageElem(imagePath));
    }

    /** @param duration length in seconds */
    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, new V2TIMSoundElem(soundPath, duration));
    }

    /**
     * Sends a C2C message from the logged-in user to receiver (groups are not served). Returns the
     * message id.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        String sender = V2TIMManager.loginUser;
        if (sender == null) {
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return message.msgID;
        }
        if (groupID != null && !groupID.isEmpty()) return deliverToGroup(sender, message, groupID, callback);
        return deliver(sender, message, receiver, callback);
    }

    /**
     * The server-side send (what Tencent's REST "sendmsg" with a From_Account does): a message from
     * any user id, e.g. a system account such as "noble_admin", without that user being logged in.
     * For the backend stand-in and tests.
     */
    public String sendC2CMessageFrom(String fromUserID, V2TIMMessage message, String receiver) {
        return deliver(fromUserID, message, receiver, null);
    }

    /**
     * Both sides get their own copy; the receiver's conversation counts it as unread, and the
     * listeners hear of it when the receiver is the logged-in user.
     */
    private String deliver(String sender, V2TIMMessage message, String receiver,
                           V2TIMSendCallback<V2TIMMessage> callback) {
        if (receiver == null || receiver.isEmpty() || sender == null || sender.isEmpty()) {
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
            if (callback != null) callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "sender or receiver is empty");
            return message.msgID;
        }
        message.sender = sender;
        message.userID = receiver;
        message.self = true;
        message.read = true;
        // Later messages never get an earlier time, so history order is stable.
        lastTimestamp = Math.max(lastTimestamp, System.currentTimeMillis() / 1000);
        message.timestamp = lastTimestamp;
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;

        List<V2TIMConversation> changed = new ArrayList<>();
        V2TIMConversation mine = V2TIMManager.conversation(sender, receiver);
        mine.messages.add(message);
        changed.add(mine);
        V2TIMMessage received = message;
        if (!receiver.equals(sender)) {
            V2TIMConversation theirs = V2TIMManager.conversation(receiver, sender);
            received = message.copyFor(receiver, sender);
            theirs.messages.add(received);
            theirs.unreadCount++;
            changed.add(theirs);
        }
        if (callback != null) {
            callback.onProgress(100);
            callback.onSuccess(message);
        }
        V2TIMMessage heard = received;
        onMainThread(() -> {
            V2TIMManager.getConversationManager().notifyChanged(changed);
            if (receiver.equals(V2TIMManager.loginUser) && !receiver.equals(sender)) {
                for (V2TIMAdvancedMsgListener l : listeners) l.onRecvNewMessage(heard);
            }
        });
        return message.msgID;
    }

    /** Listeners hear on the main thread, as the SDK calls them: a message sent from elsewhere (the backend) is handed over. */
    private static void onMainThread(Runnable r) {
        android.os.Looper main = android.os.Looper.getMainLooper();
        if (main == null || main.getThread() == Thread.currentThread()) r.run();
        else new android.os.Handler(main).post(r);
    }

    /**
     * Messages of the logged-in user's conversation with userID, newest first, older than lastMsg
     * (from the newest when lastMsg is null), at most count.
     */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String owner = V2TIMManager.loginUser;
        if (owner == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMMessage> result = new ArrayList<>();
        V2TIMConversation c = V2TIMManager.conversationsOf(owner).get(userID);
        if (c != null) {
            int end = c.messages.size();
            if (lastMsg != null) {
                end = -1;
                for (int i = 0; i < c.messages.size(); i++) {
                    if (c.messages.get(i).msgID.equals(lastMsg.msgID)) {
                        end = i;
                        break;
                    }
                }
                if (end < 0) end = 0;
            }
            for (int i = end - 1; i >= 0 && result.size() < count; i--) result.add(c.messages.get(i));
        }
        if (callback != null) callback.onSuccess(result);
    }

    /** Marks the logged-in user's conversation with userID read, and tells the peer's copies. */
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        String owner = V2TIMManager.loginUser;
        if (owner == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMConversation c = V2TIMManager.conversationsOf(owner).get(userID);
        if (c != null && c.unreadCount > 0) {
            c.unreadCount = 0;
            for (V2TIMMessage m : c.messages) m.read = true;
            V2TIMConversation peer = V2TIMManager.conversationsOf(userID).get(owner);
            if (peer != null) for (V2TIMMessage m : peer.messages) if (m.self) m.peerRead = true;
            V2TIMManager.getConversationManager().notifyChanged(Collections.singletonList(c));
        }
        if (callback != null) callback.onSuccess();
    }

    /** group id -> the messages sent to it, oldest first (live rooms are groups named by the room id). */
    static final java.util.Map<String, List<V2TIMMessage>> groupMessages = new java.util.concurrent.ConcurrentHashMap<>();

    /** A group message from any user id, as the server sends one (e.g. another user of the room). */
    public String sendGroupMessageFrom(String fromUserID, V2TIMMessage message, String groupID) {
        return deliverToGroup(fromUserID, message, groupID, null);
    }

    /** The messages sent to group groupID so far, oldest first. */
    public List<V2TIMMessage> getGroupMessages(String groupID) {
        List<V2TIMMessage> list = groupMessages.get(groupID);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Stores a group message; the listeners hear of it unless the logged-in user sent it. */
    private String deliverToGroup(String sender, V2TIMMessage message, String groupID,
                                  V2TIMSendCallback<V2TIMMessage> callback) {
        message.sender = sender;
        message.groupID = groupID;
        message.self = sender.equals(V2TIMManager.loginUser);
        message.read = true;
        lastTimestamp = Math.max(lastTimestamp, System.currentTimeMillis() / 1000);
        message.timestamp = lastTimestamp;
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
        List<V2TIMMessage> list = groupMessages.get(groupID);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            groupMessages.put(groupID, list);
        }
        list.add(message);
        if (callback != null) {
            callback.onProgress(100);
            callback.onSuccess(message);
        }
        if (!message.self) {
            for (V2TIMAdvancedMsgListener l : listeners) l.onRecvNewMessage(message);
        }
        return message.msgID;
    }
}
