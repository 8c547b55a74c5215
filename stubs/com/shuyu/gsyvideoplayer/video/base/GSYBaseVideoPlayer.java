// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer: window
// fullscreen and the small floating window. A copy of the player (same class, built with its
// Context constructor) is put over the activity content and takes over the shared manager; going
// back removes it and hands the manager back.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public abstract class GSYBaseVideoPlayer extends GSYVideoControlView {
    public static final int FULLSCREEN_ID = View.generateViewId();
    public static final int SMALL_ID = View.generateViewId();

    protected boolean mShowFullAnimation;
    protected boolean mFullAnimEnd = true;
    protected boolean mLockLand;
    protected boolean mAutoFullWithSize;
    protected boolean mReleaseWhenLossAudio = true;
    protected OrientationUtils mOrientationUtils;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFullId() {
        return FULLSCREEN_ID;
    }

    public int getSmallId() {
        return SMALL_ID;
    }

    public ImageView getFullscreenButton() {
        return findLibraryView("fullscreen");
    }

    public View getBackButton() {
        return findLibraryView("back");
    }

    public TextView getTitleTextView() {
        return findLibraryView("title");
    }

    public View getThumbImageViewLayout() {
        return mThumbImageViewLayout;
    }

    private ViewGroup contentOf(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        return activity == null ? null : activity.findViewById(Window.ID_ANDROID_CONTENT);
    }

    private GSYBaseVideoPlayer newCopy(Context context) {
        try {
            return getClass().getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context) constructor", e);
        }
    }

    /** Copies the source, title and play settings to the fullscreen or small copy. */
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mOriginUrl = from.mOriginUrl;
        to.mTitle = from.mTitle;
        to.mLooping = from.mLooping;
        to.mPlayTag = from.mPlayTag;
        to.mPlayPosition = from.mPlayPosition;
        to.mHadPrepared = from.mHadPrepared;
        to.mVideoAllCallBack = from.mVideoAllCallBack;
        to.mLockLand = from.mLockLand;
        to.mAutoFullWithSize = from.mAutoFullWithSize;
        to.mReleaseWhenLossAudio = from.mReleaseWhenLossAudio;
        to.mIsTouchWiget = from.mIsTouchWiget;
    }

    protected void resolveFullVideoShow(Context context, GSYBaseVideoPlayer gsyVideoPlayer, FrameLayout frameLayout) {
        Activity activity = CommonUtil.scanForActivity(context);
        mOrientationUtils = new OrientationUtils(activity);
        if (mLockLand) mOrientationUtils.resolveByClick();
    }

    /**
     * actionBar and statusBar are ignored here, while the library hides the action bar and status
     * bar as these flags say; no enter animation runs either, whatever mShowFullAnimation holds.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        ViewGroup vp = contentOf(context);
        if (vp == null) return null;
        View old = vp.findViewById(getFullId());
        if (old != null && old.getParent() instanceof View) vp.removeView((View) old.getParent());
        GSYBaseVideoPlayer full = newCopy(context);
        full.setId(getFullId());
        full.mIfCurrentIsFullscreen = true;
        cloneParams(this, full);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        vp.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        resolveFullVideoShow(context, full, frameLayout);
        mFullAnimEnd = true;
        handOver(this, full);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterFullscreen(mOriginUrl, mTitle, full);
        return full;
    }

    /** Moves the shared manager and the play state from one view to the other. */
    private void handOver(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (manager.listener() == from) {
            manager.setLastListener(from);
            manager.setListener(to);
        }
        to.setStateAndUi(from.mCurrentState);
    }

    /** Leaves window fullscreen. */
    protected void clearFullscreenLayout() {
        mIfCurrentIsFullscreen = false;
        if (mOrientationUtils != null) {
            mOrientationUtils.backToProtVideo();
            mOrientationUtils.releaseListener();
            mOrientationUtils = null;
        }
        backToNormal();
    }

    /** Removes the fullscreen copy and gives the manager and its state back to this view. */
    protected void backToNormal() {
        ViewGroup vp = contentOf(getContext());
        View full = vp == null ? null : vp.findViewById(getFullId());
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (full instanceof GSYBaseVideoPlayer) {
            GSYBaseVideoPlayer fullPlayer = (GSYBaseVideoPlayer) full;
            if (full.getParent() instanceof View) vp.removeView((View) full.getParent());
            if (manager.listener() == fullPlayer) manager.setListener(this);
            setStateAndUi(fullPlayer.mCurrentState);
        }
        manager.setLastListener(null);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mOriginUrl, mTitle, this);
    }

    @Override
    public void onBackFullscreen() {
        clearFullscreenLayout();
    }

    /** A copy of the player of the given size at the bottom end of the activity. */
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        // actionBar and statusBar are ignored here, while the library takes those bars into
        // account when it places the small window.
        ViewGroup vp = contentOf(getContext());
        if (vp == null) return null;
        View old = vp.findViewById(getSmallId());
        if (old != null) vp.removeView(old);
        GSYBaseVideoPlayer small = newCopy(getContext());
        small.setId(getSmallId());
        cloneParams(this, small);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size.x, size.y);
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        vp.addView(small, lp);
        handOver(this, small);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onEnterSmallWidget(mOriginUrl, mTitle, small);
        return small;
    }

    public void hideSmallVideo() {
        ViewGroup vp = contentOf(getContext());
        View small = vp == null ? null : vp.findViewById(getSmallId());
        GSYVideoViewBridge manager = getGSYVideoManager();
        if (small instanceof GSYBaseVideoPlayer) {
            vp.removeView(small);
            if (manager.listener() == small) manager.setListener(this);
            setStateAndUi(((GSYBaseVideoPlayer) small).mCurrentState);
        }
        manager.setLastListener(null);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitSmallWidget(mOriginUrl, mTitle, this);
    }

    public boolean isShowFullAnimation() {
        return mShowFullAnimation;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public boolean isLockLand() {
        return mLockLand;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public boolean isAutoFullWithSize() {
        return mAutoFullWithSize;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        mAutoFullWithSize = autoFullWithSize;
    }

    public boolean isReleaseWhenLossAudio() {
        return mReleaseWhenLossAudio;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        mReleaseWhenLossAudio = releaseWhenLossAudio;
    }
}
