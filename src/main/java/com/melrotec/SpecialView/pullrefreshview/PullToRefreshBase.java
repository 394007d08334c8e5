/*
 * Stacks a hint TextView, the subclass's scrollable view and a second hint TextView vertically. A
 * vertical drag that starts at the child's top or bottom edge becomes a pull-down refresh or a
 * pull-up load. onInterceptTouchEvent and onTouchEvent share lastY, dragDirection and offset:
 * startDrag picks the direction once the finger passes the touch slop, each move stretches the
 * matching hint, and release either starts refreshing or collapses the hint. While downRefreshing
 * or upRefreshing is set, no new drag, delayed refresh or scroll load starts, so the caller must
 * call the matching complete method once its data arrives.
 */
package com.melrotec.SpecialView.pullrefreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器: 头部提示 + 可刷新的View + 底部提示, 刷新开始时通知OnRefreshListener,
 * 数据返回后由调用者调用onPullDownRefreshComplete/onPullUpRefreshComplete收起
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    /**
     * The header and footer hints are shown by changing their layout height; loadMoreView is a
     * separate row that is added as a ListView footer only for scroll loading.
     */
    private final TextView headerView, footerView, loadMoreView;
    /**
     * refreshHeight is 60dp in pixels, e.g. 180 px at density 3. It is both the release threshold
     * and the height a hint keeps while refreshing.
     */
    private final int refreshHeight, touchSlop;
    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true, pullLoadEnabled, scrollLoadEnabled;
    private boolean downRefreshing, upRefreshing;
    /** 当前拖动方向: 1下拉, -1上拉, 0未拖动 */
    private int dragDirection;
    /**
     * lastY is the y of the previous handled event; offset is the hint height built up during the
     * current drag, at half the finger travel.
     */
    private float lastY, offset;
    /**
     * Both hints share one animator, and setOffset cancels it before each change, so two
     * animations never write heights at the same time.
     */
    private ValueAnimator animator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = hintView(context);
        footerView = hintView(context);
        loadMoreView = hintView(context);
        loadMoreView.setHeight(refreshHeight);
        loadMoreView.setText("加载更多");
        // This runs from the base constructor before any subclass constructor body, so an override
        // must not rely on the subclass's own fields.
        refreshableView = createRefreshableView(context);
        // Both hints start at zero height, so nothing shows until a drag; weight 1 gives the
        // scrollable view all the remaining space.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView hintView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xFF999999);
        return view;
    }

    protected abstract T createRefreshableView(Context context);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    /**
     * 列表滚动到最后一行时自动加载更多(只对列表有效)
     */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        // Returns early for a non-list child or an unchanged setting, which keeps the footer from
        // being added twice.
        if (!(refreshableView instanceof ListView) || this.scrollLoadEnabled == scrollLoadEnabled) return;
        this.scrollLoadEnabled = scrollLoadEnabled;
        ListView list = (ListView) refreshableView;
        if (!scrollLoadEnabled) {
            list.removeFooterView(loadMoreView);
            // This clears whatever scroll listener the list had, including one set by other code.
            list.setOnScrollListener(null);
            return;
        }
        // The row is added as not selectable, so tapping it does not count as an item click.
        list.addFooterView(loadMoreView, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so the check passes when the list comes to rest
                // with the load-more row on screen and no refresh is running.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
                        && !downRefreshing && !upRefreshing) {
                    // Only the row's text changes here; footerView stays collapsed, and
                    // onPullUpRefreshComplete later restores the text.
                    upRefreshing = true;
                    loadMoreView.setText("正在加载...");
                    if (refreshListener != null) refreshListener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 延时delayMillis后显示刷新头并开始下拉刷新
     */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flags are checked when the delay ends, not when the call is made, so a
                // refresh begun in the meantime takes precedence.
                if (downRefreshing || upRefreshing) return;
                startRefreshing(1, smoothScroll);
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        // A second call, or a call with no refresh running, does nothing.
        if (!downRefreshing) return;
        downRefreshing = false;
        setOffset(headerView, 0, true);
    }

    public void onPullUpRefreshComplete() {
        if (!upRefreshing) return;
        upRefreshing = false;
        loadMoreView.setText("加载更多");
        setOffset(footerView, 0, true);
    }

    private void startRefreshing(int direction, boolean smooth) {
        if (direction > 0) {
            downRefreshing = true;
            headerView.setText("正在刷新...");
        } else {
            upRefreshing = true;
            footerView.setText("正在加载...");
        }
        // The hint stays open at refreshHeight until the matching complete method collapses it.
        setOffset(direction > 0 ? headerView : footerView, refreshHeight, smooth);
        if (refreshListener == null) return;
        if (direction > 0) refreshListener.onPullDownToRefresh(this);
        else refreshListener.onPullUpToRefresh(this);
    }

    /** 把头部(下拉)或底部(上拉)撑开到height像素 */
    private void setOffset(final View hint, int height, boolean smooth) {
        if (animator != null) animator.cancel();
        if (!smooth) {
            // This path serves every move event, where an animation would lag behind the finger.
            hint.getLayoutParams().height = height;
            hint.requestLayout();
            return;
        }
        // The animation starts from the current height, so a collapse from 180 px runs 180 to 0
        // over 200 ms, even if a cancelled animation left it midway.
        animator = ValueAnimator.ofInt(hint.getLayoutParams().height, height);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                hint.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                hint.requestLayout();
            }
        });
        animator.start();
    }

    /** 按拖动距离dy判断能否开始下拉或上拉 */
    private boolean startDrag(float dy) {
        // dy is measured from the down point because lastY does not move until a drag starts. For
        // example, with a slop of 24 px a 10 px move returns false, and the next move is measured
        // again from the same point.
        if (downRefreshing || upRefreshing || Math.abs(dy) < touchSlop) return false;
        // When canScrollVertically(-1) is false the child is already at its top, so the drag
        // belongs to the header; the bottom case mirrors this.
        if (dy > 0 && pullRefreshEnabled && !refreshableView.canScrollVertically(-1)) dragDirection = 1;
        else if (dy < 0 && pullLoadEnabled && !refreshableView.canScrollVertically(1)) dragDirection = -1;
        else return false;
        offset = 0;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            dragDirection = 0;
            // Returning false lets the child keep receiving the gesture until a pull is
            // recognised.
            return false;
        }
        // Returning true hands the rest of the gesture to onTouchEvent; resetting lastY keeps the
        // slop distance out of the hint height.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && dragDirection == 0 && startDrag(ev.getY() - lastY)) {
            lastY = ev.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragDirection = 0;
                // Consuming the down event is what delivers the following moves when no child took
                // the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    // No child took this gesture, so the slop check repeats on each move until a
                    // direction is found.
                    if (startDrag(ev.getY() - lastY)) lastY = ev.getY();
                    return true;
                }
                // dragDirection flips the sign so that pulling away from the edge grows the hint.
                // A 100 px move down during a pull-down, or up during a pull-up, adds 50; moving
                // back shrinks it, but never below 0.
                offset = Math.max(0, offset + dragDirection * (ev.getY() - lastY) / 2);
                lastY = ev.getY();
                boolean ready = offset >= refreshHeight;
                if (dragDirection > 0) headerView.setText(ready ? "松开立即刷新" : "下拉可以刷新");
                else footerView.setText(ready ? "松开加载更多" : "上拉加载更多");
                setOffset(dragDirection > 0 ? headerView : footerView, (int) offset, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap, or a release while a refresh is already running, leaves the hints as they
                // are.
                if (dragDirection == 0 || downRefreshing || upRefreshing) return true;
                // Below the threshold the hint animates back to zero and no listener is called.
                if (offset >= refreshHeight) startRefreshing(dragDirection, true);
                else setOffset(dragDirection > 0 ? headerView : footerView, 0, true);
                return true;
        }
        return true;
    }
}
