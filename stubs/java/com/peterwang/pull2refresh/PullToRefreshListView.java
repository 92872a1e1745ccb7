// Stand-in for the pull-to-refresh widget com.peterwang.pull2refresh, which no registry serves: a ListView
// whose first header row is the refresh indicator (so list positions count it, as the library's do).
package com.peterwang.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView indicator;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setText("下拉刷新");
        list.addHeaderView(indicator, null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getFirstVisiblePosition() == 0
                && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        indicator.setText(refreshing ? "正在刷新..." : "下拉刷新");
    }
}
