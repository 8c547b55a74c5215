package com.hray.library.widget.refresh.page;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.hray.library.widget.refresh.HRefreshRecyclerLayout;

import java.util.List;

/**
 * An [HRefreshRecyclerLayout] that keeps the page number itself: a refresh asks its [PageSource]
 * for page 1, load-more for the page after the last one loaded. Each page is shown to the
 * [OnPageListener] first (it may filter it in place), then replaces or extends the list; an empty
 * first page shows the ViewState empty page.
 */
public class HPageRefreshRecyclerLayout<T> extends HRefreshRecyclerLayout {

    /** Told of every page before it is shown, and whenever the list turns empty or not. */
    public interface OnPageListener<T> {
        void onPageLoaded(List<T> list, boolean hasMore);

        void onEmptyChanged(boolean isEmpty);
    }

    /** Loads one page and answers through [HPageRefreshRecyclerLayout.onPageResult]. */
    public interface PageSource {
        void loadPage(int page);
    }

    private OnPageListener<T> pageListener;
    private PageSource pageSource;
    private int page = 1;
    private boolean empty;

    public HPageRefreshRecyclerLayout(@NonNull Context context) {
        this(context, null);
    }

    public HPageRefreshRecyclerLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLoadDataListener(isRefresh -> {
            if (pageSource == null) {
                finishRefreshLayout();
                return;
            }
            pageSource.loadPage(isRefresh ? 1 : page + 1);
        });
    }

    @Override
    protected boolean defaultShowEmpty() {
        return true;
    }

    public void setOnPageListener(OnPageListener<T> listener) {
        this.pageListener = listener;
    }

    protected void setPageSource(PageSource source) {
        this.pageSource = source;
    }

    /**
     * Delivers page [page]: page 1 replaces the list, a later page is appended. [hasMore] keeps
     * load-more on.
     */
    protected void onPageResult(int page, List<T> list, boolean hasMore) {
        finishRefreshLayout();
        if (pageListener != null) pageListener.onPageLoaded(list, hasMore);
        this.page = page;
        if (page <= 1) replaceData(list);
        else addData(list);
        enableLoadMore(hasMore);
        boolean isEmpty = getAdapter().getData().isEmpty();
        if (isEmpty != empty || page <= 1) {
            empty = isEmpty;
            if (pageListener != null) pageListener.onEmptyChanged(isEmpty);
        }
    }

    /**
     * Makes backend list [path] the page source: each page posts [params] with its number and
     * reads rows of [type] (see [PageHttpSource]).
     */
    public void initHttpInfo(String path, Class<T> type, java.util.Map<String, String> params) {
        PageHttpSource<T> source = new PageHttpSource<>(path, type, params, PageHttpSource.PAGE_SIZE);
        setPageSource(page -> source.load(page, (list, hasMore) -> {
            // A failed page only ends the loading; the list shown stays.
            if (list == null) finishRefreshLayout();
            else onPageResult(page, new java.util.ArrayList<>(list), hasMore);
            return kotlin.Unit.INSTANCE;
        }));
    }

    /** [initHttpInfo] without parameters. */
    public void initHttpInfo(String path, Class<T> type) {
        initHttpInfo(path, type, new java.util.HashMap<>());
    }

    /** Loads the first page again (a refresh without the pull animation). */
    public void getData() {
        if (pageSource != null) pageSource.loadPage(1);
    }
}
