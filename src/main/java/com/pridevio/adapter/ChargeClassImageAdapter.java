/*
 * Displays a list of server images in a RecyclerView, one image per file id. The constructor
 * builds one set of display options. Creation inflates each item layout. Binding turns a
 * digits-only id into a URL on AppConfig.FILE_URL and hands it to the ImageLoader singleton. When
 * a bitmap arrives, one shared listener resizes the ImageView to a fixed width and to the height
 * that keeps the bitmap's aspect ratio.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

import java.util.List;

public class ChargeClassImageAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private List<String> imageIds;
    private DisplayImageOptions imageOptions;
    /**
     * One stateless listener instance serves every item, because it only reads the view and bitmap
     * passed to each callback.
     */
    private ImageLoadingListener displayListener = new AdjustWidthImageListener();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChargeClassImageViewHolder vh = (ChargeClassImageViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public ChargeClassImageAdapter(Context context, List<String> imageIds) {
        this.imageIds = imageIds;
        inflater = LayoutInflater.from(context);
        // Loaded images are kept both in memory and on disk, and a failed load shows the
        // topic_load_fail drawable instead.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.topic_load_fail)
                .build();
    }

    public ChargeClassImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_charge_class_image_list, parent, false);
        ChargeClassImageViewHolder vh = new ChargeClassImageViewHolder(convertView);
        return vh;
    }

    public void bindItem(ChargeClassImageViewHolder holder, final int position) {
        String fileId = imageIds.get(position);
        // Only non-empty, digits-only ids are loaded; the regex alone would also accept an empty
        // string, hence the isEmpty check. For any other id no load is started and the ImageView
        // is left as is.
        if (!TextUtils.isEmpty(fileId) && fileId.matches("[0-9]*")) {
            // For example, id "123" gives FILE_URL followed by "?file_id=123".
            String imageUrl = AppConfig.FILE_URL + "?file_id=" + fileId;
            ImageLoader.getInstance().displayImage(imageUrl, holder.imageView,
                    imageOptions, displayListener);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return imageIds == null ? 0 : imageIds.size();
    }

    class ChargeClassImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ChargeClassImageViewHolder(View container) {
            super(container);
            imageView = (ImageView) container.findViewById(R.id.item_image);
        }
    }

    /**
     * 图片加载完成后，调整宽度以适应显示
     */
    private  static class AdjustWidthImageListener extends SimpleImageLoadingListener {

        /**
         * Width becomes the screen width minus 30dp converted to pixels, and height scales by the
         * bitmap's height-to-width ratio. A null bitmap or view leaves the layout unchanged.
         */
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView)view;
                if (imageView != null) {
                    ViewGroup.LayoutParams params =  imageView.getLayoutParams();
                    params.width = ClientApplication.getScreenWidth() - CommonUtils.dip2px(30);
                    // The float cast keeps the ratio fractional until the final truncation: with
                    // width 990 and a 660x440 bitmap, 990 / 660 = 1.5, times 440 = 660.
                    params.height = (int)((float)params.width / loadedImage.getWidth() * loadedImage.getHeight());
                    imageView.setLayoutParams(params);
                }
            }
        }
    }
}
