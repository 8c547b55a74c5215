/*
 * Holds a dart-lottery result for one user and turns its draw result, diamond total and returned
 * ticket count into a single notice line from string resources. getAllMess formats each positive
 * amount first, then picks a template by drawResult and by which amounts are positive. It returns
 * an empty string when there is nothing to report.
 */
package com.live.voice_room.bussness.chat.data.bean.notice;

import com.fengyou.books.R;
import com.live.voice_room.app.App;

import kotlin.jvm.internal.Intrinsics;

public final class DartLotteryNotice {
    private int drawResult;
    private long msgTime;
    private long totalAwardNum;
    private long totalReturnJoinCount;
    private long userId;

    public final String getAllMess() {

        String coinStr;
        // Amounts that are not positive become empty strings, so the templates only receive values
        // above zero.
        if (totalAwardNum > 0) {
            coinStr = App.contextHolder.getContext().getString(R.string.joke_diamond_format, String.valueOf(totalAwardNum));
            Intrinsics.checkNotNullExpressionValue(coinStr, "MyApp.mContext.getString\u2026format, \"$totalAwardNum\")");
        } else {
            coinStr = "";
        }

        String ticketsStr;
        if (totalReturnJoinCount > 0) {
            ticketsStr = App.contextHolder.getContext().getString(R.string.str_game_num_tickets, String.valueOf(totalReturnJoinCount));
            Intrinsics.checkNotNullExpressionValue(ticketsStr, "MyApp.mContext.getString\u2026 \"$totalReturnJoinCount\")");
        } else {
            ticketsStr = "";
        }

        // With drawResult 0 the ticket count matters: award 100 with tickets 2 uses the two-value
        // template, award 0 with tickets 2 uses the tickets-only one, and tickets 0 with award 100
        // uses the diamonds-only one.
        if (drawResult == 0) {
            if (totalReturnJoinCount > 0) {
                String mess;
                String checkMessage;
                if (totalAwardNum > 0) {
                    mess = App.contextHolder.getContext().getString(R.string.str_dart_lottery_notice_text3, coinStr, ticketsStr);
                    checkMessage = "MyApp.mContext.getString\u2026xt3, coinStr, ticketsStr)";
                } else {
                    mess = App.contextHolder.getContext().getString(R.string.str_dart_lottery_notice_text2, ticketsStr);
                    checkMessage = "MyApp.mContext.getString\u2026notice_text2, ticketsStr)";
                }
                Intrinsics.checkNotNullExpressionValue(mess, checkMessage);
                return mess;
            }
            // Neither amount is positive, so there is no message.
            if (totalAwardNum <= 0) {
                return "";
            }
            String mess = App.contextHolder.getContext().getString(R.string.str_dart_lottery_notice_text, coinStr);
            Intrinsics.checkNotNullExpressionValue(mess, "MyApp.mContext.getString\u2026ery_notice_text, coinStr)");
            return mess;
        }
        // Any nonzero drawResult ignores returned tickets and reports only a positive diamond
        // total; for example, drawResult 1, award 0 and tickets 5 give an empty string.
        if (totalAwardNum <= 0) {
            return "";
        }
        String mess = App.contextHolder.getContext().getString(R.string.str_dart_lottery_notice_text, coinStr);
        Intrinsics.checkNotNullExpressionValue(mess, "MyApp.mContext.getString\u2026ery_notice_text, coinStr)");
        return mess;
    }

    public final int getDrawResult() {
        return drawResult;
    }
    public final long getMsgTime() {
        return msgTime;
    }

    public final long getTotalAwardNum() {
        return totalAwardNum;
    }

    public final long getTotalReturnJoinCount() {
        return totalReturnJoinCount;
    }

    public final long getUserId() {
        return userId;
    }

    public final void setDrawResult(int drawResult) {
        this.drawResult = drawResult;
    }

    public final void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public final void setTotalAwardNum(long totalAwardNum) {
        this.totalAwardNum = totalAwardNum;
    }

    public final void setTotalReturnJoinCount(long totalReturnJoinCount) {
        this.totalReturnJoinCount = totalReturnJoinCount;
    }

    public final void setUserId(long userId) {
        this.userId = userId;
    }
}
