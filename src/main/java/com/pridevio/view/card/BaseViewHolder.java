/*
 * Base RecyclerView holder that keeps the creating Context and the item's root view for
 * subclasses; bindData is an empty hook that each subclass overrides, casting the untyped data to
 * its own model.
 */
package com.pridevio.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 对于具备不同数据而用于填充同样布局View的ViewHolder,继承自BaseViewHolder，重载bindData()函数。
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    private View rootView;

    /**
     * 如果VIewHolder应绑定对应的VIew，而另外又绑定了其他事件，则可以使用此方法获得其Root View
     * @return
     */
    public View getRootView(){
        return rootView;
    }
    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;
    }

    /**
     * Does nothing by default, so subclasses that call super lose nothing.
     */
    public void bindData(Object data) {
    }
}
