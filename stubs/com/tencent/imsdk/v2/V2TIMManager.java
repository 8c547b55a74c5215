// Stand-in for Tencent IM SDK's V2TIMManager (com.tencent.imsdk.v2). The real SDK needs native
// libraries and Tencent's cloud; this one keeps login state, profiles, conversations, messages and
// friend lists in memory per user id, and answers on the calling thread.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    /** Error code the SDK gives for calls made while logged out (the app checks for it). */
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMFriendshipManager FRIENDSHIP_MANAGER = new V2TIMFriendshipManager();

    static String loginUser;
    static final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    /** owner id -> (peer id -> conversation), in creation order. */
    static final Map<String, Map<String, V2TIMConversation>> conversations = new HashMap<>();

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDSHIP_MANAGER;
    }

    /** Nothing to start here; answers true as the SDK does once initialised. */
    public boolean initSDK(Context context, int sdkAppID) {
        return true;
    }

    /** The user signature cannot be checked without the cloud; an empty user id is refused. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty()) {
            if (callback != null) callback.onError(ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        loginUser = userID;
        if (!profiles.containsKey(userID)) profiles.put(userID, new V2TIMUserFullInfo(userID, null, null));
        if (callback != null) callback.onSuccess();
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        if (callback != null) callback.onSuccess();
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getLoginStatus() {
        return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        if (loginUser == null) {
            if (callback != null) callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMUserFullInfo> result = new ArrayList<>();
        if (userIDList != null) {
            for (String id : userIDList) {
                V2TIMUserFullInfo info = profiles.get(id);
                result.add(info != null ? info : new V2TIMUserFullInfo(id, null, null));
            }
        }
        if (callback != null) callback.onSuccess(result);
    }

    /** Sets the logged-in user's nickname and avatar. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (loginUser == null) {
            if (callback != null) callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        V2TIMUserFullInfo self = profiles.get(loginUser);
        if (info.getNickName() != null) self.setNickname(info.getNickName());
        if (info.getFaceUrl() != null) self.setFaceUrl(info.getFaceUrl());
        if (callback != null) callback.onSuccess();
    }

    static Map<String, V2TIMConversation> conversationsOf(String owner) {
        Map<String, V2TIMConversation> map = conversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(owner, map);
        }
        return map;
    }

    static V2TIMConversation conversation(String owner, String peer) {
        Map<String, V2TIMConversation> map = conversationsOf(owner);
        V2TIMConversation c = map.get(peer);
        if (c == null) {
            c = new V2TIMConversation(owner, peer);
            map.put(peer, c);
        }
        return c;
    }

    /** group id -> ids of the users in it (live rooms are groups named by the room id). */
    static final Map<String, List<String>> groupMembers = new HashMap<>();

    /** The logged-in user joins group [groupID]. */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (loginUser == null) {
            if (callback != null) callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<String> members = groupMembers.get(groupID);
        if (members == null) {
            members = new ArrayList<>();
            groupMembers.put(groupID, members);
        }
        if (!members.contains(loginUser)) members.add(loginUser);
        if (callback != null) callback.onSuccess();
    }

    /** The logged-in user leaves group [groupID]. */
    public void quitGroup(String groupID, V2TIMCallback callback) {
        if (loginUser == null) {
            if (callback != null) callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<String> members = groupMembers.get(groupID);
        if (members != null) members.remove(loginUser);
        if (callback != null) callback.onSuccess();
    }

    /** The ids of the users in group [groupID] (for tests and the room's member count). */
    public List<String> getGroupMembers(String groupID) {
        List<String> members = groupMembers.get(groupID);
        return members == null ? new ArrayList<>() : new ArrayList<>(members);
    }
}
