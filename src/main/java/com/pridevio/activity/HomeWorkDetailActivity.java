/*
 * Shows one homework's details passed in by the launching Intent, fetches the pupil's correction
 * records for it, and routes to preview, correction or answering screens. start() packs the
 * dataType and HomeworkData extras, and initData reads them back, fills the text views, then calls
 * loadCorrectInfos, whose success callback stores the list in correctInfos. onClick reads
 * correctInfos and dataType, so the main button acts only once the fetch has delivered a non-empty
 * list. dataType 1 relabels that button and opens the correction detail; dataType 2 opens
 * answering and closes this screen.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pridevio.api.ApiClient;
import com.pridevio.common.HomeworkCorrectInfo;
import com.pridevio.common.HomeworkData;
import com.pridevio.common.ResultListInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeWorkDetailActivity extends BaseNewActivity implements
		View.OnClickListener {

	/**
	 * Read from the intent with a default of 0; with 0, the main button does nothing past its
	 * empty-list check.
	 */
	private int dataType;
	
	@BindView(R.id.tv_hw_subject)
	TextView tvSubject;
	
	@BindView(R.id.tv_hw_title)
	TextView tvHwTitle;
	
	@BindView(R.id.tv_teacher_name)
	TextView tvTeacherName;
	
	@BindView(R.id.tv_hw_time)
	TextView tvHwTime;
	
	@BindView(R.id.tv_complete_work_date)
	TextView tvCompleteDate;
	
	@BindView(R.id.tv_hw_info)
	TextView tvHwInfo;
	
	@BindView(R.id.toolbar_title)
	TextView tvTitle;
	
	@BindView(R.id.tv_look_home_work)
	Button btnStartOrLookHw;
	
	private HomeworkData homeworkData;
	
	/**
	 * Set only when a fetch returns flag 0; stays null before that or after a failed fetch.
	 */
	private List<HomeworkCorrectInfo> correctInfos;
	
	private UserInfo user;
	

	/**
	 * The extra keys here must match those read in initData, since HomeworkData comes back through
	 * getSerializableExtra.
	 */
	public static void start(Context context, int dataType, HomeworkData homeworkData) {
		Intent intent = new Intent(context, HomeWorkDetailActivity.class);
		intent.putExtra("dataType", dataType);
		intent.putExtra("homeworkData", homeworkData);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_work_detail;
	}

	@Override
	protected void initViews() {
		tvTitle.setText("作业详情");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeWorkDetailActivity.this.finish();
			}
		});
	}

	@Override
	protected void initData() {
		user = app.getSessionManager().getUserInfo(this);
		
		Intent intent = getIntent();
		if(intent != null) {
			dataType = intent.getIntExtra("dataType", 0);
			if(dataType == 1) {
				btnStartOrLookHw.setText("查看作业");
			}
			homeworkData = (HomeworkData) intent.getSerializableExtra("homeworkData");
		}
		// createTime and closingDate are taken as epoch milliseconds through new Date(long).
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		if(homeworkData != null) {
			tvSubject.setText(homeworkData.homeworkInfo.getSubjectName());
			tvHwTitle.setText(homeworkData.homeworkInfo.getHomeWorkName());
			tvTeacherName.setText(homeworkData.teacherName);
			tvHwTime.setText(sdf.format(new Date(homeworkData.homeworkInfo.getCreateTime())));
			tvCompleteDate.setText(sdf.format(new Date(homeworkData.homeworkInfo.getClosingDate())));
			tvHwInfo.setText(homeworkData.homeworkInfo.getHomeWorkDes());
		}
		// Started after the views are filled, so the details show while the list loads.
		loadCorrectInfos();
	}

	private void loadCorrectInfos() {
		// Both the error and completion callbacks clear the indicator, so either way the stream
		// ends hides it.
		showLoading(true);
		ApiClient.getInstance().getCorrectInfos(user.pupilId, homeworkData.homeworkInfo.getId())
				.subscribe(new Consumer<ResultListInfo<HomeworkCorrectInfo>>() {
					@Override
					public void accept(@NonNull ResultListInfo<HomeworkCorrectInfo> result) throws Exception {
						// Flag 0 means success; any other flag shows the server message, or
						// fallback text when that message is empty.
						if(result.getFlag() == 0) {
							correctInfos = result.getData();
						} else {
							String msg = TextUtils.isEmpty(result.getMsg()) ? "获取错题失败" : result.getMsg();
							HomeWorkDetailActivity.this.showToast(msg);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {
						Logger.log("-------------error = " + throwable.getMessage());
						showLoading(false);
					}
				}, new Action() {
					@Override
					public void run() throws Exception {
						showLoading(false);
					}
				});
	}

	@Override
	@OnClick({R.id.btn_hw_preview, R.id.tv_look_home_work})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hw_preview:
			// Passes whatever correctInfos holds, which is null if the fetch has not succeeded;
			// this screen then closes.
			HomeWorkPreviewActivity.start(HomeWorkDetailActivity.this, dataType, 
					homeworkData.homeworkInfo.getId(), (ArrayList<HomeworkCorrectInfo>) correctInfos);
			finish();
			break;
		case R.id.tv_look_home_work:
			// Null and empty are treated alike: a toast is shown and the screen stays.
			if(correctInfos == null || correctInfos.isEmpty()) {
				showToast("暂无错题");
				break;
			}
			// Mode 1 keeps this screen on the back stack, while mode 2 finishes it after opening
			// the answer screen.
			if(dataType == 1) {
	    		CorrectHwDetailActivity.start(HomeWorkDetailActivity.this, 
	    				homeworkData, (ArrayList<HomeworkCorrectInfo>) correctInfos);
	    	} else if(dataType == 2) {
	    		StartAnswerActivity.start(HomeWorkDetailActivity.this, 
	    				homeworkData.homeworkInfo.getId(), (ArrayList<HomeworkCorrectInfo>) correctInfos);
	    		finish();
	    	}
			break;
		default:
			break;
		}
	}

}
