// Stand-in for Tencent IM SDK's V2TIMFriendCheckResult (com.tencent.imsdk.v2): the relation to one user.
package com.tencent.imsdk.v2;

public class V2TIMFriendCheckResult {
    private final String userID;
    private final int resultType;

    V2TIMFriendCheckResult(String userID, int resultType) {
        this.userID = userID;
        this.resultType = resultType;
    }

    public String getUserID() {
        return userID;
    }

    /** One of the V2TIMFriendshipManager.V2TIM_FRIEND_RELATION_TYPE_* values (3 = both ways). */
    public int getResultType() {
        return resultType;
    }

    public int getResultCode() {
        return 0;
    }
}
