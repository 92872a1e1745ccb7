/*
 * Drives a home screen built around a wheel of subject sectors, where each sector index also
 * serves as a drawable level and a text-colour key. initSubjectViews gives each subject button a
 * level and listens to PostWheelView. Turning to a sector relabels the subject according to the
 * user's grade, recolours the text and moves the centre, root and title backgrounds to that level.
 * Selecting a sector notifies an optional WheelSelectionListener and, for a logged-in user, asks
 * MainActivity to switch subject, or resets the backgrounds on a quick repeat selection. A photo
 * dialog sends camera or gallery results on to CropActivity. The host activity must be a
 * MainActivity, because it is cast without a check.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.CropActivity;
import com.pridevio.activity.MainActivity;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.AnalyticsEvents;
import com.pridevio.utils.SubjectUtils;
import com.pridevio.view.PostWheelView;
import com.pridevio.view.ThemeDialog;

import java.io.File;

@Deprecated
public class HomePageFragment extends BaseFragment {

	private View rootView;
    private Activity activity;
	private PostWheelView postWheel;
	private ImageButton centerCycleBg;
	private LinearLayout subjectContainer;
	private boolean autoRotate = true;
	
	/**
	 * Optional and may be null; onSectorSelected notifies it before the login check, so it fires
	 * even with no user.
	 */
	private WheelSelectionListener wheelListener;
	
	private UserInfo userInfo;//当前登录用户信息
	
	private static final int REQUEST_SPARE = 1;
	/**
	 * The gallery request uses the literal 39 in both showPhotoDialog and onActivityResult, so it
	 * must stay different from this code.
	 */
	private static final int REQUEST_CAMERA = 1;
	
	/**
	 * 点击转盘时间。如果在2秒内重复点击两次，将重置转盘和背景
	 */
	private long lastWheelClickTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root layout must have a background drawable, because its level is set later through
		// getBackground().
		rootView = inflater.inflate(R.layout.home_page_fragment, null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = this.getActivity();
		this.userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(activity);
		initSubjectViews();
	}

	/**
	 * Level 12 is the default home state that initSubjectViews also starts in. This method runs
	 * when the fragment is shown again and on a quick repeat selection of a sector.
	 */
	public void refreshBackground(){
		postWheel.resetWheel();
		centerCycleBg.getBackground().setLevel(12);
		rootView.getBackground().setLevel(12);
		((MainActivity)activity).setTitleBackground(12);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refreshes each time the fragment becomes visible, so a sector colour left from before is
		// cleared.
		if(!isHidden()){
			refreshBackground();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Item 0 starts the camera with REQUEST_CAMERA; item 1 opens an image picker with request code
	 * 39. The dialog is dismissed before either intent starts.
	 */
	private void showPhotoDialog(){
		new ThemeDialog.ThemeDialogBuilder(activity)
		.setMessage("拍摄题干")
		.setItems(R.array.choose_pictures, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which){
					case 0://拍照
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File out = new File(Event.PATH_ROOT_DIR, "temp.jpg");
						// With EXTRA_OUTPUT the camera writes the photo into temp.jpg, so
						// onActivityResult passes that file name to CropActivity and does not read
						// the returned data.
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
	                    startActivityForResult(cameraIntent, REQUEST_CAMERA);                        
						break;
					case 1://从相册中选择
						Intent getImageByalbum = new Intent(Intent.ACTION_GET_CONTENT);
	                    getImageByalbum.setType("image/*");
	                    startActivityForResult(getImageByalbum, 39);
						break;
				}
			}
		})
		.show();
	}
	
	private void playPulseAnimation(View view){
		// Over 1500 ms the view shrinks to 0.85 scale at the midpoint and returns to 1.0, while
		// alpha starts at 1.15 and ends at 1.0.
		ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("alpha", new float[] { 1.15f, 1.0f, 1.0f }), PropertyValuesHolder.ofFloat("scaleX", new float[] { 1.0f, 0.85f, 1.0f }), PropertyValuesHolder.ofFloat("scaleY", new float[] { 1.0f, 0.85f, 1.0f })).setDuration(1500l).start();
	}

	private void initSubjectViews() {
		// level counts from 3, so p12h through p8h get image levels 3 to 11, and p9h to p11h get 0
		// to 2 directly. Each button's image level equals its background level; for example, p5h
		// is the sixth increment and gets 8 for both.
		int level = 3;//级别
		ImageButton p12h = (ImageButton) rootView.findViewById(R.id.p12h);
		p12h.setImageLevel(level++);
		p12h.getBackground().setLevel(3);
		
		ImageButton p1h = (ImageButton) rootView.findViewById(R.id.p1h);
		p1h.setImageLevel(level++);
		p1h.getBackground().setLevel(4);
		
		ImageButton p2h = (ImageButton) rootView.findViewById(R.id.p2h);
		p2h.setImageLevel(level++);
		p2h.getBackground().setLevel(5);
		
		ImageButton p3h = (ImageButton) rootView.findViewById(R.id.p3h);
		p3h.setImageLevel(level++);
		p3h.getBackground().setLevel(6);
		
		ImageButton p4h = (ImageButton) rootView.findViewById(R.id.p4h);
		p4h.setImageLevel(level++);
		p4h.getBackground().setLevel(7);
		
		ImageButton p5h = (ImageButton) rootView.findViewById(R.id.p5h);
		p5h.setImageLevel(level++);
		p5h.getBackground().setLevel(8);
		
		ImageButton p6h = (ImageButton) rootView.findViewById(R.id.p6h);
		p6h.setImageLevel(level++);
		p6h.getBackground().setLevel(9);
		
		ImageButton p7h = (ImageButton) rootView.findViewById(R.id.p7h);
		p7h.setImageLevel(level++);
		p7h.getBackground().setLevel(10);
		
		ImageButton p8h = (ImageButton) rootView.findViewById(R.id.p8h);
		p8h.setImageLevel(level++);
		p8h.getBackground().setLevel(11);
		
		ImageButton p9h = (ImageButton) rootView.findViewById(R.id.p9h);
		p9h.setImageLevel(0);
		p9h.getBackground().setLevel(0);
		
		ImageButton p10h = (ImageButton) rootView.findViewById(R.id.p10h);
		p10h.setImageLevel(1);
		p10h.getBackground().setLevel(1);
		
		ImageButton p11h = (ImageButton) rootView.findViewById(R.id.p11h);
		p11h.setImageLevel(2);
		p11h.getBackground().setLevel(2);
		
		final TextView subjectTypeView = (TextView) rootView.findViewById(R.id.subjectType);
		final TextView subjectTypeEnglishView = (TextView) rootView.findViewById(R.id.subjectType_english);
		centerCycleBg = (ImageButton) rootView.findViewById(R.id.center_cycle_bg);
		postWheel = (PostWheelView) rootView.findViewById(R.id.postWheel);
		subjectContainer = (LinearLayout) rootView.findViewById(R.id.subjectType_container);
		
		postWheel.setSectorListener(new PostWheelView.SectorListener() {
			
			@Override
			public void onSectorChanged(int which) {
				//更新显示的科目
				if(userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("托福")){
					subjectTypeView.setText(SubjectUtils.getToeflSubjectName(getActivity(), which));
					subjectTypeEnglishView.setText(SubjectUtils.getToeflSubjectEnglishName(getActivity(), which));
				}else if(userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("雅思")){
					subjectTypeView.setText(SubjectUtils.getIeltsSubjectName(getActivity(), which));
					subjectTypeEnglishView.setText(SubjectUtils.getIeltsSubjectEnglishName(getActivity(), which));
				}else{
					subjectTypeView.setText(SubjectUtils.getSubjectName(getActivity(), which));
					subjectTypeEnglishView.setText(SubjectUtils.getSubjectEnglishName(getActivity(), which));
				}
				//改变字体颜色
				applyTextColor(subjectTypeView, which);
				applyTextColor(subjectTypeEnglishView, which);
				//设置中央背景
				centerCycleBg.getBackground().setLevel(which);
                //设置总背景
				rootView.getBackground().setLevel(which);
				//设置标题背景
				((MainActivity)activity).setTitleBackground(which);
				//事件统计：转盘转动次数
				AnalyticsEvents.onEvent(activity, "count_click_revolution_number");
			}
			
			@Override
			public void onSectorSelected(int which) {
				if (wheelListener != null) {
					wheelListener.onSelected(activity, which);
				}
				//更新显示的科目
				if(userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("托福")){
					subjectTypeView.setText(SubjectUtils.getToeflSubjectName(getActivity(), which));
				}else if(userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("雅思")){
					subjectTypeView.setText(SubjectUtils.getIeltsSubjectName(getActivity(), which));
				}else{
					subjectTypeView.setText(SubjectUtils.getSubjectName(getActivity(), which));
				}
				
				if(userInfo == null){
					((MainActivity)activity).showLoginPrompt();
				}
				else{
					// Example: a selection at 10000 ms switches subject and records 10000. Another
					// at 11500 ms is not more than 2000 ms later, so it resets instead.
					// lastWheelClickTime stays 10000, so a third at 12500 ms switches again.
					if(lastWheelClickTime == 0 || System.currentTimeMillis() - lastWheelClickTime > 2 * 1000){//第一次点或者距上次点击超过2秒钟					
						String topic;
						if(userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("托福")){
							topic = SubjectUtils.getToeflSubjectKey(getActivity(), which);
						}else if(userInfo != null && !TextUtils.isEmpty(userInfo.grade) && userInfo.grade.equals("雅思")){
							topic = SubjectUtils.getIeltsSubjectKey(getActivity(), which);
						}else{
							topic = SubjectUtils.getSubjectKey(getActivity(), which);
						}
						((MainActivity)activity).switchSubject(topic);

						// Recorded only after a switch; the reset branch leaves the timestamp
						// unchanged.
						lastWheelClickTime = System.currentTimeMillis();
					}
					else{
						refreshBackground();
					}
				}
			}
		});
		
		// One past the highest level (11) given to the subject buttons, and the same level that
		// refreshBackground restores.
		int firstLevel = 12;
		//默认切换到主界面
		centerCycleBg.getBackground().setLevel(firstLevel);
		//设置根背景
		rootView.getBackground().setLevel(firstLevel);
		//设置标题背景
		((MainActivity)activity).setTitleBackground(firstLevel);
	}

	/**
	 * White for sectors 1, 2, 4, 5, 6 and 10; black for 0, 3, 7, 8, 9 and 11, and through default
	 * for any other value such as 12.
	 */
	protected void applyTextColor(TextView textView, int which) {
		switch (which) {
		default:
			textView.setTextColor(Color.BLACK);
			break;
		case 6:
		case 5:
		case 4:
		case 2:
		case 1:
		case 10:
			textView.setTextColor(Color.WHITE);
			break;
		case 0:
		case 3:
		case 7:
		case 11:
		case 8:
		case 9:
			textView.setTextColor(Color.BLACK);
			break;
		}
	}

	private Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			//nothing here
		}
	};
	
	public void setAutoRotate(boolean rotate) {
		autoRotate = rotate;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled capture or pick does nothing.
        if (resultCode == Activity.RESULT_OK && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The "action" extra tells CropActivity whether the image came from the camera
                // file or from a picked URI.
                Intent intent = new Intent(activity, CropActivity.class);
                intent.putExtra("original_fileName", "temp.jpg");
                intent.putExtra("croped_filename", "temp_croped.jpg");
                intent.putExtra("action", "capture");
                startActivity(intent);
            } else if (requestCode == 39 && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Intent intent = new Intent(activity, CropActivity.class);
                    intent.putExtra("original_fileName", "temp.jpg");
                    intent.putExtra("croped_filename", "temp_croped.jpg");
                    intent.putExtra("action", "pick");
                    // The picked content URI travels as the intent data, while temp.jpg and
                    // temp_croped.jpg are passed as the working file names.
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
	}

	/* Use setWheelListener on WheelSelectionListener to capture the events from user */
	public void setWheelListener(WheelSelectionListener listener) {
		// Replaces any earlier listener; passing null stops notifications, since onSectorSelected
		// checks for null.
		wheelListener = listener;
	}
	
	/**
	 * Called with the host activity and the selected sector index, before the fragment's own
	 * handling of the selection.
	 */
	public interface WheelSelectionListener {
		public void onSelected(Activity activity, int which);
	}

}
