package com.hray.library.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fengyou.books.R;

/**
 * Pull-to-refresh around one child, with load-more: when the list inside (the first RecyclerView
 * found in the child) is scrolled to its end, [OnRefreshListener.onLoadMore] is called once, until
 * [finishRefreshLayout].
 */
public class HRefreshLayout extends SwipeRefreshLayout {

    /** Receives pull-to-refresh and load-more requests. */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private RecyclerView scrollTarget;

    private final RecyclerView.OnScrollListener loadMoreWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                dispatchLoadMore();
            }
        }
    };

    public HRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public HRefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean refreshEnabled = true;
        loadMoreEnabled = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HRefreshLayout);
            refreshEnabled = a.getBoolean(R.styleable.HRefreshLayout_hr_enableRefresh, true);
            loadMoreEnabled = a.getBoolean(R.styleable.HRefreshLayout_hr_enableLoadMore, true);
            a.recycle();
        }
        setEnabled(refreshEnabled);
        super.setOnRefreshListener(() -> {
            loadingMore = false;
            if (refreshListener != null) refreshListener.onRefresh();
            else setRefreshing(false);
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Starts a refresh from code: shows the spinner and asks the listener for fresh data. Returns
     * false, starting nothing, while a refresh is already running.
     */
    public boolean autoRefreshLayout() {
        if (isRefreshing()) return false;
        loadingMore = false;
        setRefreshing(true);
        if (refreshListener != null) refreshListener.onRefresh();
        else setRefreshing(false);
        return true;
    }

    /** Ends the running refresh or load-more. */
    public void finishRefreshLayout() {
        setRefreshing(false);
        loadingMore = false;
    }

    public void enableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }

    public void enableRefresh(boolean enable) {
        setEnabled(enable);
    }

    private void dispatchLoadMore() {
        if (!loadMoreEnabled || loadingMore || isRefreshing() || refreshListener == null) return;
        loadingMore = true;
        refreshListener.onLoadMore();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        watch(findRecyclerView(child));
    }

    /** Watches [recyclerView] for load-more instead of the one found so far. */
    protected void watch(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView == scrollTarget) return;
        if (scrollTarget != null) scrollTarget.removeOnScrollListener(loadMoreWatcher);
        scrollTarget = recyclerView;
        recyclerView.addOnScrollListener(loadMoreWatcher);
    }

    @Override
    public boolean canChildScrollUp() {
        // The list may sit deeper than the direct child; the pull starts only at its top.
        if (scrollTarget != null && scrollTarget.isShown() && scrollTarget.canScrollVertically(-1)) {
            return true;
        }
        return super.canChildScrollUp();
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
