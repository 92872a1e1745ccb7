/*
 * Shows a list of images, one per row, each stretched to nearly the screen width with its height
 * kept in proportion. getView turns an all-digit entry into a file-download address and passes any
 * other entry to the image loader unchanged. When a bitmap finishes loading, ScaleToWidthListener
 * resizes that row's ImageView from the bitmap's dimensions.
 */
package com.pridevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AppConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

import java.util.List;

/**
 * 图片列表adapter
 */
public class ImageListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<String> urls;

    /**
     * A loading placeholder shows while an image is fetched and a failure drawable replaces it on
     * error; results are cached in memory and on disk.
     */
    private DisplayImageOptions displayOptions;

    public ImageListAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
        this.inflater =  LayoutInflater.from(context);

        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.topic_loading)
                .showImageOnFail(R.drawable.topic_load_fail)
                .build();
    }

    @Override
    public int getCount() {
       return  (urls == null) ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String url = urls.get(position);
        // The holder lives under tag_second and the entry under tag_first, so a recycled view must
        // have been tagged by an earlier call to this method.
        ImageViewHolder holder = null;
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = inflater.inflate(R.layout.item_image_adapter, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
        } else {
            holder = (ImageViewHolder) convertView.getTag(R.id.tag_second);
        }

        // Because of the non-empty check, the pattern needs at least one digit: an entry like "56"
        // becomes FILE_DOWNLOAD_URL?file_id=56, while a full address passes through as it is.
        if (!TextUtils.isEmpty(url) && url.matches("[0-9]*")) {
            String fileUrl = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + url;
            ImageLoader.getInstance().displayImage(fileUrl, holder.imageView, displayOptions,
                    new ScaleToWidthListener());
        } else {
            ImageLoader.getInstance().displayImage(url, holder.imageView, displayOptions,
                    new ScaleToWidthListener());
        }

        convertView.setTag(R.id.tag_first, url);
        convertView.setTag(R.id.tag_second, holder);
        return convertView;
    }

    /**
     * A fresh instance is created for each display call; it keeps no state between loads.
     */
    private static class ScaleToWidthListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                if (imageView != null) {
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();

                    // The width is the screen width minus 30dp, and the height follows the
                    // bitmap's aspect ratio. For a width of 990 and a 500×250 bitmap, the height
                    // is 990 / 500 × 250 = 495. The float cast stops 990 / 500 from truncating to
                    // 1.
                    params.width = ClientApplication.getScreenWidth() - CommonUtils.dpToPx(30);
                    params.height = (int) ((float) params.width / loadedImage.getWidth() * loadedImage.getHeight());

                    imageView.setLayoutParams(params);
                }
            }
        }
    }

    static class ImageViewHolder {
        ImageView imageView;
    }
}
