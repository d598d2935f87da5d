/*
 * Stand-in for the SmartRefreshLayout view of SmartRefreshLayout 1.x
 * (com.scwang.smartrefresh:SmartRefreshLayout, not served by any registry), used from XML.
 * Only the members this app calls. It extends the served 2.x layout (io.github.scwang90
 * refresh-layout-kernel, com.scwang.smart.refresh.layout.SmartRefreshLayout), which does the
 * real work: dragging, the header and footer, autoRefresh, the no-more-data state. This class
 * adapts the 1.x listeners to the 2.x ones, gives a layout without a footer the classic one, and
 * starts auto load-more when its list is scrolled down to the end by any means (2.x does so only
 * for touch drags and flings).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-to-refresh and load-more layout wrapping one content view (here a RecyclerView).
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout
        implements RefreshLayout {

    static {
        // Like 1.x, a layout that declares no footer gets a default one.
        setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    /**
     * True once a scroll listener is on the list child.
     */
    private boolean watchingContent;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchContentScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        watchContentScroll();
    }

    /**
     * Watches the list child: when it scrolls down to its end while auto load-more is on and no
     * refresh or load runs, load-more starts (autoLoadMore does nothing while load-more is
     * disabled or after finishLoadMoreWithNoMoreData). Layout passes (a scroll of 0) don't count,
     * so a list that stays at its end while a page is on its way doesn't load again.
     */
    private void watchContentScroll() {
        if (watchingContent) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                watchingContent = true;
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView list, int dx, int dy) {
                        if (dy > 0 && mEnableAutoLoadMore && mLoadMoreListener != null
                                && mState == RefreshState.None && !list.canScrollVertically(1)) {
                            autoLoadMore();
                        }
                    }
                });
                return;
            }
        }
    }

    /**
     * Sets the 1.x refresh listener; it is handed this layout when a refresh starts.
     */
    @Override
    public com.scwang.smart.refresh.layout.api.RefreshLayout setOnRefreshListener(final OnRefreshListener listener) {
        return super.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
                    @Override
                    public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                        listener.onRefresh(SmartRefreshLayout.this);
                    }
                });
    }

    /**
     * Sets the 1.x load-more listener; it is handed this layout when a load-more starts.
     */
    @Override
    public com.scwang.smart.refresh.layout.api.RefreshLayout setOnLoadMoreListener(final OnLoadMoreListener listener) {
        return super.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                        listener.onLoadMore(SmartRefreshLayout.this);
                    }
                });
    }
}
