/*
 * Lists the device's image folders so the user can pick one to browse. onCreate initializes the
 * shared ImageLoader, then initData starts scanImages, which queries MediaStore on a background
 * thread for JPEG and PNG images. For each distinct parent directory it builds one ImageFloder
 * holding the folder's first image and its count of image files, then posts a message to the
 * handler. The handler dismisses the progress dialog and calls showFolders to bind the folders to
 * the ListView. Tapping a folder opens ImageGridActivity with it and closes this screen.
 */
package com.pridevio.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.picture.selector.FolderAdapter;
import com.pridevio.picture.selector.ImageFloder;
import com.pridevio.picture.selector.ImageLoader;
import com.pridevio.picture.selector.PictureItem;
import com.pridevio.picture.selector.ViewHolder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * @Description: 系统图片列表
 * 
 */
public class PictureListActivity extends BaseActivity {
	public static Bitmap defaultBitmap ;
	List<PictureItem> pictureList;
	ImageLoader loader;
	private TextView titleView;
	private TextView backView;
	private TextView commonView;
	private ListView listView;

	private List<String> imagePaths;
	private ProgressDialog progressDialog;
	private FolderAdapter folderAdapter;
	/**
	 * Largest folder image count seen so far; it starts at 0, so largestDir is set only by a
	 * folder holding at least one matching file.
	 */
	private int maxCount;
	private File largestDir;
	// 扫描拿到所有的图片文件夹
	protected List<ImageFloder> folders = new ArrayList<ImageFloder>();
	/**
	 * Directories already turned into an ImageFloder; the cursor returns one row per image, so
	 * this keeps each folder to a single entry.
	 */
	private HashSet<String> scannedDirs = new HashSet<String>();
	/**
	 * Sum of matching files across all scanned folders.
	 */
	int totalCount = 0;
	/**
	 * 要加载的图片集合
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";

    /**
     * 消息处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread for any message; scanImages sends 0x0110, and the message
            // code is not checked.
            progressDialog.dismiss();
            // 为View绑定数据
            showFolders();
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_list_activity);
		//图片加载器
		loader = ImageLoader.getInstance();
		loader.init(getApplicationContext());
		
		// The scan reaches showFolders through the handler only after onCreate returns, so
		// listView from initViews is set by then.
		initData();
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
        {
            case R.id.btn_back: // 返回
                finish();
                break;
            case R.id.btn_cancel:
            	finish();
            	break;
            default:
                break;
        }
	}

	@Override
	public void onTaskResult(int taskId, BaseRequest response) {

	}

	@Override
    public void initViews() {
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setText(R.string.select_from_gallery);
        titleView.setVisibility(View.VISIBLE);
        
        backView = (TextView)findViewById(R.id.btn_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);
        
        commonView = (TextView)findViewById(R.id.btn_common);
        commonView.setVisibility(View.VISIBLE);
        commonView.setOnClickListener(this);
		
        listView = (ListView) findViewById(R.id.id_list_dir);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             * 选择文件夹后，跳转Activity展示该文件夹下的图片
             */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(PictureListActivity.this, ImageGridActivity.class);
				// Positions line up with folders because the adapter is built from the same list.
				i.putExtra(PictureListActivity.EXTRA_IMAGE_LIST, (ImageFloder) folders.get(position));
				PictureListActivity.this.startActivity(i);
                finish();
			}
		});
	}

	@Override
	public void initData() {
        scanImages();
	}
	
	private void scanImages() {
		//利用ContentProvider扫描手机中的图片，此方法在运行在子线程中完成    
        //获取图片的路径：MediaStore.Images.Media.EXTERNAL_CONTENT_URI    
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示进度条
		progressDialog = ProgressDialog.show(this, null, "正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PictureListActivity.this
						.getContentResolver();
				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				Log.e("TAG", mCursor.getCount() + "");
				String firstImage = null;
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					Log.e("TAG", path);
					// 拿到第一张图片的路径
					if (firstImage == null)
						firstImage = path;
					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					// Paths without a parent directory are skipped.
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					ImageFloder imageFloder = null;
					// 利用一个HashSet防止多次扫描同一个文件夹
					if (scannedDirs.contains(dirPath)) {
						continue;
					} else {
						scannedDirs.add(dirPath);
						imageFloder = new ImageFloder();
						imageFloder.setDir(dirPath);
						imageFloder.setFirstImagePath(path);
					}
					// Counts files whose names end in lowercase ".jpg", ".png" or ".jpeg"; a name
					// such as "a.JPG" is not counted even though the query returned it.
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
					// list gives null when the directory cannot be read, which counts as zero.
					if (imageNames != null) {
						picSize = imageNames.length;
						totalCount += picSize;
					} else {
						picSize = 0;
					}
					imageFloder.setCount(picSize);
					// 添加图片文件夹
					folders.add(imageFloder);
					// 如果该文件夹下的图片元素数目大于maxCount,更新最大元素
					if (picSize > maxCount) {
						maxCount = picSize;
						largestDir = parentFile;
					}
				}
				mCursor.close();
				// Releases the set once the scan is finished.
				scannedDirs = null;
				// 通知Handler扫描完成了
				handler.sendEmptyMessage(0x0110);
			}
		}).start();
	}
	
	/**
	 * 为View绑定数据
	 */
	private void showFolders() {
		// A null largestDir means no folder had a matching file, so a toast is shown and the list
		// is left unbound.
		if (largestDir == null) {
			Toast.makeText(getApplicationContext(), "未扫描到图片",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Each row shows the folder name, its first image and its count followed by "张".
		folderAdapter = new FolderAdapter<ImageFloder>(this,
				folders, R.layout.list_dir_item) {
			@Override
			public void convert(ViewHolder viewHolder, final ImageFloder imageFloder) {
				viewHolder.setText(R.id.id_dir_item_name,
						imageFloder.getName());
				viewHolder.setImagePath(R.id.id_dir_item_image,
						imageFloder.getFirstImagePath());
				viewHolder.setText(R.id.id_dir_item_count,
						imageFloder.getCount() + "张");
			}
		};
		listView.setAdapter(folderAdapter);
	}
}
