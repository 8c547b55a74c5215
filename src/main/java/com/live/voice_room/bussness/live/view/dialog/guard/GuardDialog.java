/*
 * Bottom popup for a live room with two tabs: a guard panel, where a viewer picks one of up to
 * three guard price tiers and pays diamonds to join, and a noble panel listing the room's nobles.
 * initViews, run from onCreate, binds the views, starts loading a help page into a WebView and
 * wires the click handlers. It then starts three requests: get_pay fills the price tiers,
 * get_list() pages the guard list, and get_list(true) loads the first noble page. The show_
 * methods are the only code that switches which content panel is visible. The selected tier lives
 * in pay (1 to 3) and indexes priceGuards, which must be loaded before tv_pay can buy anything.
 */
package com.live.voice_room.bussness.live.view.dialog.guard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fengyou.books.R;
import com.hray.library.util.http.HttpErrorException;
import com.hray.library.util.http.basebean.HttpResult;
import com.hray.library.util.language.SupportLanguageUtil;
import com.hray.library.util.rx.RxLifecycleUtils;
import com.hray.library.widget.refresh.HRefreshLayout;
import com.hray.library.widget.refresh.HRefreshRecyclerLayout;
import com.hray.library.widget.shape.widget.HFrameLayout;
import com.hray.library.widget.shape.widget.HImageView;
import com.hray.library.widget.shape.widget.HTextView;
import com.live.voice_room.app.AppConfig;
import com.live.voice_room.bussness.live.data.LiveApi;
import com.live.voice_room.bussness.live.data.bean.JoinGuard;
import com.live.voice_room.bussness.live.data.bean.ListGuard;
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo;
import com.live.voice_room.bussness.live.data.bean.Noble;
import com.live.voice_room.bussness.live.data.bean.PriceGuard;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog;
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity;
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity;
import com.live.voice_room.event.DiamondBus;
import com.lxj.xpopup.core.BottomPopupView;

import org.greenrobot.eventbus.EventBus;

import com.hray.library.util.http.HttpObserver;

import image.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import nk.StringUtils;
import nk.UserSession;

import com.lxj.xpopup.XPopup;

import oj.WealthData;

import util.ClickGuard;
import util.LocaleUtils;
import we.ToastUtils;
import com.alibaba.fastjson.JSON;

/**
 * Built through showDialog; the isGuard flag chooses whether the guard panel or the noble panel is
 * shown first.
 */
@Deprecated
public class GuardDialog extends BottomPopupView {

    private LinearLayout ll_main;
    private HFrameLayout fl_list;
    private FrameLayout fl_webview;
    private ImageView iv_back;
    private ImageView iv_back_wb;
    private ImageView iv_head;
    private ImageView iv_help;

    private HImageView iv_head1;
    private HImageView iv_head2;
    private HImageView iv_head3;
    private FrameLayout fl_person1;
    private FrameLayout fl_person2;
    private FrameLayout fl_person3;
    private HFrameLayout fl_pay1;
    private HFrameLayout fl_pay2;
    private HFrameLayout fl_pay3;
    private HFrameLayout fl_rank;
    private HTextView tv_pay1;
    private HTextView tv_pay2;
    private HTextView tv_pay3;
    private HTextView tv_pay;
    private HTextView tv_pay_gray;
    private HTextView tv_sign1;
    private HTextView tv_sign2;
    private HTextView tv_sign3;
    private TextView tv_guard;
    private TextView tv_name;
    private TextView tv_fans;
    private TextView tv_list_title;
    private TextView tv_list_size;
    private LinearLayout ll_no_more;
    private HRefreshRecyclerLayout rv_guard;
    private HRefreshRecyclerLayout refreshRecyclerView;
    /**
     * Read once in initViews: true opens on the guard main panel, false on the noble panel.
     */
    public boolean isGuard;
    private WebView webView;

    /**
     * Selected price tier, 1-based, so pay - 1 indexes priceGuards; it starts at 2, and get_pay
     * reselects tier 2 once prices arrive.
     */
    public int pay = 2;
    /**
     * Null until get_pay succeeds; the tv_pay handler does nothing while it is null.
     */
    public List<PriceGuard> priceGuards;

    public GuardDialog(Context context,boolean isGuard) {
        super(context);
        this.isGuard = isGuard;
    }

    /**
     * Writes the same count to the header and the list-panel size label; the simple-format locale
     * appends the number to the plain guard label, while other locales pass it as the guard_people
     * format argument.
     */
    private void setGuardPerson(int count) {
        if (LocaleUtils.INSTANCE.isSimpleFormat()) {
            tv_fans.setText(getContext().getString(R.string.guard) + count);
            tv_list_size.setText(getContext().getString(R.string.guard) + count);
        }else{
            tv_fans.setText(getContext().getString(R.string.guard_people,count));
            tv_list_size.setText(getContext().getString(R.string.guard_people,count));
        }
    }

    /**
     * isDestroyOnDismiss(true) asks XPopup to destroy the popup when it closes, and each call
     * builds a new instance.
     */
    public static void showDialog(Context context,boolean isGuard) {
        GuardDialog guardDialog = new GuardDialog(context,isGuard);
        new XPopup.Builder(context)
                .hasShadowBg(Boolean.FALSE).enableDrag(false).isDestroyOnDismiss(true).asCustom(guardDialog).show();
    }
    @Override
    public void dismiss() {
        super.dismiss();
    }
    @Override
    public void onDestroy() {
        // Stops and destroys the help WebView before the popup tears down; the null check covers
        // destruction before initViews has bound it.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_guard;
    }

    /**
     * Installed on the help WebView in initViews; its page start and finish hooks take no action.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

        }

        @Override
        public void onPageFinished(WebView webView, String s) {
        }

        /*
         * 点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            return super.shouldOverrideUrlLoading(webView, s);

        }


    };

    /**
     * Returns early when the room manager has no room info, and it does so before the buy, back,
     * help and tab handlers are wired and before any data is requested.
     */
    public void initViews() {
        // Fields declared lower in the class (rv_noble, fl_open, ll_title, fl_noble, tv_noble,
        // tv_tips, tv_btn, ll_no_more2) are bound here along with the rest.
        rv_noble = findViewById(R.id.rv_noble);
        rv_guard = findViewById(R.id.rv_guard);
        fl_open = findViewById(R.id.fl_open);
        ll_no_more2 = findViewById(R.id.ll_no_more2);
        ll_title = findViewById(R.id.ll_title);
        fl_noble = findViewById(R.id.fl_noble);
        tv_guard = findViewById(R.id.tv_guard);
        tv_noble = findViewById(R.id.tv_noble);
        tv_tips = findViewById(R.id.tv_tips);
        tv_btn = findViewById(R.id.tv_btn);
        tv_list_title = findViewById(R.id.tv_list_title);
        tv_list_size = findViewById(R.id.tv_list_size);
        iv_back = findViewById(R.id.iv_back);
        iv_back_wb = findViewById(R.id.iv_back_wb);
        iv_help = (ImageView) findViewById(R.id.iv_help);
        ll_no_more = (LinearLayout) findViewById(R.id.ll_no_more);
        fl_list = (HFrameLayout) findViewById(R.id.fl_list);
        fl_webview = (FrameLayout) findViewById(R.id.fl_webview);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_fans = (TextView) findViewById(R.id.tv_fans);

        iv_head1 = (HImageView) findViewById(R.id.iv_head1);
        fl_person1 = (FrameLayout) findViewById(R.id.fl_person1);
        iv_head2 = (HImageView) findViewById(R.id.iv_head2);
        fl_person2 = (FrameLayout) findViewById(R.id.fl_person2);
        iv_head3 = (HImageView) findViewById(R.id.iv_head3);
        fl_person3 = (FrameLayout) findViewById(R.id.fl_person3);


        fl_rank = (HFrameLayout) findViewById(R.id.fl_rank);
        fl_pay1 = (HFrameLayout) findViewById(R.id.fl_pay1);
        tv_sign1 = (HTextView) findViewById(R.id.tv_sign1);
        fl_pay2 = (HFrameLayout) findViewById(R.id.fl_pay2);
        tv_sign2 = (HTextView) findViewById(R.id.tv_sign2);
        fl_pay3 = (HFrameLayout) findViewById(R.id.fl_pay3);
        tv_sign3 = (HTextView) findViewById(R.id.tv_sign3);

        tv_pay = (HTextView) findViewById(R.id.tv_pay);
        tv_pay_gray = (HTextView) findViewById(R.id.tv_pay_gray);
        tv_pay1 = (HTextView) findViewById(R.id.tv_pay1);
        tv_pay2 = (HTextView) findViewById(R.id.tv_pay2);
        tv_pay3 = (HTextView) findViewById(R.id.tv_pay3);
        fl_webview = (FrameLayout) findViewById(R.id.fl_webview);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);


        webView = findViewById(R.id.webView);

        webView.setWebViewClient(webViewClient);

        // Help page shown when iv_help is tapped
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on and the cache is bypassed, so each open fetches the help page again;
        // zoom is allowed with the built-in controls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // The help page starts loading while the web panel is still hidden, so show_web only has
        // to reveal it; the URL first passes through SupportLanguageUtil.getLanguageUrl with the
        // context.
        String url = AppConfig.INSTANCE.getGuardHelpUrl();
        webView.loadUrl(SupportLanguageUtil.getLanguageUrl(getContext(), url));

        // Guard list in the list panel; load more starts on, and get_list() later turns it on or
        // off depending on whether a full page came back.
        refreshRecyclerView = findViewById(R.id.refreshRecyclerView);
        refreshRecyclerView.enableLoadMore(true);
        refreshRecyclerView.setOnRefreshListener(new HRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1; get_list() post-increments page, so page is 2 while
                // this request is in flight, and its callbacks use that to recognise a first-page
                // result.
                page = 1;
                get_list();
            }

            @Override
            public void onLoadMore() {
                // Load more requests the current page, which the previous request has already
                // advanced.
                get_list();
            }
        });

        refreshRecyclerView.setTDataManager(new HRefreshRecyclerLayout.TDataManager<ListGuard.Result>() {

            @Override
            public int getItemLayoutId() {
                return R.layout.item_guard_list;
            }

            @Override
            public void convert(BaseViewHolder baseViewHolder, ListGuard.Result item) {
                baseViewHolder.setText(R.id.tv_name, item.getNickname());
                ImageLoader.loadImage(getContext(), (ImageView) baseViewHolder.getView(R.id.iv_head), item.getHeadimgUrl());
                View fl_item = baseViewHolder.getView(R.id.fl_item);
                fl_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfoNewDialog.Companion.show(getContext(),item.getUserId(),false);
                    }
                });
            }
        });

        // The rank area opens the full guard list panel.
        fl_rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_list();
            }
        });

        // Each tier box selects its tier through pay1, pay2 or pay3, which only change the
        // highlight and the pay index; nothing is bought until tv_pay is tapped.
        fl_pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay1();
            }
        });
        fl_pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay2();
            }
        });
        fl_pay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay3();
            }
        });

        // Without room info the anchor header cannot be filled, so the method stops here and skips
        // every handler and request set up below.
        if(LiveRoomManager.Companion.getInstance().getRoomInfo() == null){
            return;
        }

        ImageLoader.loadImage(getContext(), iv_head, LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo().getHeadimgUrl());
        // The anchor nickname is kept in guard_name for the success toast in pay().
        guard_name = LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo().getNickname();
        tv_name.setText(guard_name);
        tv_list_title.setText(guard_name + getContext().getString(R.string.guards));
        // Only viewers other than the anchor get a buy handler; for the anchor, get_pay replaces
        // tv_pay with a gray copy.
        if (LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo().getUserId()!= UserSession.getUserId()) {
            tv_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ClickGuard.isFastClick filters rapid repeat taps before any balance check or
                    // request.
                    if (ClickGuard.isFastClick()) return;
                    /*
                     * 未成年禁止使用
                     */
                    if(UserSession.isJuvenileMode()){
                        ToastUtils.show(getContext().getString(R.string.str_juvenile_use_restrict));
                        return;
                    }
                    // If the selected tier's discounted price is above the stored diamond balance,
                    // the recharge screen opens instead of paying: a balance of 500 against a
                    // price of 1000 opens recharge, while 1000 against 1000 pays. Any exception,
                    // such as a tier index past the end of a short price list, is caught and
                    // printed.
                    try {
                        long balance = UserSession.getDiamondBalance();
                        if(priceGuards != null){
                            if (priceGuards.get(pay - 1).getDiscountDiamondNum() > balance){
                                RechargeMasonryNewActivity.Companion.start(getContext());
                            }else{
                                pay();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Both back buttons, on the list panel and on the web panel, return to the guard main
        // panel.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_main();
            }
        });
        iv_back_wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_main();
            }
        });
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_web();
            }
        });

        // The price and guard requests start before the first panel is chosen, and their results
        // fill views whether or not that panel is visible.
        get_pay();
        get_list();
        if(isGuard) {
            show_main();
        }
        else {
            show_noble();
        }

        // The two title tabs switch between the guard and noble panels; in a guild room the guard
        // tab is hidden.
        tv_guard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_main();
            }
        });
        if (LiveRoomManager.Companion.getInstance().isGuildRoom()){
            tv_guard.setVisibility(View.GONE);
        }
        tv_noble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_noble();
            }
        });
        // The noble count shows zero until the first noble page reports its total.
        tv_noble.setText(getContext().getString(R.string.nobles, 0));
        rv_noble.setOnLoadDataListener(this::get_list);

        rv_noble.setTDataManager(new HRefreshRecyclerLayout.TDataManager<Noble.Result>() {
            @Override
            public int getItemLayoutId() {
                return R.layout.item_noble_list;
            }

            @Override
            public void convert(BaseViewHolder baseViewHolder, Noble.Result item) {
                ImageView iv_icon = baseViewHolder.getView(R.id.iv_icon);
                ImageView iv_head = baseViewHolder.getView(R.id.iv_head);
                TextView tv_name = baseViewHolder.getView(R.id.tv_name);
                FrameLayout fl_icon = baseViewHolder.getView(R.id.fl_icon);
                TextView tv_wealth = baseViewHolder.getView(R.id.tv_wealth);
                ImageView iv_wealth = baseViewHolder.getView(R.id.iv_wealth);
                int nobleType = item.getNobleType();
                if (nobleType == 1) {
                    iv_icon.setImageResource(R.mipmap.noble_1);
                } else if (nobleType == 2) {
                    iv_icon.setImageResource(R.mipmap.noble_2);
                } else if (nobleType == 3) {
                    iv_icon.setImageResource(R.mipmap.noble_3);
                } else if (nobleType == 4) {
                    iv_icon.setImageResource(R.mipmap.noble_4);
                } else if (nobleType == 5) {
                    iv_icon.setImageResource(R.mipmap.noble_5);
                }
                ImageLoader.loadImage(getContext(), iv_head, StringUtils.formatUrl(item.getHeadimgUrl()));
                tv_name.setText(item.getNickname());


                // The wealth badge shows only when medalStatus is 1; supported languages label it
                // "LV." plus the level label, and others show the bare level number.
                if (item.getMedalStatus() == 1) {
                    fl_icon.setVisibility(View.VISIBLE);
                    WealthData.WealthLevel wealthLevel = WealthData.getLevelInfo(item.getWealthLevel());
                    tv_wealth.setBackgroundResource(wealthLevel.backgroundRes);
                    tv_wealth.setText(
                            SupportLanguageUtil.isSupportLanguage(getContext()) ?
                                    "LV." + wealthLevel.getLabel() :
                                    String.valueOf(wealthLevel.level)
                    );
                    iv_wealth.setImageResource(wealthLevel.iconRes);
                } else {
                    fl_icon.setVisibility(View.GONE);
                }

                // Tapping a noble row opens that user's info dialog.
                baseViewHolder.getView(R.id.rl_main).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserInfoNewDialog.Companion.show(getContext(), item.getUserId(), false);
                    }
                });
            }
        });

        tv_noble.setText(getContext().getString(R.string.nobles, 0));
        // The first noble page is fetched with cache2P2P true, which requests page 1 and replaces
        // the rows.
        page2 = 1;
        get_list(true);
        // In a guild room with room info, the noble screen opens with the anchor's id, name and
        // avatar; otherwise it opens with only the viewer's noble type. The popup closes in both
        // cases.
        fl_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LiveRoomManager.Companion.getInstance().isGuildRoom() && LiveRoomManager.Companion.getInstance().getRoomInfo() != null) {
                    LiveAnchorInfo liveUserInfo = LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo();
                    NobleNewActivity.Launcher.start(getContext(), UserSession.getNobleType(), liveUserInfo.getUserId(),liveUserInfo.getNickname(), liveUserInfo.getHeadimgUrl(), false);
                }else {
                    NobleNewActivity.Launcher.startWithType(getContext(), UserSession.getNobleType(), false);
                }
                dismiss();
            }
        });
        // Viewers who already hold a noble type get the holder's tip and button text in place of
        // the layout defaults.
        if(UserSession.getNobleType()>0){
            tv_tips.setText(getContext().getString(R.string.i_am_noble));
            tv_btn.setText(getContext().getString(R.string.view_right));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initViews runs once, here, as the popup is created.
        initViews();
    }

    /**
     * Next guard-list page to request; get_list() post-increments it, so page == 2 inside its
     * callbacks means the first page was just fetched.
     */
    public int page = 1;
    public int size = 20;
    /**
     * Guard rows gathered across pages; the whole list is handed to replaceData on each success.
     */
    public List<ListGuard.Result> list = new ArrayList<>();


    public LinearLayout ll_no_more2;
    private HRefreshRecyclerLayout rv_noble;
    private FrameLayout fl_open;
    public LinearLayout ll_title;
    public FrameLayout fl_noble;
    private TextView tv_noble;
    public TextView tv_tips;
    public TextView tv_btn;
    /**
     * Next noble page to request; set to 2 after a first-page load and advanced after each further
     * page.
     */
    public int page2 = 1;
    public int size2 = 20;
    /**
     * Loads one page of room nobles. With cache2P2P true it requests page 1, replaces the rows,
     * shows the empty view for a null or empty result and sets page2 to 2; otherwise it requests
     * page2 and appends. Load more stays on only when at least size rows came back: 20 rows of 20
     * keeps it on, 7 turns it off.
     */
    public void get_list(boolean cache2P2P){
        int requestPage = cache2P2P ? 1 : page2;
        LiveApi.Companion.getInstance().noble_room_list(LiveRoomManager.Companion.getInstance().getRoomId(), requestPage, size)
                .as(RxLifecycleUtils.bindLifecycle())
                .subscribe(new HttpObserver<Noble>() {
                    @Override
                    public void onSuccess(Noble topRank) {
                        rv_noble.finishRefreshLayout();
                        if (cache2P2P) {
                            if(topRank.getResult() ==null || topRank.getResult().size()==0){
                                ll_no_more2.setVisibility(View.VISIBLE);
                            }else{
                                ll_no_more2.setVisibility(View.GONE);
                            }
                            page2 = 2;
                            rv_noble.replaceData(topRank.getResult() == null ? new ArrayList<Noble.Result>() : topRank.getResult());
                        } else {
                            page2++;
                            rv_noble.addData(topRank.getResult());
                        }
                        rv_noble.enableLoadMore(topRank.getResult() != null && topRank.getResult().size()>=size);
                        tv_noble.setText(getContext().getString(R.string.nobles, topRank.getTotalCount()));

                    }

                    @Override
                    public void onError(HttpErrorException e) {
                        rv_noble.finishRefreshLayout();
                        // Error code 2 clears any rows and shows the empty view, code 3 turns off
                        // load more, and any other code is shown as a toast; page2 is left
                        // unchanged on every error.
                        switch (e.getCode()){
                            case 2:
                                ll_no_more2.setVisibility(View.VISIBLE);
                                if (rv_noble.getAdapter().getData().size()>0){
                                    rv_noble.getAdapter().getData().clear();
                                    rv_noble.getAdapter().notifyDataSetChanged();
                                }
                                break;
                            case 3:
                                rv_noble.enableLoadMore(false);
                                break;
                            default:
                                ToastUtils.show(e.getMessage());
                                break;

                        }

                    }
                });


    }

    /**
     * Loads one guard page into list. A first-page result (page == 2 after the increment) clears
     * list first, so a refresh replaces rather than appends, and later pages append. A null result
     * keeps the rows but resets the counts to zero. After each success the empty view follows the
     * size of list.
     */
    public void get_list(){
        LiveApi.getInstance().listGuard(LiveRoomManager.Companion.getInstance().getRoomId(), page++, size).as(RxLifecycleUtils.bindLifecycle())
                .subscribe(new HttpObserver<ListGuard>() {
                    @Override
                    public void onSuccess(ListGuard guardInfo) {
                        if(guardInfo.getResult() != null) {
                            if(page == 2){
                                list.clear();
                            }
                            list.addAll(guardInfo.getResult());
                            refreshRecyclerView.replaceData(list);
                            // A full page, such as 20 of 20, leaves load more on; a short page
                            // turns it off.
                            refreshRecyclerView.enableLoadMore(guardInfo.getResult().size()>=size);
                            // The server's total count, not the size of list, feeds both count
                            // labels and the guard tab.
                            setGuardPerson(guardInfo.getTotalCount());
                            tv_guard.setText(getContext().getString(R.string.guards2, guardInfo.getTotalCount()));
                        }else {
                            setGuardPerson(0);
                            tv_guard.setText(getContext().getString(R.string.guards2, 0));
                        }
                        refreshRecyclerView.finishRefreshLayout();
                        refreshRecyclerView.finishRefreshLayout();

                        if (list.size()==0){
                            ll_no_more.setVisibility(View.VISIBLE);
                        }else {
                            ll_no_more.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(HttpErrorException e) {

                        // Code 2 on the first page is treated as "no guards". page is not rolled
                        // back on any error, so the next load asks for the following page.
                        if (e.getCode()==2 && page == 2){
                            ll_no_more.setVisibility(View.VISIBLE);
                            setGuardPerson(0);
                        }
                        refreshRecyclerView.finishRefreshLayout();
                        refreshRecyclerView.finishRefreshLayout();

                        // Any first-page failure resets the guard tab count to zero, while the
                        // header count and empty view reset only for code 2.
                        if (page == 2) {
                            tv_guard.setText(getContext().getString(R.string.guards2, 0));
                        }
                    }
                });
    }

    /**
     * Fetches the price tiers and fills up to three tier boxes, one for each entry in list order;
     * entries past the third stay in priceGuards but get no box. Each box shows the discounted
     * price, a slash and a duration label, and stores the month count as its view tag. Tier 2 is
     * then selected.
     */
    public void get_pay(){
        LiveApi.getInstance().priceGuard().as(RxLifecycleUtils.bindLifecycle())
                .subscribe(new HttpObserver<List<PriceGuard>>() {
                    @Override
                    public void onSuccess(List<PriceGuard> priceGuards) {
                        if (priceGuards != null){
                            GuardDialog.this.priceGuards = priceGuards;
                            if(priceGuards.size()>0) {
                                // deadlineDuration is divided by 30 with integer division to give
                                // a month count: 7 gives 0, 30 gives 1, 90 gives 3, 180 gives 6
                                // and 365 gives 12.
                                int month = priceGuards.get(0).getDeadlineDuration()/30;
                                tv_pay1.setText(priceGuards.get(0).getDiscountDiamondNum()+"/"+get_month(month, false));
                                tv_pay1.setTag(month);
                            }
                            if(priceGuards.size()>1) {
                                int month = priceGuards.get(1).getDeadlineDuration()/30;
                                tv_pay2.setText(priceGuards.get(1).getDiscountDiamondNum()+"/"+get_month(month, false));
                                tv_pay2.setTag(month);
                            }
                            if(priceGuards.size()>2) {
                                int month = priceGuards.get(2).getDeadlineDuration()/30;
                                tv_pay3.setText(priceGuards.get(2).getDiscountDiamondNum()+"/"+get_month(month, false));
                                tv_pay3.setTag(month);
                            }
                            pay2();

                            if(LiveRoomManager.Companion.getInstance().getRoomInfo() == null){
                                return;
                            }
                            // When the viewer is the anchor, a gray label with the same text
                            // replaces the buy button, which matches initViews attaching no buy
                            // handler for the anchor.
                            if (LiveRoomManager.Companion.getInstance().getRoomInfo().getLiveUserInfo().getUserId() == UserSession.getUserId()) {
                                tv_pay_gray.setVisibility(View.VISIBLE);
                                tv_pay_gray.setText(tv_pay.getText());
                                tv_pay.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(HttpErrorException e) {
                        ToastUtils.show(e.getMessage());
                        // Code 2 also shows the guard list's empty view, alongside the toast that
                        // every error shows.
                        if (e.getCode()==2){
                            ll_no_more.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
    /**
     * Turns a month count into a duration label. With count false, 0, 1 and 12 give the bare week,
     * month and year words; with count true they are prefixed by 1, and month also by the "a"
     * string. 6 gives half plus year, and any other value, such as 3, gives the number, the "a"
     * string and the month word whatever count is.
     */
    public String get_month(int month,boolean count){
        if (month==0){
            if (count){
                return 1+ getContext().getString(R.string.week);
            }else {
                return getContext().getString(R.string.week);
            }
        }
        else if (month==1){
            if (count){
                return month+ getContext().getString(R.string.a)+getContext().getString(R.string.month);
            }else {
                return getContext().getString(R.string.month);
            }
        }
        else if (month==6){
            return getContext().getString(R.string.half)+ getContext().getString(R.string.year);
        }
        else if (month==12){
            if (count){
                return 1+ getContext().getString(R.string.year);
            }else {
                return getContext().getString(R.string.year);
            }
        }
        else{
            return month+ getContext().getString(R.string.a)+getContext().getString(R.string.month);
        }
        
    }

    /**
     * Each tier selector highlights its own box, clears the other two and sets pay to its 1-based
     * index; pay() reads only pay, not the tags.
     */
    public void pay1(){
        fl_pay1.setSelected(true);
        fl_pay2.setSelected(false);
        fl_pay3.setSelected(false);
        pay = 1;
        // Returns before the cast when no tag has been set yet, because unboxing a null tag to int
        // would throw.
        if(tv_pay1.getTag() ==null){
            return;
        }
        int month = (int) tv_pay1.getTag();
    }
    /**
     * get_pay also calls this once prices arrive, which makes the middle tier the default.
     */
    public void pay2(){
        fl_pay1.setSelected(false);
        fl_pay2.setSelected(true);
        fl_pay3.setSelected(false);
        pay = 2;
        tv_pay2.getTag();
    }
    public void pay3(){
        fl_pay1.setSelected(false);
        fl_pay2.setSelected(false);
        fl_pay3.setSelected(true);
        pay = 3;
        tv_pay3.getTag();
    }

    /**
     * Set in initViews from the anchor nickname; stays empty when room info was missing.
     */
    public String guard_name  = "";
    /**
     * Sends a join request with the selected tier's id, so priceGuards must be loaded and pay must
     * be within its size. The result is handled by subCode: 4 shows the server message; 3 shows it
     * and pushes the returned diamond balance to the room info and a DiamondBus event; 1 marks the
     * viewer as a room guardian, ends the guardian countdown, closes the popup and pushes the new
     * balance in the same way.
     */
    public void pay(){
        LiveApi.getInstance().joinGuard(LiveRoomManager.Companion.getInstance().getRoomId(), priceGuards.get(pay-1).getId())
                .as(RxLifecycleUtils.bindLifecycle())
                .subscribe(new HttpObserver<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> joinGuard1) {
                        // If room info is gone by the time the reply arrives, nothing is updated.
                        if(LiveRoomManager.Companion.getInstance().getRoomInfo() == null){
                            return;
                        }
                        if (joinGuard1.subCode == 4) {
                            ToastUtils.show(joinGuard1.msg);
                        }
                        if (joinGuard1.subCode == 3) {
                            ToastUtils.show(joinGuard1.msg);
                            // The obj payload is parsed from JSON into JoinGuard to read the
                            // remaining diamond balance.
                            JoinGuard joinGuard = JSON.parseObject(joinGuard1.obj, JoinGuard.class);
                            LiveRoomManager.Companion.getInstance().getRoomInfo().setDiamondAalance(joinGuard.diamondAalance);
                            EventBus.getDefault().post(new DiamondBus(joinGuard.diamondAalance));
                        }
                        if (joinGuard1.subCode == 1) {
                            ToastUtils.show(getContext().getString(R.string.join_guard_tips) + guard_name);
                            LiveRoomManager.Companion.getInstance().getRoomInfo().setRoomGuardian(1);
                            LiveRoomManager.Companion.getInstance().endGuardianCountTime();
                            dismiss();
                            JoinGuard joinGuard = JSON.parseObject(joinGuard1.obj, JoinGuard.class);
                            LiveRoomManager.Companion.getInstance().getRoomInfo().setDiamondAalance(joinGuard.diamondAalance);
                            EventBus.getDefault().post(new DiamondBus(joinGuard.diamondAalance));

                        }

                    }

                    @Override
                    public void onError(HttpErrorException e) {
                        // Errors with code 1 get no toast; every other code shows its message.
                        if(e.getCode() !=1) {
                            ToastUtils.show(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Each panel switcher sets the visibility of the main, list and web panels, the title bar and
     * the noble panel, so exactly one of the four content panels shows. show_main and show_noble
     * also swap the tab colours: dark for the active tab, gray for the other.
     */
    public void show_main(){
        ll_main.setVisibility(View.VISIBLE);
        fl_list.setVisibility(View.GONE);
        fl_webview.setVisibility(View.GONE);

        ll_title.setVisibility(View.VISIBLE);
        fl_noble.setVisibility(View.GONE);
        tv_noble.setTextColor(Color.parseColor("#FF999999"));
        tv_guard.setTextColor(Color.parseColor("#FF222324"));
    }


    /**
     * The list and web panels hide the title bar, which leaves their back buttons, both calling
     * show_main.
     */
    public void show_list(){
        ll_main.setVisibility(View.GONE);
        fl_list.setVisibility(View.VISIBLE);
        fl_webview.setVisibility(View.GONE);

        ll_title.setVisibility(View.GONE);
        fl_noble.setVisibility(View.GONE);
    }

    public void show_noble(){
        ll_main.setVisibility(View.GONE);
        fl_list.setVisibility(View.GONE);
        fl_webview.setVisibility(View.GONE);

        ll_title.setVisibility(View.VISIBLE);
        fl_noble.setVisibility(View.VISIBLE);
        tv_noble.setTextColor(Color.parseColor("#FF222324"));
        tv_guard.setTextColor(Color.parseColor("#FF999999"));
    }
    /**
     * Reveals the help page that initViews already started loading.
     */
    public void show_web(){
        ll_main.setVisibility(View.GONE);
        fl_list.setVisibility(View.GONE);
        fl_webview.setVisibility(View.VISIBLE);
        ll_title.setVisibility(View.GONE);
        fl_noble.setVisibility(View.GONE);
    }

    /**
     * Keeps the first four chars and appends "..." to longer names, so "abcdef" becomes "abcd..."
     * and "abcd" is unchanged; a null nickname throws.
     */
    public String getFixName(String nickname) {
        if(nickname.length() > 4) {
            nickname = nickname.substring(0, 4) + "...";
        }
        return nickname;
    }

    /**
     * Encodes content as GB2312, decodes the bytes as ISO-8859-1 and discards the result; every
     * path, including an unsupported encoding or any other throwable, returns 0.
     */
    public int getTextLength(String content) {
        try {
            byte[] bytes;
            bytes = content.getBytes("GB2312");
            new String(bytes, "ISO-8859-1" );
            return 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }catch (Throwable e) {
            return 0;
        }


    }
}
