/*
 * Shows a rotating image banner from a ResultListHolder, or a no-network image when its item list
 * is empty, and opens a news article when a banner item is tapped. Binding acts only while the
 * holder is marked dirty and then clears that mark, so rebinding unchanged data neither resets the
 * banner nor restarts its cycle.
 */
package com.pridevio.view.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.myapplication.model.ResultListHolder;
import com.pridevio.activity.news.NewsContentActivity;
import com.pridevio.common.StringHolder;
import com.pridevio.cuotiben.R;
import com.pridevio.view.ImageCycleView;

public class BannerViewHolder extends BaseViewHolder {

    private ImageCycleView bannerView;
    private ImageView noNetworkView;
    private Context context2;
    private ImageCycleView.OnItemClickListener itemClickListener = new ImageCycleView.OnItemClickListener(){

        @Override
        public void onItem(StringHolder holder, int position, View v) {
            // An item whose first value is "-1" has no article, so tapping it does nothing; any
            // other value is passed on as the news id.
            if(!"-1".equals(holder.first)){
                Intent intent = new Intent(context2, NewsContentActivity.class);
                intent.putExtra("news_id", holder.first);
                context2.startActivity(intent);
            }
        }
    };
    
    public BannerViewHolder(View itemView, Context context) {
        super(itemView, context);
        this.context2 = context;
        noNetworkView = (ImageView)itemView.findViewById(R.id.iv_banner_no_network);
        bannerView = (ImageCycleView)itemView.findViewById(R.id.banner_view);
        bannerView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void bindData(Object data) {
        super.bindData(data);
        ResultListHolder listHolder = (ResultListHolder)data;
        // The flag lives on the shared data object; the owner must set it again before new items
        // will be shown.
        if(listHolder.dirty){
            if(listHolder.items.size()>0){
                noNetworkView.setVisibility(View.GONE);
                bannerView.setVisibility(View.VISIBLE);
                bannerView.setImageItems(listHolder.items);
                bannerView.startImageCycle();
            }else{
                noNetworkView.setVisibility(View.VISIBLE);
                bannerView.setVisibility(View.GONE);
            }
            // Cleared only after the views are updated, for both the full and the empty case.
            listHolder.dirty = false;
        }
        
    }
    
    
    
}
