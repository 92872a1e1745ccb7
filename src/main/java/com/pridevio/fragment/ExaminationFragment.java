/*
 * Presents an exam menu with three entry icons that each open an exam screen chosen by the
 * logged-in user's type. The fragment must first build its view in onCreateView, because
 * onActivityCreated looks up child views under rootView. onActivityCreated then reads the session
 * user, copies the bundled "justfortest.xml" asset into Event.PATH_EXAM_DIR, sets the two label
 * texts and wires the icon clicks. Each click shows a login prompt when there is no user;
 * otherwise it starts one of six activities from targetActivities.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevio.cuotibenexam.ui.InviteExamActivity;
import com.telbevio.cuotibenexam.ui.InviteExamActivityForParent;
import com.telbevio.cuotibenexam.ui.SelfExamActivityForIntent;
import com.telbevio.cuotibenexam.ui.SelfExamActivityForParent;
import com.telbevio.cuotibenexam.ui.ShouldExamActivity;
import com.telbevio.cuotibenexam.ui.ShouldExamActivityForParent;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.MainActivity;
import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.view.ExamWheelFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExaminationFragment extends BaseFragment {

	private View rootView;
	private Activity activity;
	/**
	 * Assigned only in onActivityCreated; null means no one is logged in, and each click handler
	 * checks it.
	 */
	private UserInfo userInfo;
	
	private RelativeLayout headerLayout;
	private ExamWheelFrameLayout wheelLayout;
	private View placeholderView = null;
	
	private TextView parentExamText;	//爸爸发起的邀约考试
	private TextView childExamText;		//孩子发起的邀约考试
	
	private static final float RATIO_LARGE = 2.0f;
	private static final float RATIO_SMALL = 1.7f;
	
	/**
	 * Position matters: entryIcons[i] holds the view for entryIds[i], and bindEntryClicks attaches
	 * a distinct handler to each index.
	 */
	private static final int[] entryIds = {R.id.p2h, R.id.p4h, R.id.p8h};
	private ImageView[] entryIcons = new ImageView[entryIds.length];
	/**
	 * Indices 0 to 2 serve userType 1 and indices 3 to 5 serve everyone else; icon i opens index i
	 * or i + 3. For example, a tap on icon 1 (R.id.p4h) by a user whose userType is 2 starts index
	 * 4, SelfExamActivityForParent.
	 */
	private Class[] targetActivities = {
			InviteExamActivity.class,
			SelfExamActivityForIntent.class,
			ShouldExamActivity.class,
			InviteExamActivityForParent.class,
			SelfExamActivityForParent.class,
			ShouldExamActivityForParent.class
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false, so the container only supplies layout parameters and the
		// framework adds the view itself.
		rootView = inflater.inflate(
				R.layout.exam_layout, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		
		// Needs activity to be assigned on the line above, since the session lookup is passed the
		// host activity.
		this.userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(activity);
		
		// Runs on every onActivityCreated. An IOException is printed and swallowed, so the labels
		// and clicks are still set up.
		copyAssetToSdcard();
		
		parentExamText = (TextView) rootView.findViewById(R.id.fromParentExam);
		childExamText = (TextView) rootView.findViewById(R.id.fromShouldExam);
		parentExamText.setText("爸爸发起的邀约考试");
		childExamText.setText("孩子发起的邀约考试");
				
		bindEntryClicks();
	}
	
	private void copyAssetToSdcard() {
		InputStream is = null;
		try {
			AssetManager am = activity.getAssets();
			is = am.open("justfortest.xml");
			
			File file = new File(Event.PATH_EXAM_DIR + "justfortest.xml");
			// mkdirs does nothing when the directory already exists, and createNewFile returns
			// false for an existing file; the stream below then truncates and rewrites it.
			file.getParentFile().mkdirs(); // a new user's exam directory (InviteExamActivity makes it too)
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			
			byte[] buf = new byte[1024];
			int len;
			
			// read returns -1 at end of stream, which ends the loop; only the len bytes actually
			// read are written.
			while((len = is.read(buf)) > 0){
				fos.write(buf, 0, len);
			}
			
			fos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void bindEntryClicks() {

		for (int i = 0; i < entryIds.length; i++) {
			entryIcons[i] = (ImageView) rootView.findViewById(entryIds[i]);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) entryIcons[i].getLayoutParams();
		}
		
		entryIcons[0].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null user needs a login first; the cast requires the host activity to be a
				// MainActivity.
				if(userInfo == null){
					((MainActivity)activity).showLoginPrompt();
				}
				else{
					Intent intent = new Intent();
					// Only userType 1 gets the child screen; any other value, such as 0 or 2,
					// takes the parent branch.
					if(userInfo.userType == 1){//如果当前是孩子登陆
						intent.setClass(activity, targetActivities[0]);
					}
					else{//如果当前是父母登陆
						intent.setClass(activity, targetActivities[3]);
					}
					activity.startActivity(intent);
				}
			}
		});
		
		entryIcons[1].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userInfo == null){
					((MainActivity)activity).showLoginPrompt();
				}
				else{
					Intent intent = new Intent();
					if(userInfo.userType == 1){//如果当前是孩子登陆
						intent.setClass(activity, targetActivities[1]);
					}
					else{
						intent.setClass(activity, targetActivities[4]);
					}
					activity.startActivity(intent);
				}
			}
		});
		
		entryIcons[2].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userInfo == null){
					((MainActivity)activity).showLoginPrompt();
				}
				else{
					Intent intent = new Intent();
					if(userInfo.userType == 1){//如果当前是孩子登陆
						intent.setClass(activity, targetActivities[2]);
					}
					else{
						intent.setClass(activity, targetActivities[5]);
					}
					activity.startActivity(intent);
				}
			}
		});
	}
	
}
