/*
 * Plain bean for one page of users, with getters and setters only and no logic. The page's rows
 * are nested UserBean values, each carrying a user's card plus friend request fields.
 * HelperMessageSubscriber reads the first row of result as the newest friend request and passes
 * totalCount along with it.
 */
package com.live.voice_room.bussness.chat.data.bean;

import java.util.List;

/** A page of users: a user search, or the friend requests sent to the session's user. */
public class SearchUserBean {
    /**
     * May be null when the field is absent. HelperMessageSubscriber reads it null-safely and
     * treats a null or empty list as no requests left.
     */
    private List<UserBean> result;
    /**
     * HelperMessageSubscriber passes this on as the request count, but sends 0 instead whenever
     * result has no first element. With result empty and totalCount 5, the count passed is 0.
     */
    private int totalCount;

    public List<UserBean> getResult() {
        return result;
    }

    public void setResult(List<UserBean> result) {
        this.result = result;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /** One user; for a friend request also its time, wording and state. */
    public static class UserBean {
        private long userId;
        private long numId;
        /**
         * Defaults to "" so an absent name reads as empty, but the setter has no null guard, so
         * setNickname(null) still stores null.
         */
        private String nickname = "";
        /**
         * Has no default, so it is null until set; callers must handle a missing avatar.
         */
        private String headimgUrl;
        private int sex;
        private int age;
        /** Time of the friend request, in ms. */
        private long applyTime;
        /**
         * Has no default, so it stays null when a user row carries no request wording.
         */
        private String addWording;
        /** Friend request state: 0 pending, 1 refused, 2 agreed. */
        private int state;
        /** Set by the list: whether the row shows its time. */
        private boolean showTime;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public long getNumId() {
            return numId;
        }

        public void setNumId(long numId) {
            this.numId = numId;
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

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public long getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(long applyTime) {
            this.applyTime = applyTime;
        }

        public String getAddWording() {
            return addWording;
        }

        public void setAddWording(String addWording) {
            this.addWording = addWording;
        }

        public int getState() {
            return state;
        }

        /**
         * Stores any int as given; nothing here rejects values outside 0 to 2.
         */
        public void setState(int state) {
            this.state = state;
        }

        public boolean isShowTime() {
            return showTime;
        }

        public void setShowTime(boolean showTime) {
            this.showTime = showTime;
        }
    }
}
