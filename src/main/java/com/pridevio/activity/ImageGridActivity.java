/*
 * Lets the user pick images from external storage in a grid. onCreate starts scanImages, which
 * queries the media store for JPEG and PNG rows on a background thread, groups them by parent
 * folder, counts each folder's images and remembers the largest folder. When the scan ends, a
 * handler message runs initViews on the main thread, which gathers the file names from every
 * scanned folder into imagePaths and builds the grid adapter. The confirm button copies the
 * adapter's selected items into the shared PickerState list, up to nine in total, and finishes
 * with RESULT_OK.
 */
package com.pridevio.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.picture.selector.ImageFloder;
import com.pridevio.picture.selector.ImageGridAdapter;
import com.pridevio.picture.selector.ImageItem;
import com.pridevio.picture.selector.ImageLoader;
import com.pridevio.picture.selector.PickerState;
import com.pridevio.request.BaseRequest;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 图片选择
 */
public class ImageGridActivity extends BaseActivity {
    private ProgressDialog loadingDialog;
    private TextView titleText, backButton;
    private TextView commonButton, noDataText;
    private List<String> imagePaths;
    GridView gridView;
    private ImageGridAdapter gridAdapter;
    /**
     * The folder with the most matching images seen during the scan, passed to the adapter as a
     * path. It stays null if no folder held more than zero.
     */
    private File largestDir;
    private int maxFolderCount;
    /**
     * Records directories already turned into folders, so each parent directory is listed once
     * even though the cursor returns one row per image. It is set to null once the scan ends.
     */
    private HashSet<String> scannedDirs = new HashSet<>();
    List<ImageItem> selectedImages;
    /**
     * Running sum of matching images across the scanned folders, updated on the scan thread.
     */
    int totalCount = 0;
    /**
     * Filled on the scan thread and read by initViews only after the completion message is
     * handled.
     */
    protected List<ImageFloder> folders = new ArrayList<ImageFloder>();
    /**
     * Created on the main thread, so its messages are handled there; the scan thread posts to it
     * to hand control back.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the scan thread once every row has been processed.
                case 272:
                    initViews();
                    break;
                case 0:
                    Toast.makeText(ImageGridActivity.this, "最多选择9张图片", 400)
                            .show();
                    break;
            }

        }
    };
    static public final String IMAGE_LIST_KEY = "imagelist";
    ImageLoader imagePicker;
    Button confirmButton;

    /**
     * 扫描外部存储中的图片
     */
    private void scanImages() {
        // Without mounted external storage, neither the dialog nor the scan starts, so initViews
        // never runs and the grid stays empty.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // initViews dismisses this dialog, so it must exist before the completion message arrives.
        loadingDialog = ProgressDialog.show(this, null, "正在加载...");
        // 开启子线程去加载全部图片
        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
                        new String[] { "image/jpeg", "image/png" },
                        Media.DATE_MODIFIED);
                Log.e("TAG", mCursor.getCount() + "");
                String firstImage = null;
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(Media.DATA));
                    if (firstImage == null) {
                        firstImage = path;
                    }
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    ImageFloder imageFloder = null;
                    if (scannedDirs.contains(dirPath)) {
                        continue;
                    } else {
                        scannedDirs.add(dirPath);
                        imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        imageFloder.setFirstImagePath(path);
                    }
                    // Counts files by extension, and the check is case-sensitive. For example,
                    // "IMG.JPG" is not counted even though the media store matched it by MIME
                    // type.
                    String[] imageNames = parentFile.list(new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String filename) {
                            if (filename.endsWith(".jpg")
                                    || filename.endsWith(".png")
                                    || filename.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    });
                    int picSize;
                    if (imageNames != null) {
                        picSize = imageNames.length;
                        totalCount += picSize;
                    } else {
                        picSize = 0;
                    }
                    imageFloder.setCount(picSize);
                    folders.add(imageFloder);
                    // The comparison is strictly greater-than, so on a tie the folder scanned
                    // first stays the largest.
                    if (picSize > maxFolderCount) {
                        maxFolderCount = picSize;
                        largestDir = parentFile;
                    }
                }
                mCursor.close();
                scannedDirs = null;

                // 通知Handler扫描图片完成
                handler.sendEmptyMessage(272);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_grid);
        imagePicker = ImageLoader.getInstance();
        imagePicker.init(getApplicationContext());
        ImageFloder imageFloder = (ImageFloder) getIntent().getSerializableExtra(
                IMAGE_LIST_KEY);
        scanImages();
        confirmButton = (Button) findViewById(R.id.bt);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming before the scan has finished returns RESULT_OK with nothing added.
                if (gridAdapter == null) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                ArrayList<ImageItem> selectImages = new ArrayList<ImageItem>();
                Log.d("jiangbiao", "--------------select size:"
                        + gridAdapter.selectedItems.size());
                selectImages.addAll(gridAdapter.selectedItems);

                if (PickerState.isActive) {

                }
                for (int i = 0; i < selectImages.size(); i++) {
                    // The shared list never grows past nine through this loop, and any further
                    // selections are dropped without notice.
                    if (PickerState.selectedImages.size()<9) {
                        PickerState.selectedImages.add(selectImages.get(i));
                    }
                }
                gridAdapter.selectedItems.clear();
                setResult(RESULT_OK);
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(R.string.pick_picture);
        titleText.setVisibility(View.VISIBLE);

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        commonButton = (TextView) findViewById(R.id.btn_common);
        commonButton.setVisibility(View.VISIBLE);
        commonButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onTaskResult(int requestType, BaseRequest result) {

    }

    @Override
    public void initViews() {
        // 为View绑定数据
        loadingDialog.dismiss();

        gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector removes the default press highlight.
        gridView.setSelector(new ColorDrawable(0));
        if (folders != null) {
            for (int i = 0; i < folders.size(); ++i) {
                if (imagePaths == null) {
                    imagePaths = new ArrayList<String>();
                }
                // Lists each folder again with the same extension filter, so imagePaths holds bare
                // file names rather than full paths, grouped in folder order.
                File file = new File(folders.get(i).getDir());
                if (file.list() != null) {
                    imagePaths.addAll(Arrays.asList(file
                            .list(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String filename) {
                                    if (filename.endsWith(".jpg")
                                            || filename.endsWith(".png")
                                            || filename.endsWith(".jpeg"))
                                        return true;
                                    return false;
                                }
                            })));
                }
            }
        }
        noDataText = (TextView) findViewById(R.id.no_data);
        // imagePaths stays null when no folders were found.
        gridAdapter = new ImageGridAdapter(
                getApplicationContext(),
                imagePaths,
                R.layout.item_image_grid,
                largestDir == null ? null : largestDir.getAbsolutePath()
        );

        Intent data = getIntent();
        if (data != null) {
            // Multiple choice defaults to true when the extra is missing.
            boolean isMultiple = data.getBooleanExtra(
                    "multiple_choice", true);
            gridAdapter.setMultipleChoice(isMultiple);
        }
        // 显示一下有图片没有
        if (folders == null || folders.size() <= 0) {
            noDataText.setVisibility(View.VISIBLE);
        }
        gridAdapter.setFolders(folders);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
            }
        });
    }

    @Override
    public void initData() {

    }

}
