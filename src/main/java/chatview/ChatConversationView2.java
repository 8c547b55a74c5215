package chatview;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hray.library.widget.viewstate.ViewState;
import com.live.voice_room.bussness.chat.data.bean.ConversationBean;

import java.util.List;

/** The conversation list view that the conversation presenter fills. */
public interface ChatConversationView2 {
    Context getViewContext();

    /** Shows [lists]: in place of the rows shown when [isRefresh], else after them. */
    void onConversationsLoaded(List<ConversationBean> lists, boolean isRefresh);

    BaseQuickAdapter<ConversationBean, BaseViewHolder> getConversationAdapter();

    ViewState getViewState();

    void setLoadMoreEnabled(boolean enabled);
}
