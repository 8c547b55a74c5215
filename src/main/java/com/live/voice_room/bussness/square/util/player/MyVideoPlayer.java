/*
 * Customizes a GSY standard video player with its own layout, a single label that shows the
 * remaining time during playback and the stored duration otherwise, and start-button icons chosen
 * by playback state. It also refuses to start while a live room is active. Once preparation
 * finishes, the inline player opens a window-fullscreen copy, and startWindowFullscreen and
 * showSmallVideo pass the duration text and cover onto that copy and set which controls it shows.
 * In fullscreen, vertical drags on the surface or the cover move and shrink the view through
 * dragMoveView. On release, dragUpView either snaps the view back or, past a threshold, keeps the
 * shrunken size and leaves fullscreen. The byStartedClick flag is set by taps and seeks and
 * cleared in the normal state, and it decides whether the playing states keep the controls hidden.
 */
package com.live.voice_room.bussness.square.util.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fengyou.books.R;
import com.live.voice_room.app.App;
import com.live.voice_room.bussness.live.manager.LiveRoomManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import app.time.TimeFormatter;

import we.DensityUtils;
import util.Logger;
import we.ToastUtils;

import wj.VideoStateCallBack;

import image.ImageLoader;

public class MyVideoPlayer extends StandardGSYVideoPlayer {

    private String TAG = MyVideoPlayer.class.getName();

    private TextView timeVideoTv;

    private ImageView mCoverImage; //封面图
    private String mCoverOriginUrl;
    /**
     * Sum of the vertical deltas added during one drag gesture; dragUpView compares it with 120
     * and then resets it to zero.
     */
    private float totalScrollY = 0;

    private View start, clickView;
    /**
     * Duration text shown before playback and after completion, because setProgressAndTime
     * overwrites the label with remaining time while playing.
     */
    private String videoTime;

    public MyVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        init();
    }

    public MyVideoPlayer(Context context) {
        super(context);
        init();
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.square_widget_video_player;
    }

    /**
     * Called from every constructor after super has inflated getLayoutId, so these lookups resolve
     * against square_widget_video_player.
     */
    private void init() {
        timeVideoTv = findViewById(R.id.timeVideoTv);
        clickView = findViewById(R.id.clickView);
        start = findViewById(R.id.start);
        //全屏播放
        clickView.setOnClickListener(v -> {
            // The tap first toggles playback through the start button, then enters fullscreen only
            // if the player is already prepared and still inline; before preparation,
            // startAfterPrepared does the fullscreen switch instead.
            start.performClick();
            if (mHadPrepared && !mIfCurrentIsFullscreen) {
                getFullscreenButton().performClick();
            }
        });
        mCoverImage = findViewById(R.id.thumbImage);

        if (mThumbImageViewLayout != null) {
            // Keeps the cover visible before playback has started and after an error.
            if (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || (mCurrentState == CURRENT_STATE_ERROR)) {
                mThumbImageViewLayout.setVisibility(VISIBLE);
            }
        }

        //默认显示比例
        GSYVideoType.setShowType(0);
        // When preparation begins, the callback runs its parent handling and then calls
        // onVideoPause.
        setVideoAllCallBack(new VideoStateCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
                super.onStartPrepared(url, objects);
                onVideoPause();
            }
        });
        // Feeds drags on the cover layout into the same move and release handling as surface
        // drags; returning false leaves the event unconsumed, so the view's own touch and click
        // handling still runs.
        getThumbImageViewLayout().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                final float x = e.getX();
                final float y = e.getY();
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The gesture origin; each MOVE delta is measured from this point, not
                        // from the previous event.
                        mDownX2 = x;
                        mDownY2 = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaX = x - mDownX2;
                        float deltaY = y - mDownY2;
                        dragMoveView(deltaX, deltaY, y);
                        break;
                    case MotionEvent.ACTION_UP:
                        dragUpView();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Written only on ACTION_DOWN in the cover touch listener.
     */
    public float mDownX2, mDownY2;


    // 上下拖动
    private void dragMoveView(float deltaX, float deltaY, float y) {
        if (!mIfCurrentIsFullscreen) {// 不是全屏不能移动方法
            return;
        }
        // Steps of 80 or more are left out of the sum but still move the view. From the cover
        // listener, deltas are measured from the down point, so moves at 10, 20 and 30 add up to
        // 60.
        if (Math.abs(deltaY) < 80) {
            totalScrollY += deltaY;
        }
        offsetTopAndBottom((int) deltaY);

        // The scale shrinks as the view's top moves away from zero. For example, a top of 400 on a
        // 2000-pixel screen gives 0.8. Past 40% of the screen height, d is at most 0.6, so the
        // last scale is kept.
        float d = 1 - (Math.abs(getTop()) * 1.0f / DensityUtils.getScreenHeight());
        if (d > 0.6) {
            setScaleX(d);
            setScaleY(d);
        }
    }

    // 要判断当前是否是全屏的
    // 上下是否移动的超过了一定距离
    // 宽度及高度移动多少
    private void dragUpView() {
        if (!mIfCurrentIsFullscreen) {// 不是全屏不能移动方法
            return;
        }
        // The threshold checks the accumulated totalScrollY, not the view's actual top offset.
        if (Math.abs(totalScrollY) > 120) {// 超过一定距离关闭全屏并回退
            // Bakes the current scale into real layout size so the view keeps its shrunken size
            // after the scale is reset to 1. Both dimensions use scaleX because dragMoveView
            // always sets both axes equally.
            float scaleX = getScaleX();
            float w = getWidth() * scaleX;
            float h = getHeight() * scaleX;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) w, (int) h);
            lp.topMargin = getTop();
            // Centers the smaller view horizontally: a width of 1000 at scale 0.8 gives w = 800
            // and a margin of 100.
            lp.leftMargin = (int) (getWidth() - w) / 2;
            setLayoutParams(lp);
            offsetTopAndBottom((int) totalScrollY);
            setScaleX(1.0f);
            setScaleY(1.0f);
            // Posting defers the fullscreen-button click to a later message-loop pass, after the
            // new layout params have been queued.
            post(new Runnable() {
                @Override
                public void run() {
                    getFullscreenButton().performClick();
                }
            });
        } else { // 没有超过一定距离则复原
            // Offsetting by the negative top brings the top back to zero.
            offsetTopAndBottom(-getTop());
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
        // Reset in both branches so the next gesture starts from zero.
        totalScrollY = 0;
    }

    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        Debuger.printfLog("Sample startAfterPrepared");
        // After the parent starts playback, hides the bottom bar and start button and shows only
        // the thin progress bar, then notifies the listener and enters fullscreen if still inline.
        setViewShowState(mBottomContainer, View.INVISIBLE);
        setViewShowState(mStartButton, View.INVISIBLE);
        setViewShowState(mBottomProgressBar, View.VISIBLE);
        if (listener != null) listener.onPrepared();
        if (!mIfCurrentIsFullscreen) {
            getFullscreenButton().performClick();
        }
    }

    @Override
    public void changeUiToCompleteShow() {
        // Does not call super; it shows the thumbnail and start button and puts back the stored
        // duration text that progress updates had replaced.
        findViewById(R.id.thumb).setVisibility(VISIBLE);
        timeVideoTv.setText(videoTime);
        setViewShowState(mStartButton, View.VISIBLE);
        updateStartImage();
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        // Clearing the flag here makes the next playback hide the controls again until the user
        // taps or seeks.
        byStartedClick = false;
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        Debuger.printfLog("Sample changeUiToPlayingShow");
        // Controls stay hidden unless a tap or seek set byStartedClick.
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, View.INVISIBLE);
            setViewShowState(mStartButton, View.INVISIBLE);
        }
    }

    @Override
    public void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        Debuger.printfLog("Sample changeUiToPlayingBufferingShow");
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, View.INVISIBLE);
            setViewShowState(mStartButton, View.INVISIBLE);
        }
    }

    @Override
    public void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        Debuger.printfLog("Sample changeUiToPreparingShow");
        setViewShowState(mBottomContainer, View.INVISIBLE);
        setViewShowState(mStartButton, View.INVISIBLE);
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        // Hides the cover once a frame surface updates, except after auto-completion, when the
        // cover stays shown.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
                return;
            }
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        // For renderers other than TEXTURE, the cover is hidden as soon as the surface is
        // available.
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void resolveFullVideoShow(Context context, GSYBaseVideoPlayer gsyVideoPlayer, FrameLayout frameLayout) {
        super.resolveFullVideoShow(context, gsyVideoPlayer, frameLayout);
        // The fullscreen container is transparent and the player behind the video is black.
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        gsyVideoPlayer.setBackgroundColor(Color.BLACK);
    }

    @Override
    public void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        // Both casts require the players to be MyVideoPlayer. Copying mShowFullAnimation lets
        // clearFullscreenLayout on the copy read the same animation setting.
        MyVideoPlayer sf = (MyVideoPlayer) from;
        MyVideoPlayer st = (MyVideoPlayer) to;
        st.mShowFullAnimation = sf.mShowFullAnimation;
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        Logger.info(TAG, "video onCompletion");
        // Puts the duration text back after the label showed remaining time.
        setVideoTime(videoTime);
    }

    @Override
    public void updateStartImage() {
        // Skipped when mStartButton is not an ImageView, including when it is null.
        if (mStartButton instanceof ImageView) {
            ImageView imageView = (ImageView) mStartButton;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                imageView.setImageResource(R.mipmap.ic_square_record_voice_stop);
            } else if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.mipmap.ic_square_record_voice_error);
            } else {
                imageView.setImageResource(R.mipmap.ic_square_record_voice_start);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Set before super so any playing-state refresh caused by seeking keeps the controls
        // visible.
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }

    public boolean byStartedClick;

    @Override
    public void onClickUiToggle(MotionEvent e) {
        // While fullscreen is locked, a tap only reveals the lock button and does not set
        // byStartedClick.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        byStartedClick = true;
        super.onClickUiToggle(e);
    }

    @Override
    public void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {
        // Shows remaining rather than elapsed time: with a total of 90 and a current time of 30,
        // the formatter gets 60. Super is not called, so this override updates nothing but the
        // label.
        timeVideoTv.setText(TimeFormatter.INSTANCE.formatMinuteSecond(totalTime - currentTime));
    }

    @Override
    public int getEnlargeImageRes() {
        return R.mipmap.sq_full;
    }

    @Override
    public int getShrinkImageRes() {
        return R.mipmap.sq_small;
    }

    @Override
    public void clearFullscreenLayout() {
        // Ignored while the fullscreen animation has not finished.
        if (!mFullAnimEnd) {
            return;
        }
        mIfCurrentIsFullscreen = false;
        int delay = 0;
        if (mOrientationUtils != null) {
            // The returned delay postpones backToNormal when the fullscreen animation is enabled.
            delay = mOrientationUtils.backToProtVideo();
            mOrientationUtils.setEnable(false);
            if (mOrientationUtils != null) {
                mOrientationUtils.releaseListener();
                mOrientationUtils = null;
            }
        }
        // Finds the fullscreen copy by getFullId in the activity's content view and clears its
        // fullscreen flag; the cast requires that copy to be a MyVideoPlayer.
        ViewGroup vp = (CommonUtil.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
        final View oldF = vp.findViewById(getFullId());
        if (oldF != null) {
            MyVideoPlayer gsyVideoPlayer = (MyVideoPlayer) oldF;
            gsyVideoPlayer.mIfCurrentIsFullscreen = false;
        }
        if (mShowFullAnimation && delay != 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    backToNormal();
                }
            }, delay);
        } else {
            backToNormal();
        }
    }

    //准备完成回调
    public interface PreparedListener {
        void onPrepared();
    }

    @Override
    public void setViewShowState(View view, int visibility) {
        // This method can show the cover layout but never hides it; hiding happens only through
        // direct setVisibility in the surface callbacks.
        if (view == mThumbImageViewLayout && visibility != VISIBLE) {
            return;
        }
        super.setViewShowState(view, visibility);
    }

    @Override
    public void clickStartIcon() {
        // While a live room is active, tapping start shows a toast instead of starting playback.
        if (LiveRoomManager.Companion.getInstance().isLiveRoom()) {
            ToastUtils.show(R.string.live_mute_play);
        } else {
            super.clickStartIcon();
        }
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        Logger.info(TAG, "video onAutoCompletion");
        setViewShowState(mStartButton, VISIBLE);
        updateStartImage();
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        MyVideoPlayer myVideoPlayer = (MyVideoPlayer) super.showSmallVideo(size, actionBar, statusBar);
        // 暂停播放按钮消失
        myVideoPlayer.mStartButton.setVisibility(View.GONE);
        myVideoPlayer.mStartButton = null;
        ((ImageView) myVideoPlayer.findViewById(R.id.thumbImage)).setScaleType(ImageView.ScaleType.CENTER_CROP);
        myVideoPlayer.getBackButton().setVisibility(GONE);// 返回按钮消失
        myVideoPlayer.findViewById(R.id.fullscreen).setVisibility(GONE);
        myVideoPlayer.findViewById(R.id.timeVideoTv).setVisibility(GONE);
        return myVideoPlayer;
    }

    public void setVideoTime(String videoTime) {
        // Stored so the text can be restored after completion and passed to fullscreen copies, and
        // shown at once.
        this.videoTime = videoTime;
        timeVideoTv.setText(videoTime);
    }

    /**
     * Called in startAfterPrepared when not null.
     */
    public PreparedListener listener;

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer base = super.startWindowFullscreen(context, actionBar, statusBar);
        MyVideoPlayer myVideoPlayer = (MyVideoPlayer) base;
        // The returned player is a separate instance, so the duration text, the cover, FIT_CENTER
        // scaling and the visible back, fullscreen and time views are all set on it.
        myVideoPlayer.setVideoTime(videoTime);
        myVideoPlayer.loadCoverImage(mCoverOriginUrl);
        ((ImageView) myVideoPlayer.findViewById(R.id.thumbImage)).setScaleType(ImageView.ScaleType.FIT_CENTER);
        myVideoPlayer.getBackButton().setVisibility(VISIBLE);// 返回按钮出现
        myVideoPlayer.findViewById(R.id.fullscreen).setVisibility(VISIBLE);
        myVideoPlayer.findViewById(R.id.timeVideoTv).setVisibility(VISIBLE);
        return myVideoPlayer;
    }

    public void loadCoverImage(String coverUrl) {
        // The URL is kept so startWindowFullscreen can load the same cover into the copy.
        mCoverOriginUrl = coverUrl;
        ImageLoader.loadRoundImage(App.getContext(), mCoverImage, coverUrl, 0, R.drawable.img_loading_default_275_164, R.drawable.img_video_error_275_164);
    }

    @Override
    public void touchSurfaceMove(float deltaX, float deltaY, float y) {
        // Drags that the base class detects on the video surface go through the same handling as
        // cover drags.
        dragMoveView(deltaX, deltaY, y);
    }

    @Override
    public void touchSurfaceUp() {
        super.touchSurfaceUp();
        // Runs after the parent's release handling, then decides whether to snap back or leave
        // fullscreen.
        dragUpView();
    }

    public ImageView getCoverImage() {
        return mCoverImage;
    }
}
