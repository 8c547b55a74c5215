// Stand-in for Tencent IM SDK's V2TIMFriendshipManager (com.tencent.imsdk.v2): friend lists kept in
// memory per user id, and the relation check the chat screen asks for.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class V2TIMFriendshipManager {
    public static final int V2TIM_FRIEND_TYPE_SINGLE = 1;
    public static final int V2TIM_FRIEND_TYPE_BOTH = 2;

    public static final int V2TIM_FRIEND_RELATION_TYPE_NONE = 0;
    public static final int V2TIM_FRIEND_RELATION_TYPE_IN_MY_FRIEND_LIST = 1;
    public static final int V2TIM_FRIEND_RELATION_TYPE_IN_OTHER_FRIEND_LIST = 2;
    public static final int V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY = 3;

    /** owner id -> ids in the owner's friend list. */
    private final Map<String, Set<String>> friends = new HashMap<>();

    V2TIMFriendshipManager() {
    }

    private Set<String> friendsOf(String owner) {
        Set<String> set = friends.get(owner);
        if (set == null) {
            set = new LinkedHashSet<>();
            friends.put(owner, set);
        }
        return set;
    }

    /** Puts userID in the logged-in user's friend list (the stand-in has no request step). */
    public void addFriend(String userID, V2TIMCallback callback) {
        String owner = V2TIMManager.loginUser;
        if (owner == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        friendsOf(owner).add(userID);
        if (callback != null) callback.onSuccess();
    }

    /** Removes the users from the logged-in user's friend list and that user from theirs. */
    public void deleteFromFriendList(List<String> userIDList, V2TIMCallback callback) {
        String owner = V2TIMManager.loginUser;
        if (owner == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        for (String id : userIDList) {
            friendsOf(owner).remove(id);
            friendsOf(id).remove(owner);
        }
        if (callback != null) callback.onSuccess();
    }

    public void getFriendList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        String owner = V2TIMManager.loginUser;
        if (owner == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMFriendInfo> list = new ArrayList<>();
        for (String id : friendsOf(owner)) {
            V2TIMUserFullInfo info = V2TIMManager.profiles.get(id);
            list.add(new V2TIMFriendInfo(id, info != null ? info : new V2TIMUserFullInfo(id, null, null)));
        }
        if (callback != null) callback.onSuccess(list);
    }

    /** checkType BOTH reports both directions (3 = friends both ways); SINGLE only the own list. */
    public void checkFriend(List<String> userIDList, int checkType,
                            V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        String owner = V2TIMManager.loginUser;
        if (owner == null) {
            if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<V2TIMFriendCheckResult> results = new ArrayList<>();
        for (String id : userIDList) {
            int type = friendsOf(owner).contains(id) ? V2TIM_FRIEND_RELATION_TYPE_IN_MY_FRIEND_LIST : 0;
            if (checkType == V2TIM_FRIEND_TYPE_BOTH && friendsOf(id).contains(owner)) {
                type |= V2TIM_FRIEND_RELATION_TYPE_IN_OTHER_FRIEND_LIST;
            }
            results.add(new V2TIMFriendCheckResult(id, type));
        }
        if (callback != null) callback.onSuccess(results);
    }

    /**
     * The server-side friend import (what Tencent's REST "friend_import" does): puts a and b in
     * each other's friend list, whoever is logged in. For the backend stand-in and tests.
     */
    public void importFriends(String a, String b) {
        friendsOf(a).add(b);
        friendsOf(b).add(a);
    }

    /** The server-side friend delete (REST "friend_delete"): a and b leave each other's list. */
    public void removeFriends(String a, String b) {
        friendsOf(a).remove(b);
        friendsOf(b).remove(a);
    }
}
