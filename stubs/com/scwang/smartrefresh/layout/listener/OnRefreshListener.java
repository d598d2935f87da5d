/*
 * Stand-in for the OnRefreshListener of SmartRefreshLayout 1.x
 * (com.scwang.smartrefresh:SmartRefreshLayout, not served by any registry). Only the members
 * this app calls; the 1.x SmartRefreshLayout stand-in hands it on to the served 2.x package.
 */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Told when a refresh starts.
 */
public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
