/*
 * Holds a lucky-gift notice for one user and builds its text from string resources, choosing a
 * dart or a sport template by cusType. Both templates receive returnGiftNum and the gift name
 * taken from giftName.
 */
package com.live.voice_room.bussness.chat.data.bean.notice;

import com.fengyou.books.R;
import com.live.voice_room.app.App;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SportsNotice {

    /**
     * Values of cusType; 0 is also the field default, so an unset notice reads as a sport notice.
     */
    public static final int CUS_TYPE_DART = 1;
    public static final int CUS_TYPE_SPORT = 0;
    public static final Companion Companion = new Companion(null);

    private int cusType = 0;
    private String giftName = "";
    private String giftNameEn = "";
    private long msgTime;
    private long returnGiftNum;
    private long userId;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final String getAllMess() {
        // Only CUS_TYPE_DART is tested, so any cusType other than 1, not just 0, selects the sport
        // message.
        return (cusType == CUS_TYPE_DART) ? getDartAllMess() : getSportAllMess();
    }


    public final int getCusType() {
        return cusType;
    }

    public final String getDartAllMess() {
        // Passes the count and giftName as the two format arguments; giftNameEn does not appear in
        // this text.
        String string = App.contextHolder.getContext().getString(R.string.str_dart_lucky_gift_text, returnGiftNum, getmGiftName());
        Intrinsics.checkNotNullExpressionValue(string, "MyApp.mContext.getString\u2026nGiftNum, getmGiftName())");
        return string;
    }

    public final String getGiftName() {
        return giftName;
    }

    public final String getGiftNameEn() {
        return giftNameEn;
    }

    public final long getMsgTime() {
        return msgTime;
    }

    public final long getReturnGiftNum() {
        return returnGiftNum;
    }

    public final String getSportAllMess() {
        String string = App.contextHolder.getContext().getString(R.string.str_lucky_gift_text, returnGiftNum, getmGiftName());
        Intrinsics.checkNotNullExpressionValue(string, "MyApp.mContext.getString\u2026nGiftNum, getmGiftName())");
        return string;
    }

    public final long getUserId() {
        return userId;
    }

    /**
     * Returns giftName, the same value as getGiftName, not the English name.
     */
    public final String getmGiftName() {
        return giftName;
    }

    public final void setCusType(int cusType) {
        this.cusType = cusType;
    }

    public final void setGiftName(String str) {
        giftName = str;
    }

    public final void setGiftNameEn(String str) {
        giftNameEn = str;
    }

    public final void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public final void setReturnGiftNum(long returnGiftNum) {
        this.returnGiftNum = returnGiftNum;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }
}
