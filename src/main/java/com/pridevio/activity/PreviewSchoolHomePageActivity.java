package com.pridevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.ImageListAdapter;
import com.pridevio.common.AppConfig;
import com.pridevio.common.LabeledValue;
import com.pridevio.common.MenuItem2;
import com.pridevio.common.SchoolHomePageInfo;
import com.pridevio.common.SchoolInfo;
import com.pridevio.common.ShareChannel;
import com.pridevio.common.ShareItem;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.BindSchoolRequest2;
import com.pridevio.request.GetVideoInfoTask;
import com.pridevio.request.SchoolHomePageRequest;
import com.pridevio.request.SchoolInfoResponse;
import com.pridevio.request.SchoolUnbindRequest;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.player.MediaPlayActivity;
import com.pridevio.view.BottomSelectDialog;
import com.pridevio.view.ShareDialog2;
import com.pridevio.view.ThemeDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreviewSchoolHomePageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private int schoolId;
	private boolean isFromPublicDetail;
	private boolean isFromSchoolList ;
	private String coverUrl;

	private UserInfo userInfo;

	private SchoolHomePageInfo homePageInfo;
	
	private List<SchoolInfo> joinedSchools;
	private List<String> imageUrls;
	private DisplayImageOptions displayOptions;
	private ListView listView;
	private ImageListAdapter adapter;
	private View emptyView;

	private TextView txtTitle;
	private TextView btnMore;
	private TextView btnBack;
	private ImageView headerImage;
	private View playIcon;
	private TextView nameText;
	private TextView phoneTitleText;
	private TextView phoneText;
	private TextView addressTitleText;
	private TextView addressText;
	private TextView instructionsText;
	private View bottomLayout;
	private BottomSelectDialog moreMenuDialog;
	private ShareDialog2 shareDialog;
	private Bitmap coverBitmap;

	private String bindFailMessage;
	private String unbindFailMessage;

	public final static String KEY_SCHOOL_ID    = "key_school_id";
	public final static String KEY_IS_FROM_PUBLIC_DETAIL = "key_is_from_public_detail";
	public final static String KEY_IS_FROM_SCHOOL_LIST = "key_is_from_school_list";
	public final static String KEY_RESULT_SCHOOL_ID  = "RESULT_SCHOOL_ID";

	public static void start(Context context, int schoolId) {
		Intent intent = new Intent(context, PreviewSchoolHomePageActivity.class);
		intent.putExtra(KEY_SCHOOL_ID, schoolId);
		context.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object tag = view.getTag(R.id.tag_first);
		if (tag != null) {
			String imageId = (String) tag;
			if (!TextUtils.isEmpty(imageId)) {
				if (imageId.matches("[0-9]*")) {
					Intent intent = new Intent(this,
							LargeImagePreviewActivity.class);
					intent.putExtra("image_url", imageId);
					intent.putExtra("fromCuoTiBao", true);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_school_home_page);
		initViews();
		initAdapter();
		initData();
	}

	@Override
	public void initViews() {
		btnBack = (TextView) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.VISIBLE);

		txtTitle = (TextView) this.findViewById(R.id.txt_title);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText("学校主页");

		btnMore = (TextView) findViewById(R.id.btn_common);
		btnMore.setVisibility(View.GONE);
		btnMore.setOnClickListener(this);
		btnMore.setText(getString(R.string.more));

		listView = (ListView) findViewById(R.id.preview_school_home_page_listview);
		listView.setOnItemClickListener(this);
		emptyView = findViewById(R.id.empty_view_layout);
		bottomLayout = findViewById(R.id.bottom_layout);
		findViewById(R.id.preview_school_home_page_join).setOnClickListener(
				this);
		initHeaderView();
	}

	private void initHeaderView() {
		if (listView.getHeaderViewsCount() == 0) {
			View headerView = LayoutInflater.from(this).inflate(
					R.layout.include_school_home_page_header, null);
			headerImage = (ImageView) headerView
					.findViewById(R.id.preview_school_home_page_header_image);
			headerImage.setOnClickListener(this);
			playIcon = headerView
					.findViewById(R.id.preview_school_home_page_play_iv);
			nameText = (TextView) headerView
					.findViewById(R.id.preview_school_home_page_name);
			View phoneLayout = headerView
					.findViewById(R.id.preview_school_home_page_phone_layout);
			phoneTitleText = (TextView) phoneLayout
					.findViewById(R.id.item_title);
			phoneTitleText.setText(R.string.text_phone_title);
			phoneText = (TextView) phoneLayout.findViewById(R.id.item_detail);

			View addressLayout = headerView
					.findViewById(R.id.preview_school_home_page_address_layout);
			addressTitleText = (TextView) addressLayout
					.findViewById(R.id.item_title);
			addressTitleText.setText(R.string.text_address_title);
			addressText = (TextView) addressLayout
					.findViewById(R.id.item_detail);

			instructionsText = (TextView) headerView
					.findViewById(R.id.preview_school_home_page_instructions);
			listView.addHeaderView(headerView);
		}
	}

	private void initAdapter() {
		imageUrls = new ArrayList<String>();
		adapter = new ImageListAdapter(this, imageUrls);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		displayOptions =
				new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.topic_load_fail).build();
		userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo((Context) this);
		Intent intent = getIntent();
		schoolId = intent.getIntExtra(KEY_SCHOOL_ID, 0);
		isFromPublicDetail = intent.getBooleanExtra(KEY_IS_FROM_PUBLIC_DETAIL, false);
		isFromSchoolList = intent.getBooleanExtra(KEY_IS_FROM_SCHOOL_LIST,false);
		Logger.debug("--PreviewSchoolHomePageActivity--initData--schoolId=" + schoolId + ",mUserInfo=" + userInfo);
		if(isFromPublicDetail){
			sendRequest(new SchoolInfoResponse(userInfo.pupilId), this);
		}else if(isFromSchoolList){
			btnMore.setVisibility(View.VISIBLE);
		}
		
		if (schoolId > 0) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				sendRequest(new SchoolHomePageRequest(String.valueOf(schoolId)),
						this);
			} else {
				showEmptyView();
				showToast(getString(R.string.no_network));
			}

		} else {
			showEmptyView().setImageResource(R.drawable.no_school_joined);
			showToast(getString(R.string.text_no_school_join_tips));
		}
	}

	private ImageView showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
		ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_view_imageview);
        ViewGroup.LayoutParams layoutParams = emptyImage.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        emptyImage.setLayoutParams(layoutParams);
        emptyImage.setImageResource(R.drawable.my_school_empty);
        emptyView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        return emptyImage;
    }
	
	private void showHomePageInfo(SchoolHomePageInfo homePageInfo) {
		nameText.setText(homePageInfo.name);
		phoneText.setText(homePageInfo.phoneNumber);
		addressText.setText(homePageInfo.address);
		instructionsText.setText(homePageInfo.introductions);

		String imageIdsOrUrls = homePageInfo.imageIdsOrUrls;
		if (!TextUtils.isEmpty(imageIdsOrUrls)) {
			imageUrls.clear();
			String[] idArray = imageIdsOrUrls.split(",");
			for (int i = 0; i < idArray.length; i++) {
				imageUrls.add(idArray[i]);
			}
			adapter.notifyDataSetChanged();
		}
		
		int cover = homePageInfo.cover;
		String video = homePageInfo.video;
		Logger.debug("PreviewSchoolHomePageActivity--homePageInfo.cover="+homePageInfo.cover);
		if (cover > 0) {
			playIcon.setVisibility(View.GONE);
			String url = AppConfig.FILE_URL
					+ "?file_id=" + cover;
			ImageLoader.getInstance().displayImage(url, headerImage,
					displayOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							coverBitmap = loadedImage;
						}
					});
		}else if(!TextUtils.isEmpty(video)){
			Logger.debug("PreviewSchoolHomePageActivity--video="+video);
			if(video.matches("[A-Za-z0-9]*")){
				playIcon.setVisibility(View.VISIBLE);
				sendRequest(new GetVideoInfoTask(video), this);
			}else if(!TextUtils.isEmpty(video) && new File(video).exists()){
				playIcon.setVisibility(View.VISIBLE);
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND); 
				if(bitmap != null ){
					headerImage.setImageBitmap(bitmap);
				} else {
					headerImage.setImageResource(R.drawable.video_loading_fail);
				}
			}else{
				headerImage.setImageResource(R.drawable.video_loading_fail);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.preview_school_home_page_join:
			if(NetworkUtils.isNetworkAvailable(this)){
				if(schoolId > 0){
					showLoading(true);
					sendRequest(new BindSchoolRequest2(String.valueOf(schoolId),
							userInfo.pupilId), this);
				}else{
					showToast("未找到学校信息");
				}	
			}else{
				showToast(getString(R.string.no_network));
			}
			break;
		case R.id.preview_school_home_page_header_image:
			if(homePageInfo != null){
				if(homePageInfo.cover>0){
					Intent intent1 = new Intent(this,LargeImagePreviewActivity.class);
					intent1.putExtra("image_url", String.valueOf(homePageInfo.cover));
					if(homePageInfo.cover > 0){
						intent1.putExtra("fromCuoTiBao", true);
					}else{
						intent1.putExtra("loadLocalImage", true);						
					}
					startActivity(intent1);
				}else if(!TextUtils.isEmpty(homePageInfo.video)){
					if(homePageInfo.video.matches("[A-Za-z0-9]*")){
						playOnlineVideo(homePageInfo.video);
					}else{
						playLocalVideo(homePageInfo.video);						
					}
				}
			}
			break;
		case R.id.btn_common:
			toggleMoreMenu(true);
			break;
		}
	}

	private void toggleMoreMenu(boolean show) {
		if (moreMenuDialog == null) {
			List<MenuItem2> menuNames = new ArrayList<MenuItem2>();
			menuNames.add(new LabeledValue("分享", 0));
			menuNames.add(new LabeledValue("退出学校", 0));
			moreMenuDialog = new BottomSelectDialog(this, menuNames);
			moreMenuDialog
					.setItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch (position) {
							case 0:// 分享
								
								if(homePageInfo == null){
									showToast(getString(R.string.text_no_share_info));
								}else{
									showShareDialog();									
								}
								break;
							case 1:// 退出学校
								showQuitDialog();
								break;
							}
						}
					});
		}
		if (show) {
			moreMenuDialog.show();
		} else {
			moreMenuDialog.dismiss();
		}
	}

	private void showShareDialog() {
		if(coverBitmap == null){
			String url = String.format(AppConfig.FILE_URL_FORMAT,
					homePageInfo.cover);
			ImageLoader.getInstance().displayImage(url, headerImage,
					displayOptions, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							coverBitmap = loadedImage;
						}
					});
		}

		if (coverBitmap == null) {
			showToast(getString(R.string.text_share_no_bitmap_tips));
		} else {
			if (shareDialog == null) {
				shareDialog = new ShareDialog2(this) {
					@Override
					protected List<ShareItem> getShareItems() {
						List<ShareItem> shareChannels = new ArrayList<ShareItem>();
						shareChannels
								.add(ShareChannel.WEIBO);
						shareChannels.add(ShareChannel.WECHAT);
						shareChannels.add(ShareChannel.WECHAT_MOMENTS);
						shareChannels
								.add(ShareChannel.QQ);
						return shareChannels;
					}
				};

				ShareDialog2.ShareParams shareParams = new ShareDialog2.ShareParams();
				shareParams.title = homePageInfo.name;
				shareParams.content = getString(R.string.text_share_schoo_home_page_tips);
				shareParams.bitmap = coverBitmap;

				shareParams.targetUrl = String.format(Locale.getDefault(),
						AppConfig.SERVER + "/resources/school/add.html?schoolId=%d&downloadFlag=%s",
						homePageInfo.schoolId,
						getString(R.string.share_download_flag));
				Logger.debug("PreviewPublicClassActivity--saveShareImg--stu--targetUrl="+ shareParams.targetUrl);
				if (homePageInfo.cover > 0) {
					shareParams.imageUrl = String.format(Locale.getDefault(),
							 AppConfig.FILE_URL_FORMAT,
							homePageInfo.cover);
				}else if(!TextUtils.isEmpty(coverUrl)){
					shareParams.imageUrl = coverUrl;
				}
				shareParams.useImagePath = false;

				shareDialog.setShareParams(shareParams);
			}
			shareDialog.show();
		}
	}

	private void showQuitDialog() {
		new ThemeDialog.Builder(this).setTitle("警告").setMessage("是否退出该学校？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showLoading(false);
						SchoolUnbindRequest unbindRequest = new SchoolUnbindRequest(
								userInfo.pupilId,schoolId);
						sendRequest(unbindRequest, PreviewSchoolHomePageActivity.this);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void playLocalVideo(String videoPath) {
		Intent intent = new Intent(this, MediaPlayActivity.class);
		if (!TextUtils.isEmpty(videoPath)) {
			intent.putExtra("videoPath", videoPath);
			intent.putExtra("isLocalPlay", true);
			startActivity(intent);
		} else {
			Toast.makeText(this, "未推荐视频资源", Toast.LENGTH_SHORT).show();
		}

	}

	private void playOnlineVideo(String videoId) {
		Intent intent = new Intent(this, MediaPlayActivity.class);
		if (!TextUtils.isEmpty(videoId)) {
			intent.putExtra("videoId", videoId);
			startActivity(intent);
		} else {
			Toast.makeText(this, "未推荐视频资源", Toast.LENGTH_SHORT).show();
		}

	}


	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 247:// home page loaded
				showLoading(false);
				if(homePageInfo != null && !TextUtils.isEmpty(homePageInfo.introductions)){
					showHomePageInfo(homePageInfo);	
				}else{
					showEmptyView();
				}
				break;
			case 248:// home page failed
				showEmptyView();
				showLoading(false);
				showToast(getString(R.string.text_get_school_info_fail));
				break;
			case 292:// video info loaded
				if(!TextUtils.isEmpty(coverUrl)){
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisk(true)
							.showImageOnFail(R.drawable.video_loading_fail)
							.build();
					ImageLoader.getInstance().displayImage(coverUrl,
							headerImage, options, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							coverBitmap = loadedImage;
						}
					});
				}else{
					headerImage.setImageResource(R.drawable.video_loading_fail);
				}
				break;
			case 293:// video info failed
			    headerImage.setImageResource(R.drawable.video_loading_fail);
				break;
			case 321:// joined schools loaded
				boolean isJoined = false;
				if(joinedSchools != null && joinedSchools.size()>0){
					for(SchoolInfo item:joinedSchools){
						if(item.schoolId == schoolId){
							isJoined = true;
							break;
						}
					}
					if(!isJoined){
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}else{
					bottomLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 322:// joined schools failed
				break;
			case 358:// bind succeeded
				showLoading(false);
				showToast(getString(R.string.text_bind_school_success));
				bottomLayout.setVisibility(View.GONE);
				finish();
				break;
			case 359:// bind failed
				showLoading(false);
				if (!TextUtils.isEmpty(bindFailMessage)) {
					showToast(bindFailMessage);
				} else {
					showToast(getString(R.string.text_bind_school_fail));
				}
				break;
			case 4481:// unbind succeeded
				showLoading(false);
				showToast(getString(R.string.text_un_bind_school_success));
				
				Intent intent4 = new Intent("join_or_unBind_school");
				intent4.putExtra("isRefreshBanner", true);
				sendBroadcast(intent4);
				
				Intent intent = new Intent();
				intent.putExtra(KEY_RESULT_SCHOOL_ID, schoolId);
				setResult(RESULT_OK, intent);
				
				finish();
				break;
			case 4497:// unbind failed
				showLoading(false);
				if (!TextUtils.isEmpty(unbindFailMessage)) {
					showToast(unbindFailMessage);
				} else {
					showToast(getString(R.string.text_un_bind_school_fail));
				}
				break;
			}
		}
	};

	@Override
	public void onTaskResult(int type, BaseRequest task) {
		switch (type) {
		case 358:
			handler.sendEmptyMessage(358);
			break;
		case 359:
			bindFailMessage = ((BindSchoolRequest2) task).getErrorMessage();
			handler.sendEmptyMessage(359);
			break;
		case 4481:
			handler.sendEmptyMessage(4481);
			break;
		case 4497:
			unbindFailMessage = ((SchoolUnbindRequest) task).getErrorMessage();
			handler.sendEmptyMessage(4497);
			break;
		case 247:
			homePageInfo = ((SchoolHomePageRequest)task).getHomePageInfo();
			Logger.debug("PreviewSchoolHomePageActivity--onUpdate--homePageInfo="+homePageInfo);
			handler.sendEmptyMessage(247);
			break;
		case 248:
			Logger.debug("PreviewSchoolHomePageActivity--onUpdate--EVENT_GET_SCHOOL_HOME_PAGE_FAIL--");
			handler.sendEmptyMessage(248);
			break;
		case 292:
			coverUrl = ((GetVideoInfoTask)task).getCoverImage();
			handler.sendEmptyMessage(292);
			break;
		case 293:
			handler.sendEmptyMessage(293);
			break;
		case 321:
			joinedSchools = ((SchoolInfoResponse)task).getSchools();
			handler.sendEmptyMessage(321);
			break;
		case 322:
			handler.sendEmptyMessage(322);
			break;
		}
	}
}
