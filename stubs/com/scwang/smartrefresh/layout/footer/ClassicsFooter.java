/*
 * Stand-in for the ClassicsFooter of SmartRefreshLayout 1.x
 * (com.scwang.smartrefresh:SmartRefreshLayout, not served by any registry), used from XML as a
 * child of the refresh layout. It is the served 2.x footer (io.github.scwang90
 * refresh-footer-classics, com.scwang.smart.refresh.footer.ClassicsFooter) under the 1.x name;
 * setFinishDuration(int), the only member this app calls, is the 2.x one.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The "pull up to load more / loading / no more data" footer.
 */
public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
