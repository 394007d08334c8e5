/*
 * Switches a FrameLayout between its own XML children and one generated view for each loading or
 * error state. The constructor reads layout ids, title ids and the starting state from attributes,
 * and onFinishInflate applies that state once the XML children exist. setState hides or shows
 * children. getStateView creates a state view the first time that state is shown and caches it.
 * The layout setters drop a cached view so that the next display builds it again.
 */
package com.evlarel.library.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlarel.library.android.multistateview.R;

/**
 * 多状态容器: 在内容(xml里的子View)与加载中/网络错误/一般错误/无权限视图之间切换,
 * 状态视图在第一次显示时才创建
 */
public class MultiStateView extends FrameLayout {

    /**
     * The order matters: ordinal() indexes every per-state array, so CONTENT is 0, LOADING is 1
     * and the three error states are 2 to 4.
     */
    public enum ContentState { CONTENT, LOADING, ERROR_NETWORK, ERROR_GENERAL, ERROR_PERMISSION }

    /**
     * Indexed by ordinal; slots 0 and 1 stay null because CONTENT never gets a state view and
     * LOADING falls back to a ProgressBar instead of text.
     */
    private static final String[] DEFAULT_TITLES = {null, null, "网络不给力，点击重试", "暂无数据", "没有权限"};

    /** 以下数组按ContentState.ordinal()取值 */
    private final int[] layoutIds = new int[5];
    /**
     * Slots 0 and 1 stay 0 because no attribute fills them; 0 means "use DEFAULT_TITLES".
     */
    private final int[] titleIds = new int[5];
    /**
     * Cached state views, null until first shown; also used by setState to tell generated views
     * apart from XML children.
     */
    private final View[] stateViews = new View[5];
    private ContentState state;
    private OnClickListener tapToRetryListener;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        layoutIds[1] = a.getResourceId(R.styleable.MultiStateView_msvLoadingLayout, 0);
        layoutIds[2] = a.getResourceId(R.styleable.MultiStateView_msvErrorNetworkLayout, 0);
        layoutIds[3] = a.getResourceId(R.styleable.MultiStateView_msvErrorUnknownLayout, 0);
        layoutIds[4] = a.getResourceId(R.styleable.MultiStateView_msvErrorPermissionLayout, 0);
        titleIds[2] = a.getResourceId(R.styleable.MultiStateView_msvErrorTitleNetworkStringId, 0);
        titleIds[3] = a.getResourceId(R.styleable.MultiStateView_msvErrorTitleUnknownStringId, 0);
        titleIds[4] = a.getResourceId(R.styleable.MultiStateView_msvErrorTitlePermissionStringId, 0);
        // The int attribute is used directly as an ordinal: the default 0 gives CONTENT, and a
        // value outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        state = ContentState.values()[a.getInt(R.styleable.MultiStateView_msvState, 0)];
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applied here rather than in the constructor so that the inflated XML children exist and
        // can be hidden.
        setState(state);
    }

    public void setState(ContentState state) {
        this.state = state;
        // Built before the loop so that a newly added state view is already a child and is visited
        // below.
        View shown = state == ContentState.CONTENT ? null : getStateView(state.ordinal());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isStateView = false;
            // Identity check against every cached view; null slots never match a real child.
            for (View v : stateViews) isStateView |= v == child;
            // With state CONTENT (shown null), every XML child becomes VISIBLE and every state
            // view GONE. With LOADING, only the progress view is VISIBLE and the XML children and
            // other state views are GONE.
            child.setVisibility(child == shown || (!isStateView && shown == null) ? VISIBLE : GONE);
        }
    }

    private View getStateView(int index) {
        if (stateViews[index] != null) return stateViews[index];
        View view;
        if (layoutIds[index] != 0) {
            // attachToRoot false keeps the inflated root detached, so addView below adds it once,
            // with the layout params taken from the XML.
            view = LayoutInflater.from(getContext()).inflate(layoutIds[index], this, false);
        } else if (index == 1) {
            view = new ProgressBar(getContext());
            view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            // Error states with no custom layout get grey centred text; a title resource id, if
            // set, wins over the default string.
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextColor(0xFF999999);
            if (titleIds[index] != 0) text.setText(titleIds[index]);
            else text.setText(DEFAULT_TITLES[index]);
            view = text;
        }
        // Only error views (index 2 to 4) forward clicks. The listener field is read at click
        // time, so setOnTapToRetryClickListener may be called before or after the view exists.
        if (index > 1) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tapToRetryListener != null) tapToRetryListener.onClick(v);
                }
            });
        }
        stateViews[index] = view;
        // Added last, so in the FrameLayout it draws above the XML children.
        addView(view);
        return view;
    }

    /**
     * The cached view is removed and forgotten, so the next getStateView inflates the new layout.
     * If this state is the current one, call setState again to show the replacement.
     */
    private void setLayoutResourceId(int index, int layoutRes) {
        layoutIds[index] = layoutRes;
        if (stateViews[index] != null) {
            removeView(stateViews[index]);
            stateViews[index] = null;
        }
    }

    public void setLoadingLayoutResourceId(int layoutRes) {
        setLayoutResourceId(1, layoutRes);
    }

    public void setNetworkErrorLayoutResourceId(int layoutRes) {
        setLayoutResourceId(2, layoutRes);
    }

    public void setGeneralErrorLayoutResourceId(int layoutRes) {
        setLayoutResourceId(3, layoutRes);
    }

    public void setPermissionErrorLayoutResourceId(int layoutRes) {
        setLayoutResourceId(4, layoutRes);
    }

    /**
     * Shared by all three error views; null means their taps do nothing.
     */
    public void setOnTapToRetryClickListener(OnClickListener listener) {
        tapToRetryListener = listener;
    }
}
