/*
 * Stand-in for the RefreshLayout interface of SmartRefreshLayout 1.x
 * (com.scwang.smartrefresh:SmartRefreshLayout, not served by any registry). Only the members
 * this app calls. The work is done by the served 2.x package (io.github.scwang90
 * refresh-layout-kernel, com.scwang.smart.refresh.layout): the 1.x SmartRefreshLayout extends
 * the 2.x one, whose methods implement most of these directly.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull-to-refresh and load-more layout. The app ignores every return value; the setters and
 * finishers return the layout itself (as its 2.x interface).
 */
public interface RefreshLayout {

    /**
     * Starts a refresh with its animation and calls the refresh listener when it runs, so a
     * listener set just after this call is the one called. Does nothing while refresh is
     * disabled or another refresh or load runs. True when a refresh was started.
     */
    boolean autoRefresh();

    /**
     * Ends the running refresh; harmless when none runs.
     */
    com.scwang.smart.refresh.layout.api.RefreshLayout finishRefresh();

    /**
     * Ends the running load-more.
     */
    com.scwang.smart.refresh.layout.api.RefreshLayout finishLoadMore();

    /**
     * Ends the running load-more and stops further load-more until resetNoMoreData().
     */
    com.scwang.smart.refresh.layout.api.RefreshLayout finishLoadMoreWithNoMoreData();

    /**
     * Allows load-more again after finishLoadMoreWithNoMoreData().
     */
    com.scwang.smart.refresh.layout.api.RefreshLayout resetNoMoreData();

    com.scwang.smart.refresh.layout.api.RefreshLayout setEnableRefresh(boolean enabled);

    com.scwang.smart.refresh.layout.api.RefreshLayout setEnableLoadMore(boolean enabled);

    /**
     * Whether load-more starts by itself when the content is scrolled to its bottom.
     */
    com.scwang.smart.refresh.layout.api.RefreshLayout setEnableAutoLoadMore(boolean enabled);

    com.scwang.smart.refresh.layout.api.RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /**
     * Sets the load-more listener; the last one set is the one called. Setting one enables
     * load-more unless setEnableLoadMore was called.
     */
    com.scwang.smart.refresh.layout.api.RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /**
     * The layout's own view.
     */
    ViewGroup getLayout();
}
