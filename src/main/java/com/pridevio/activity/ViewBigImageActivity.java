package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.common.AppConfig;
import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图
 *
 */
public class ViewBigImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PhotoViewAttacher.OnViewTapListener {
    private static final String EXTRA_CUR_PAGE = "extra_cur_page";
    private static final String EXTRA_IMAGE_URI = "extra_image_uri";
    private static final String EXTRA_IS_SHOW_PAGE = "extra_is_show_page";
    private static final String EXTRA_IS_LOCAL = "extra_is_local";
    private static final String EXTRA_IS_FROM_APP = "extra_is_from_app";
    private static final String EXTRA_DRAWABLE_RES_ID = "extra_drawable_res_id";
    List<String> imageUris;
    ViewPager viewPager;
    TextView pageText;
    private TextView saveButton;
    private int currentPage;
    private boolean isLocal;
    private boolean isFromApp;
    private int drawableResId;


    public static void launchWithUrlKeys(Context context, @NonNull String imageUrlKeysComma, int curPage) {
        Intent intent = new Intent(context, ViewBigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_SHOW_PAGE, true);
        if (ImageDownloader.Scheme.ofUri(imageUrlKeysComma) != ImageDownloader.Scheme.UNKNOWN) {
            throw new IllegalArgumentException("只传错题信息的urlKey就行了，不用传完整的url, topUrlKey=" + imageUrlKeysComma);
        }
        String[] uris = imageUrlKeysComma.split(",");
        ArrayList<String> imageUrls = new ArrayList<>();
        for (String uriKey : uris) {
            imageUrls.add(AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(uriKey));
        }

        bundle.putInt(EXTRA_CUR_PAGE, curPage);
        bundle.putStringArrayList(EXTRA_IMAGE_URI, imageUrls);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    public static void launchWithImageIds(Context context, @NonNull String imageIdsComma, int curPage, boolean isShowPage) {
        Intent intent = new Intent(context, ViewBigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_SHOW_PAGE, isShowPage);
        String[] uris = imageIdsComma.split(",");
        ArrayList<String> imageUrls = new ArrayList<>();

        for (String id : uris) {
            if (!id.matches("[0-9]*")) {
                throw new IllegalArgumentException("只能传Id,imageIds=" + imageIdsComma);
            }
            imageUrls.add(AppConfig.FILE_URL + "?file_id=" + id);
        }

        bundle.putInt(EXTRA_CUR_PAGE, curPage);
        bundle.putStringArrayList(EXTRA_IMAGE_URI, imageUrls);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    public static void launchWithUris(Context context, @NonNull ArrayList<String> imageUris, int curPage, boolean isShowPage
            , boolean isLocal, boolean isFromApp, @DrawableRes int drawableResId) {
        Intent intent = new Intent(context, ViewBigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_SHOW_PAGE, isShowPage);
        bundle.putBoolean(EXTRA_IS_FROM_APP, isFromApp);
        bundle.putBoolean(EXTRA_IS_LOCAL, isLocal);
        bundle.putInt(EXTRA_DRAWABLE_RES_ID, drawableResId);
        bundle.putInt(EXTRA_CUR_PAGE, curPage);
        bundle.putStringArrayList(EXTRA_IMAGE_URI, imageUris);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    public void initViews() {
        pageText = (TextView) findViewById(R.id.very_image_viewpager_text);
        saveButton = (TextView) findViewById(R.id.tv_save_big_image);
        viewPager = (ViewPager) findViewById(R.id.very_image_viewpager);
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromApp) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableResId);
                    if (bitmap != null) saveImageToGallery(ViewBigImageActivity.this, bitmap);
                } else {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String path = resolveImagePath(imageUris.get(currentPage));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (path != null) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                                        if (bitmap != null) {
                                            saveImageToGallery(ViewBigImageActivity.this, bitmap);
                                        }
                                    }

                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    // Lookup of a local file for a remote image is not implemented; always null.
    private String resolveImagePath(String imageUri) {
        return null;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        int curPage = bundle.getInt(EXTRA_CUR_PAGE);
        boolean isShowPage = bundle.getBoolean(EXTRA_IS_SHOW_PAGE);
        isLocal = bundle.getBoolean(EXTRA_IS_LOCAL, false);
        imageUris = bundle.getStringArrayList(EXTRA_IMAGE_URI);
        isFromApp = bundle.getBoolean(EXTRA_IS_FROM_APP, false);
        drawableResId = bundle.getInt(EXTRA_DRAWABLE_RES_ID, 0);
        Logger.debug("ViewBigImageActivity---curPage=" + curPage + ",isShowPage=" + isShowPage + ",isLocal=" +
                isLocal + ",imageUri=" + imageUris + ",mDrawableResId=" + drawableResId + ",isApp" + isFromApp);
        if (isFromApp) {
            ResourcePagerAdapter pagerAdapter = new ResourcePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setEnabled(false);
        } else {
            ImagePagerAdapter adapter = new ImagePagerAdapter();
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(curPage);
            currentPage = curPage;
            viewPager.addOnPageChangeListener(this);
            viewPager.setEnabled(false);
            if (isShowPage) {
                pageText.setText(++curPage + " / " + imageUris.size());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_big_image);
        initViews();
        initData();
    }

    public static void saveImageToGallery(Context context, Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "精准课堂相册");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsoluteFile())));
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void onTaskResult(int taskId, BaseRequest requestInfo) {
    }


    class ImagePagerAdapter extends PagerAdapter {
        LayoutInflater layoutInflater;

        ImagePagerAdapter() {
            layoutInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return (imageUris != null && imageUris.size() != 0) ? imageUris.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {

            View view = layoutInflater.inflate(R.layout.viewpager_very_image, viewGroup, false);

            final PhotoView photoView = (PhotoView) view.findViewById(R.id.zoom_image_view);
            final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
            String imageUrl = (String) getImageUri(position);
            if (isLocal) {
                imageUrl = "file://" + imageUrl;
                saveButton.setVisibility(View.GONE);
            }
            loading.setVisibility(View.VISIBLE);
            loading.setClickable(false);
            Logger.debug("ViewBigImageActivity--instantiateItem--imageUrl=" + imageUrl);
            ImageLoader.getInstance().displayImage(imageUrl, photoView, DisplayImageOptions.createSimple(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    loading.setVisibility(View.GONE);

                    int imageHeight = photoView.getHeight();
                    DisplayMetrics metric = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metric);
                    int wHeight = metric.heightPixels;

                    Logger.debug("ViewBigImageActivity--instantiateItem--imageHeight=" + imageHeight + ",wHeight=" +
                            wHeight);
                    if (imageHeight > wHeight) {
                        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    loading.setVisibility(View.GONE);
                }
            });

            photoView.setOnViewTapListener(ViewBigImageActivity.this);
            viewGroup.addView(view, 0);
            return view;
        }

        Object getImageUri(int _position) {
            return imageUris.get(_position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    class ResourcePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.viewpager_very_image, container, false);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.zoom_image_view);
            final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
            loading.setVisibility(View.GONE);
            if (drawableResId != 0) {
                photoView.setImageResource(drawableResId);
            }
            photoView.setOnViewTapListener(ViewBigImageActivity.this);
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        pageText.setText((position + 1) + " / " + imageUris.size());
        currentPage = position;
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }

    public void isDestroyedCompat() {
    }

}
