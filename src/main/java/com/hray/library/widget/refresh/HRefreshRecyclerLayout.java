package com.hray.library.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fengyou.books.R;
import com.hray.library.widget.viewstate.ViewState;

import java.util.List;

/**
 * A refreshable list: an [HRefreshLayout] around its own RecyclerView. The rows are bound by a
 * [TDataManager]; the data comes from an [OnLoadDataListener], asked for the first page on refresh
 * and for the next page on load-more, and is handed back through [replaceData] and [addData].
 */
public class HRefreshRecyclerLayout extends HRefreshLayout {

    /** Binds the rows of the list. */
    public abstract static class TDataManager<T> {
        private BaseQuickAdapter<Object, BaseViewHolder> adapter;

        @LayoutRes
        public abstract int getItemLayoutId();

        public abstract void convert(BaseViewHolder holder, T item);

        /** The adapter of the list this manager binds. */
        public BaseQuickAdapter<Object, BaseViewHolder> getAdapter() {
            return adapter;
        }
    }

    /** Asked for data: [isRefresh] is true for the first page, false for the next one. */
    public interface OnLoadDataListener {
        void onLoadData(boolean isRefresh);
    }

    private final RecyclerView recyclerView;
    private final boolean showEmpty;
    private final ListAdapter adapter = new ListAdapter();
    private TDataManager<Object> dataManager;
    private OnLoadDataListener loadDataListener;
    private boolean intercept;

    public HRefreshRecyclerLayout(@NonNull Context context) {
        this(context, null);
    }

    public HRefreshRecyclerLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        int spanCount = 1;
        boolean empty = defaultShowEmpty();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HRefreshRecyclerLayout);
            spanCount = a.getInt(R.styleable.HRefreshRecyclerLayout_hr_spanCount, 1);
            empty = a.getBoolean(R.styleable.HRefreshRecyclerLayout_hr_showEmpty, empty);
            a.recycle();
        }
        showEmpty = empty;
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(spanCount > 1
                ? new GridLayoutManager(context, spanCount)
                : new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The empty page is the adapter's empty view: it shows in place of the rows once a first
        // page has come back empty.
        ViewState emptyState = new ViewState(context);
        emptyState.setState(ViewState.STATE_EMPTY);
        emptyState.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.setEmptyView(emptyState);
        adapter.setUseEmpty(false);
    }

    /** Whether the built-in empty page is on when the layout does not say. */
    protected boolean defaultShowEmpty() {
        return false;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public BaseQuickAdapter<Object, BaseViewHolder> getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public <T> void setTDataManager(TDataManager<T> manager) {
        this.dataManager = (TDataManager<Object>) manager;
        manager.adapter = adapter;
        adapter.notifyDataSetChanged();
    }

    /** Makes [listener] the data source: refresh asks it for the first page, load-more for the next. */
    public void setOnLoadDataListener(OnLoadDataListener listener) {
        this.loadDataListener = listener;
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loadDataListener != null) loadDataListener.onLoadData(true);
            }

            @Override
            public void onLoadMore() {
                if (loadDataListener != null) loadDataListener.onLoadData(false);
            }
        });
    }

    /** Shows [list] as the whole list (the first page); an empty one shows the empty page. */
    @SuppressWarnings("unchecked")
    public void replaceData(List<?> list) {
        adapter.setUseEmpty(showEmpty);
        adapter.setList((List<Object>) list);
    }

    /** Appends [list] (a next page). */
    @SuppressWarnings("unchecked")
    public void addData(List<?> list) {
        if (list == null || list.isEmpty()) return;
        adapter.addData((List<Object>) list);
    }

    /** While on, a touch on the list is kept from the parents (a pager or sheet around it). */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (intercept && ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Draws a divider of [color], [size] pixels thick, between the rows ([orientation] 1 =
     * vertical list, 0 = horizontal).
     */
    public void setRecyclerItemDecoration(int orientation, int color, int size) {
        Paint paint = new Paint();
        paint.setColor(color);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (orientation == RecyclerView.VERTICAL) outRect.set(0, 0, 0, size);
                else outRect.set(0, 0, size, 0);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (orientation == RecyclerView.VERTICAL) {
                        c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
                    } else {
                        c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
                    }
                }
            }
        });
    }

    private class ListAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
        ListAdapter() {
            super(0);
        }

        @NonNull
        @Override
        protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, dataManager.getItemLayoutId());
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, Object item) {
            dataManager.convert(holder, item);
        }
    }

    /** Takes [item] out of the list. */
    public void removeData(Object item) {
        adapter.remove(item);
    }
}
