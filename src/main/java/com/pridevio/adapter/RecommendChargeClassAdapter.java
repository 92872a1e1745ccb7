/*
 * Lists recommended paid classes, each with a cover image, name and price, and reports taps to an
 * external OnItemClickListener. Binding reads the ChargeClass at the position and loads its cover
 * through the ImageLoader singleton from AppConfig.FILE_URL, with the cover value as file_id. It
 * then fills the title and price views, which each holder looks up once.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ChargeClass;
import com.pridevio.common.OnItemClickListener;
import com.pridevio.cuotiben.R;

import java.util.List;

public class RecommendChargeClassAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<ChargeClass> chargeClasses;
    private DisplayImageOptions imageOptions;
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendChargeClassViewHolder vh = (RecommendChargeClassViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public RecommendChargeClassAdapter(Context context, List<ChargeClass> chargeClasses) {
        inflater = LayoutInflater.from(context);
        this.chargeClasses = chargeClasses;
        // Covers are cached in memory only, not on disk, and a failed load shows image_load_fail.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(false)
                .showImageOnFail(R.drawable.image_load_fail)
                .build();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return chargeClasses == null ? 0 : chargeClasses.size();
    }

    public RecommendChargeClassViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_recommend_charge_class, parent, false);
        RecommendChargeClassViewHolder vh = new RecommendChargeClassViewHolder(convertView);
        return vh;
    }

    public void bindItem(RecommendChargeClassViewHolder holder, final int position) {
        ChargeClass cc = chargeClasses.get(position);
        // A null entry leaves the holder's views and click listener as they were last bound.
        if (cc != null) {
            String coverUrl = AppConfig.FILE_URL + "?file_id=" + cc.getCover();
            ImageLoader.getInstance().displayImage(coverUrl, holder.coverView, imageOptions);
            holder.titleView.setText(cc.getName());
            // regPrice is divided by 100 as a float: 1999 shows as 19.99 after the currency sign,
            // and 1000 shows as 10.0.
            holder.priceView.setText("\uffe5" + cc.getRegPrice() * 1.0f / 100 );
            // The listener captures the position passed at bind time, so it reports that index
            // until the holder is bound again.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    class RecommendChargeClassViewHolder extends RecyclerView.ViewHolder{

        private View container;
        private ImageView coverView;
        private TextView titleView;
        private TextView priceView;

        public RecommendChargeClassViewHolder(View container) {
            super(container);
            // This field holds the inner ll_recommend_class_container view, not the item root, and
            // it is the view that receives the click listener.
            this.container = container.findViewById(R.id.ll_recommend_class_container);
            coverView = (ImageView) container.findViewById(R.id.item_class_icon);
            titleView = (TextView) container.findViewById(R.id.item_class_title);
            priceView = (TextView) container.findViewById(R.id.item_class_price);
        }
    }
}
