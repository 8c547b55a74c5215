/*
 * Shows a bottom-sheet leaderboard of the users who have sent one gift to one user, along with the
 * viewer's own rank and a button to send that gift. onCreate binds the views and starts a refresh,
 * which calls getGiftWall. Each successful page is appended to list, and pageNo then moves on.
 * GiftRankAdapter reads the shared fields list, rankHead and rankMysteryFlag to draw a header row,
 * the viewer's row and the ranked rows. Tapping send may call getUserStatus, which opens a live
 * room with the gift and recipient details. getUserStatus2 runs once when the dialog is created
 * and can hide the send button.
 */
package com.live.voice_room.bussness.user.userInfo.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fengyou.books.R;
import com.hray.library.util.http.HttpErrorException;
import com.hray.library.util.rx.RxLifecycleUtils;
import com.hray.library.widget.refresh.HRefreshLayout;
import com.hray.library.widget.shape.widget.HTextView;
import com.live.voice_room.bussness.chat.view.dialog.ChatDialog;
import com.live.voice_room.bussness.live.LiveStartConfigBuilder;
import com.live.voice_room.bussness.live.LiveStartHelperNew;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.user.userInfo.data.UserApi;
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWallRank;
import com.live.voice_room.bussness.user.userInfo.data.bean.RankDataResult;
import com.live.voice_room.bussness.user.userInfo.data.bean.UserGiveGiftStatus;
import com.lxj.xpopup.core.BottomPopupView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import nk.StringUtils;
import nk.UserSession;

import com.lxj.xpopup.XPopup;

import util.ClickGuard;
import util.Logger;
import we.ToastUtils;

import image.ImageLoader;

import com.hray.library.util.http.HttpObserver;

public class GiftRankDialog extends BottomPopupView {


    /**
     * Only stores the arguments. No views are bound and no request is made until onCreate runs.
     */
    public GiftRankDialog(Context context, String userId,String giftId,String giftName,String giftUrl,String userName,String userHead) {
        super(context);
        this.userId = userId;
        this.giftId = giftId;
        this.giftName = giftName;
        this.giftUrl = giftUrl;
        this.userName = userName;
        this.userHead = userHead;
    }


    /**
     * Returns null and shows nothing when ClickGuard reports a fast click, so callers must
     * null-check the result before calling setIs_come_from_giftDialog. Otherwise the popup is
     * shown with a shadow background and dragging disabled.
     */
    public static GiftRankDialog showDialog(Context context, String userId,String giftId,String giftName,String giftUrl,String userName,String userHead) {
        if (ClickGuard.isFastClick()) {
            return null;
        }
        GiftRankDialog dialog = new GiftRankDialog(context, userId,giftId,giftName,giftUrl,userName,userHead);
        new XPopup.Builder(context)
                .hasShadowBg(true)
                .enableDrag(false)
                .asCustom(dialog)
                .show();
        return dialog;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.user_dialog_gift_rank;
    }

    private ImageView iv_head,iv_icon;
    private TextView tv_my_name;
    private TextView tv_my_number;
    private TextView tv_my_naming;
    private TextView tv_help;
    private FrameLayout fl_main;
    private FrameLayout fl_help;
    private FrameLayout fl_bottom;
    private RecyclerView rv_rank;
    private TextView tv_gift_name;
    private HTextView tv_send;
    private TextView tv_gift_diamond;
    private String giftId;
    private String userId;
    private String giftName;
    private String giftUrl;
    private String userName;
    private String userHead;

    @Override
    public void onCreate() {
        // tv_my_rank and view must be bound here, before any getGiftWall response arrives, because
        // onSuccess writes to both.
        super.onCreate();



        tv_my_rank = findViewById(R.id.tv_my_rank);
        iv_icon = findViewById(R.id.iv_icon);
        tv_gift_name = findViewById(R.id.tv_gift_name);
        tv_gift_diamond = findViewById(R.id.tv_gift_diamond);
        tv_help = findViewById(R.id.tv_help);
        iv_head = findViewById(R.id.iv_head);
        tv_my_name = findViewById(R.id.tv_my_name);
        tv_my_number = findViewById(R.id.tv_my_number);
        tv_my_naming = findViewById(R.id.tv_my_naming);
        tv_send = findViewById(R.id.tv_send);
        fl_bottom = findViewById(R.id.fl_bottom);

        view = findViewById(R.id.view);


        refreshLayout = findViewById(R.id.refreshLayout);
        // The listener is registered before autoRefreshLayout so that the refresh it starts
        // reaches onRefresh.
        refreshLayout.setOnRefreshListener(new HRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting pageNo to 1 makes onSuccess clear list before adding, so a
                // pull-to-refresh replaces the rows instead of appending duplicates.
                is_page_end = false;
                pageNo = 1;
                getGiftWall();
            }

            @Override
            public void onLoadMore() {
                // No page change happens here: pageNo was already advanced by the last successful
                // response, so this requests the next page.
                getGiftWall();
            }
        });
        refreshLayout.enableLoadMore(true);
        refreshLayout.autoRefreshLayout();


        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        fl_help = findViewById(R.id.fl_help);

        fl_help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_help.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.tv_help).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is also false when an ancestor view is hidden, and in that case a tap
                // makes the panel visible.
                fl_help.setVisibility(fl_help.isShown() ? View.GONE : View.VISIBLE);
            }
        });


        fl_main = findViewById(R.id.fl_main);

        // fl_main stays hidden until the header row scrolls out of view; see onScrolled below.
        fl_main.setVisibility(View.GONE);

        rv_rank = findViewById(R.id.rv_rank);

        rv_rank.setAdapter(adapter = new GiftRankAdapter());

        rv_rank.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast assumes rv_rank's layout manager is a LinearLayoutManager. When there
                // are no rows, findFirstVisibleItemPosition returns -1, which also keeps fl_main
                // hidden.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv_rank.getLayoutManager();
                int pos = linearLayoutManager.findFirstVisibleItemPosition();
                fl_main.setVisibility(pos > 0 ? View.VISIBLE : View.GONE);
            }
        });

        tv_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // When the dialog was opened from the gift dialog, send only dismisses it.
                // Otherwise the status request is started, and the dialog is dismissed straight
                // away without waiting for the reply.
                if(!is_come_from_giftDialog){
                    getUserStatus();
                }
                dismiss();
            }
        });

        // the bottom bar with the send button is hidden on the user's own gift wall
        if (String.valueOf(UserSession.getUserId()).equals(userId)){
            fl_bottom.setVisibility(View.GONE);
        }else {
            fl_bottom.setVisibility(View.VISIBLE);
        }

        // The gift icon and name come from the constructor arguments, so they show before any
        // response arrives.
        ImageLoader.loadImage(getContext(),iv_icon,giftUrl);
        tv_gift_name.setText(giftName);

        getUserStatus2();
    }


    /**
     * Requests page pageNo of the ranking for userId and giftId, passing the viewer's id. The
     * response fills the list rows, the diamond total, the paging state and the viewer's own row.
     */
    public void getGiftWall() {
        UserApi.getInstance()
                .getGiftRank(userId,giftId,UserSession.getUserId(),pageNo)
                .as(RxLifecycleUtils.bindLifecycle())
                .subscribe(new HttpObserver<GiftWallRank>() {
                    @Override
                    public void onError(HttpErrorException error) {
                        refreshLayout.finishRefreshLayout();
                        // Error code 1 is handled silently, and any other code shows the server
                        // message. Both outcomes stop the refresh or load-more animation.
                        if (error.getCode() != 1) {
                            ToastUtils.show(error.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(GiftWallRank rank) {
                        refreshLayout.finishRefreshLayout();
                        if (rank != null) {
                            // Both values are stored before notifyDataSetChanged so that the
                            // header row binds with the latest response.
                            rankHead = rank.getRankHeadImgUrl();
                            rankMysteryFlag = rank.getRankMysteryFlag();
                            if (pageNo == 1) {
                                list.clear();
                            }
                            if (rank.getDiamondNum() != null){
                                tv_gift_diamond.setText(StringUtils.formatNumber(rank.getDiamondNum())+getContext().getString(R.string.diamond));
                            }else {
                                // A missing diamond count shows a bare "0", without the diamond
                                // suffix used above.
                                tv_gift_diamond.setText("0");
                            }
                            if (rank.getRankData() != null) {
                                // Example: with totalPage 3, a response for pageNo 3 sets
                                // is_page_end true and disables load-more, since 3 < 3 is false.
                                // pageNo then becomes 4. A response for pageNo 1 keeps load-more
                                // enabled and moves pageNo to 2.
                                is_page_end = rank.getRankData().getTotalPage() == pageNo;
                                Logger.log("test","pageNo = "+pageNo+" "+ (pageNo <= rank.getRankData().getTotalPage()));
                                refreshLayout.enableLoadMore(pageNo < rank.getRankData().getTotalPage());
                                pageNo++;
                                list.addAll(rank.getRankData().getResult());
                                adapter.notifyDataSetChanged();
                            }

                            // The viewer's avatar and name come from UserSession, not from the
                            // response; only the counts and rank come from the server.
                            ImageLoader.loadAvatar(getContext(), iv_head, UserSession.getUserAvatar());
                            tv_my_name.setText(UserSession.nickname());
                            tv_my_number.setText(rank.getGiveGiftNum() + getContext().getString(R.string.a));
                            tv_my_naming.setText(getContext().getString(R.string.gift_rank_naming,rank.getDisparityNum()));
                            // A personal rank of 0 means the viewer is not ranked. The rank cell
                            // then shows the gift_rank_no text at 9sp with no background.
                            if(rank.getPersonalRank() == 0){
                                tv_my_rank.setText(getContext().getString(R.string.gift_rank_no));
                                tv_my_rank.setBackground(null);
                                tv_my_rank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                            }else {
                                // Rank 1 shows the badge view, white rank text and the first-place
                                // naming string, which replaces the text set a few lines above.
                                if(rank.getPersonalRank() == 1){

                                    view.setVisibility(View.VISIBLE);
                                    if(list.size() > 0){
                                        Integer.parseInt(list.get(0).getGiftNum());
                                        if(list.size() > 1){
                                            Integer.parseInt(list.get(1).getGiftNum());
                                        }
                                    }


                                    tv_my_rank.setTextColor(Color.WHITE);

                                    tv_my_naming.setText(getContext().getString(R.string.gift_naming_first,rank.getDisparityNum()));
                                }else {
                                    view.setVisibility(View.GONE);
                                }
                                tv_my_rank.setText(String.valueOf(rank.getPersonalRank()));
                            }
                        }
                    }
                });
    }

    private HRefreshLayout refreshLayout;
    /**
     * This is the next page to request. It starts at 1 and grows by one after each response that
     * carries rank data.
     */
    private int pageNo = 1;
    /**
     * Holds only the ranked users. The adapter shows them after its two fixed rows.
     */
    private List<RankDataResult> list = new ArrayList<>();

    /**
     * Row 0 is the header and row 1 the viewer's row. After that come the ranked users, or a
     * single empty-state row when list is empty.
     */
    public class GiftRankAdapter extends RecyclerView.Adapter<GiftRankAdapter.ItemHolder> {
        public final int typeHeader = 0;
        public final int typeSelf = 1;
        public final int typeItem = 2;
        public final int typeEmpty = 3;

        /**
         * Each view type inflates a different layout. A field whose id is missing from that layout
         * stays null, and each field is only touched for the row types that bind it.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {
            private ImageView headImage;
            private TextView nameText;
            private TextView rankText;
            private View namingLayout;
            private View noNamingLayout;
            private View badgeView;
            private TextView numberText;

            public ItemHolder(View itemView) {
                super(itemView);
                rankText = itemView.findViewById(R.id.tv_rank);
                headImage = itemView.findViewById(R.id.iv_head);
                nameText = itemView.findViewById(R.id.tv_name);
                numberText = itemView.findViewById(R.id.tv_number);
                badgeView = itemView.findViewById(R.id.view);
                namingLayout = itemView.findViewById(R.id.fl_naming);
                noNamingLayout = itemView.findViewById(R.id.fl_no_naming);
            }
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == typeHeader) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_gift_rank_0, parent, false);
            } else if (viewType == typeSelf) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_gift_rank_1, parent, false);
            } else if (viewType == typeItem) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_gift_rank_2, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item_gift_rank_3, parent, false);
            }
            return new ItemHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // The header shows the no-naming layout when rankHead is empty. Otherwise it shows the
            // naming layout with rankHead's avatar, or the mystery avatar when rankMysteryFlag is
            // 2.
            if (getItemViewType(position) == typeHeader){
                if(TextUtils.isEmpty(rankHead)){
                    holder.namingLayout.setVisibility(View.GONE);
                    holder.noNamingLayout.setVisibility(View.VISIBLE);
                }else {
                    holder.namingLayout.setVisibility(View.VISIBLE);
                    holder.noNamingLayout.setVisibility(View.GONE);
                    if(rankMysteryFlag == 2){
                        ImageLoader.loadAvatar(getContext(), holder.headImage,R.mipmap.ic_mystery_man_avatar);
                    }else {
                        ImageLoader.loadAvatar(
                                getContext(),
                                holder.headImage,
                                StringUtils.formatUrl(rankHead));
                    }
                }
            }

            // Example: position 2 binds list[0] and shows rank 1 with the badge and white text.
            // Position 5 binds list[3] and shows rank 4 in grey.
            if (getItemViewType(position) == typeItem) {
                // the first two rows are the header and the own-rank row
                RankDataResult data = list.get(position - 2);
                // A mysteryFlag of 2 hides the sender: a fixed hidden-person name and the mystery
                // avatar replace the real name and head image.
                if(data.getMysteryFlag() == 2){
                    holder.nameText.setText(getContext().getString(R.string.str_hide_person));
                    ImageLoader.loadAvatar(getContext(), holder.headImage,R.mipmap.ic_mystery_man_avatar);
                }else {
                    holder.nameText.setText(data.getUserName());
                    ImageLoader.loadAvatar(
                            getContext(),
                            holder.headImage,
                            StringUtils.formatUrl(data.getHeadImg()));
                }



                holder.rankText.setText(String.valueOf(position - 1));
                // Both branches set the badge and the color because holders are recycled. Without
                // the else, a reused first-place row would keep its badge.
                if(position-1 == 1){
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.rankText.setTextColor(Color.WHITE);
                }else {
                    holder.badgeView.setVisibility(View.GONE);
                    holder.rankText.setTextColor(Color.parseColor("#ffd2d3d3"));
                }

                holder.numberText.setText(data.getGiftNum() + getContext().getString(R.string.a));
            }
        }

        @Override
        public int getItemCount() {
            // Example: an empty list gives 3 rows (header, self, empty state), and a list of 10
            // gives 12 rows.
            return list.size() > 0 ? list.size() + 2 : 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return typeHeader;
            if (position == 1) return typeSelf;
            // Once list has items, every position from 2 onward is a ranked row, and no empty row
            // is produced.
            return list.size() > 0 ? typeItem : typeEmpty;
        }
    }

    public GiftRankAdapter adapter;
    /**
     * Comes from the last getGiftWall response and decides which header layout the adapter shows.
     */
    private String rankHead;
    /**
     * The value 2 makes the header use the mystery avatar instead of rankHead.
     */
    private int rankMysteryFlag;
    private TextView tv_my_rank;
    private int totalPage;
    private boolean is_page_end;
    /**
     * This is the first-place badge in the viewer's own row, shown only when the personal rank is
     * 1.
     */
    private View view;

    /**
     * Checks whether the gift can be sent to userId. On success with a room id, it builds a start
     * config with action 4, that room id, the current room info and an OpenGiftExt holding giftId,
     * userId, userName and userHead. It then enters the live activity and posts a
     * ChatDialogDismiss event.
     */
    public void getUserStatus() {
        UserApi.getInstance()
                .getUserStatus(userId,giftId)
                .as(RxLifecycleUtils.bindLifecycle())
                .subscribe(new HttpObserver<UserGiveGiftStatus>() {
                    @Override
                    public void onError(HttpErrorException error) {
                        if (error.getCode() != 1) {
                            // Codes 5, 6 and 7 map to fixed messages, code 1 shows nothing, and
                            // any other code shows the server message.
                            if (error.getCode() == 5){
                                ToastUtils.show(getContext().getString(R.string.gift_error_5));
                            }else if (error.getCode() == 6){
                                ToastUtils.show(getContext().getString(R.string.gift_error_6));
                            }else if (error.getCode() == 7){
                                ToastUtils.show(getContext().getString(R.string.gift_cant_send));
                            }else {
                                ToastUtils.show(error.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onSuccess(UserGiveGiftStatus status) {
                        if (status != null && status.getRoomId() != null) {
                            LiveStartConfigBuilder builder = new LiveStartConfigBuilder();
                            builder.setAction(4);
                            // giftId, userId and the returned room id must be numeric strings;
                            // parseInt and parseLong throw NumberFormatException otherwise.
                            builder.setRoomId(Long.parseLong(status.getRoomId()));
                            // The room info is taken from whatever room LiveRoomManager currently
                            // holds, not from this response.
                            builder.setRoomInfo(LiveRoomManager.Companion.getInstance().getRoomInfo());

                            LiveStartConfigBuilder.OpenGiftExt openGiftExt = new LiveStartConfigBuilder.OpenGiftExt(
                                    Integer.parseInt(giftId),
                                    Long.parseLong(userId),
                                    userName,
                                    userHead
                            );
                            builder.setOpenGiftExt(openGiftExt);

                            LiveStartHelperNew.INSTANCE.enterLiveActivity(getContext(), builder);
                            // This event is posted only after the live activity has been started.
                            EventBus.getDefault().post(new ChatDialog.ChatDialogDismiss(""));
                        }else {
                            // A null status or a status without a room id is treated as the gift
                            // not being sendable.
                            ToastUtils.show(getContext().getString(R.string.gift_cant_send));
                        }
                    }
                });
    }


    /**
     * Defaults to false, so send runs the status check unless the flag is set.
     */
    private boolean is_come_from_giftDialog;

    /**
     * To take effect, this must be called on the returned dialog before the user taps send.
     */
    public void setIs_come_from_giftDialog(boolean is_come_from_giftDialog) {
        this.is_come_from_giftDialog = is_come_from_giftDialog;
    }

    // hides the send button when the status check reports error code 5 or 6
    public void getUserStatus2() {
        // Sends the same request as getUserStatus but acts only on errors. Success and any other
        // error code leave tv_send as it is, and nothing is shown to the user.
        UserApi.getInstance()
                .getUserStatus(userId,giftId)
                .as(RxLifecycleUtils.bindLifecycle())
                .subscribe(new HttpObserver<UserGiveGiftStatus>() {
                    @Override
                    public void onError(HttpErrorException error) {
                        if (error.getCode() != 1) {
                            if (error.getCode() == 5){
                                tv_send.setVisibility(View.GONE);
                            }else if (error.getCode() == 6){
                                tv_send.setVisibility(View.GONE);
                            }

                        }
                    }

                    @Override
                    public void onSuccess(UserGiveGiftStatus status) {

                    }
                });
    }


}
