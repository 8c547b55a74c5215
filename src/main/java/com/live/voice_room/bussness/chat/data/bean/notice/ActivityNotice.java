/*
 * Holds a lucky-bag activity notice for one user and builds its display text from Android string
 * resources read through the application context. getAllMess combines the award total, the
 * decoration name and its valid hours into one of three resource formats. The nested
 * ActivityAwardVo maps each award's id to a localized name in getLocationName. Both types share
 * the five id constants and no other state.
 */
package com.live.voice_room.bussness.chat.data.bean.notice;

import android.content.Context;

import com.fengyou.books.R;
import com.live.voice_room.app.App;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ActivityNotice {
    /**
     * Award ids recognized by getLocationName; each one picks its own string resource.
     */
    public static final long LUCKY_BAG_ID_BJ = 200000L;
    public static final long LUCKY_BAG_ID_BY = 400000L;
    public static final long LUCKY_BAG_ID_HJ = 300000L;
    public static final int LUCKY_BAG_ID_LUCKY = 500000;
    public static final long LUCKY_BAG_ID_ZS = 100000L;
    public static final Companion Companion = new Companion(null);

    private long totalAwardNum;
    private long userId;
    /**
     * Defaults to empty, but the setter accepts null, which getAllMess treats the same as empty.
     */
    private String decorationName = "";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class ActivityAwardVo {

        private long awardId;

        private String awardName = "";

        private String awardNum = "";

        public final String getLocationName() {
            Context context = App.contextHolder.getContext();
            long id = awardId;
            // Compares the id against four constants in turn; any other value, including
            // LUCKY_BAG_ID_LUCKY (500000) or an unset 0, falls through to the lucky-bag string.
            // For example, awardId 300000 yields str_luck_bag_hj.
            int resId = id == LUCKY_BAG_ID_ZS ? R.string.str_luck_bag_zs : id == LUCKY_BAG_ID_BJ ? R.string.str_luck_bag_bj : id == LUCKY_BAG_ID_HJ ? R.string.str_luck_bag_hj : id == LUCKY_BAG_ID_BY ? R.string.str_luck_bag_by : R.string.str_luck_bag_lucky;
            String string = context.getString(resId);
            Intrinsics.checkNotNullExpressionValue(string, "MyApp.mContext.getString\u2026          }\n            )");
            return string;
        }

        public final long getAwardId() {
            return awardId;
        }

        public final String getAwardName() {
            return awardName;
        }

        public final String getAwardNum() {
            return awardNum;
        }

        public final void setAwardId(long awardId) {
            this.awardId = awardId;
        }

        public final void setAwardName(String awardName) {
            this.awardName = awardName;
        }

        public final void setAwardNum(String awardNum) {
            this.awardNum = awardNum;
        }
    }

    /**
     * Hours shown next to the decoration; read only when decorationName is non-empty.
     */
    private int validHour = 0;
    /**
     * Null until setAwardList is called, so getAwardList can return null.
     */
    private List<ActivityAwardVo> awardList = null;
    private long msgTime;

    public final String getAllMess() {
        // The free-gift message is used only when the total is not positive and there is no
        // decoration; a zero total with a decoration still takes the path below.
        if (totalAwardNum <= 0) {
            CharSequence name = decorationName;
            if (name == null || name.length() == 0) {
                App.AppContextHolder holder = App.contextHolder;
                String string = holder.getContext().getString(R.string.str_free_gift_name_num);
                Intrinsics.checkNotNullExpressionValue(string, "MyApp.mContext.getString\u2026g.str_free_gift_name_num)");
                // Fills the notice format with the free-gift name resource rather than with any
                // field of this notice.
                String content = holder.getContext().getString(R.string.str_luck_bag_notice_content3, string);
                Intrinsics.checkNotNullExpressionValue(content, "MyApp.mContext.getString\u2026otice_content3, giftName)");
                return content;
            }
        }
        StringBuilder sb = new StringBuilder();
        App.AppContextHolder holder = App.contextHolder;
        // Starts the text with the award total formatted as diamonds, even when that total is 0 or
        // negative on the decoration path.
        String string2 = holder.getContext().getString(R.string.joke_diamond_format, String.valueOf(totalAwardNum));
        Intrinsics.checkNotNullExpressionValue(string2, "MyApp.mContext.getString\u2026format, \"$totalAwardNum\")");
        sb.append(String.valueOf(string2));
        CharSequence charSequence = decorationName;
        if (!(charSequence == null || charSequence.length() == 0)) {
            // Appends a separator and the decoration name, then uses the two-argument format with
            // validHour. For example, total 50, decoration "A" and validHour 24 give the diamond
            // text for 50, the separator, A, and the hour text for 24.
            StringBuilder withDecoration = sb.append("\uff0c").append(decorationName);
            String hourStr = holder.getContext().getString(R.string.str_num_hour, Integer.valueOf(validHour));
            Intrinsics.checkNotNullExpressionValue(hourStr, "MyApp.mContext.getString\u2026.str_num_hour, validHour)");
            String content = holder.getContext().getString(R.string.str_luck_bag_notice_content2, withDecoration, hourStr);
            Intrinsics.checkNotNullExpressionValue(content, "MyApp.mContext.getString\u2026ce_content2, sb, hourStr)");
            return content;
        }

        // Reached only with a positive total and no decoration, so the message carries just the
        // diamond amount.
        String content = holder.getContext().getString(R.string.str_luck_bag_notice_content, sb);
        Intrinsics.checkNotNullExpressionValue(content, "MyApp.mContext.getString\u2026k_bag_notice_content, sb)");
        return content;
    }

    public final List<ActivityAwardVo> getAwardList() {
        return awardList;
    }

    public final String getDecorationName() {
        return decorationName;
    }

    public final long getMsgTime() {
        return msgTime;
    }

    public final long getTotalAwardNum() {
        return totalAwardNum;
    }

    public final long getUserId() {
        return userId;
    }

    public final int getValidHour() {
        return validHour;
    }

    public final void setAwardList(List<ActivityAwardVo> list) {
        awardList = list;
    }

    public final void setDecorationName(String str) {
        decorationName = str;
    }

    public final void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public final void setTotalAwardNum(long totalAwardNum) {
        this.totalAwardNum = totalAwardNum;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }

    public final void setValidHour(int validHour) {
        this.validHour = validHour;
    }
}
