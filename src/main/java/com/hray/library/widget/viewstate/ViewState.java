package com.hray.library.widget.viewstate;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fengyou.books.R;

/**
 * The state page shown over a list or screen: loading, empty, error (with a retry button) or
 * content. The content state hides the view; the others show it with the matching page.
 */
public class ViewState extends FrameLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_CONTENT = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 3;

    /** Called when the retry button of the error page is pressed. */
    public interface OnTryListener {
        void onTry();
    }

    private final View loadingLayout;
    private final View emptyLayout;
    private final View errorLayout;
    private final TextView emptyText;
    private final ImageView emptyImage;
    private final TextView errorText;
    private OnTryListener onTryListener;

    public ViewState(Context context) {
        this(context, null);
    }

    public ViewState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_view_state, this, true);
        loadingLayout = findViewById(R.id.vs_loading_layout);
        emptyLayout = findViewById(R.id.vs_empty_layout);
        errorLayout = findViewById(R.id.vs_error_layout);
        emptyText = findViewById(R.id.vs_empty_text);
        emptyImage = findViewById(R.id.vs_empty_image);
        errorText = findViewById(R.id.vs_error_text);
        findViewById(R.id.vs_retry).setOnClickListener(v -> {
            // The page shows loading while the listener reloads.
            setState(STATE_LOADING);
            if (onTryListener != null) onTryListener.onTry();
        });
        // Taps on the state page do not reach the list below it.
        setClickable(true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewState);
            CharSequence empty = a.getText(R.styleable.ViewState_vs_emptyText);
            if (empty != null) emptyText.setText(empty);
            int image = a.getResourceId(R.styleable.ViewState_vs_emptyImage, 0);
            if (image != 0) emptyImage.setImageResource(image);
            CharSequence error = a.getText(R.styleable.ViewState_vs_errorText);
            if (error != null) errorText.setText(error);
            a.recycle();
        }
        setState(STATE_CONTENT);
    }

    /** Shows [STATE_LOADING], [STATE_EMPTY] or [STATE_ERROR]; [STATE_CONTENT] hides the view. */
    public void setState(int state) {
        loadingLayout.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        emptyLayout.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
        errorLayout.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
        setVisibility(state == STATE_CONTENT ? GONE : VISIBLE);
    }

    /** Sets the text of the empty page. */
    public void setEmptyInfo(CharSequence info) {
        emptyText.setText(info);
    }

    public void setOnTryListener(OnTryListener listener) {
        this.onTryListener = listener;
    }

    /** The state shown: [STATE_CONTENT] while the view is hidden. */
    public int getState() {
        if (getVisibility() != VISIBLE) return STATE_CONTENT;
        if (loadingLayout.getVisibility() == VISIBLE) return STATE_LOADING;
        return emptyLayout.getVisibility() == VISIBLE ? STATE_EMPTY : STATE_ERROR;
    }
}
