/*
 * Fills one list card with a course's title, teacher, subject, publish time and cover, and opens
 * the media player when the card is tapped. bindData writes the shown item into the view's tag,
 * and onClick reads it back from there, so a tap acts on whatever was bound last. The click also
 * needs the full list from setMicroCourses, which goes to the player together with the tapped
 * item's index in that list.
 */
package com.pridevio.view.card;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.common.AppConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.player.MediaPlayActivityForMicroCourse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 微课
 *
 */
public class MicroCourseViewHolder extends BaseViewHolder implements View.OnClickListener {

	/**
	 * Kept so that onClick can start the player activity.
	 */
	private Context context4;
	/** 视频名称 **/
	private TextView titleView;
	/** 老师名称 **/
	private TextView teacherView;
	/** 科目名称 **/
	private TextView subjectView;
	/** 发布时间 **/
	private TextView createTimeView;
	/** 封面图片 **/
	private ImageView coverView;
	
	/**图片展示选项**/
	private DisplayImageOptions imageOptions;
	
	/**
	 * Starts as hour and minute only; useMonthDayFormat swaps in a pattern that also shows month
	 * and day.
	 */
	private SimpleDateFormat timeFormat;
	
	/**
	 * Handed whole to the player on a tap; while it is null, taps do nothing.
	 */
	private List<MicroCourseInfo> microCourses;

	public List<MicroCourseInfo> getMicroCourses() {
		return microCourses;
	}

	public void setMicroCourses(List<MicroCourseInfo> microCourses) {
		this.microCourses = microCourses;
	}

	public MicroCourseViewHolder(View itemView, Context context) {
		super(itemView, context);
		this.context4 = context;
		this.timeFormat = new SimpleDateFormat("HH:mm");
		this.imageOptions = new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.considerExifParams(true)
								.build();
		
		titleView = (TextView) itemView.findViewById(R.id.video_title);
		teacherView = (TextView) itemView.findViewById(R.id.teacher_name);
		subjectView = (TextView) itemView.findViewById(R.id.subject_name);
		createTimeView = (TextView) itemView.findViewById(R.id.create_time);
		coverView = (ImageView) itemView.findViewById(R.id.video_iv);
		
		if (itemView != null)
			itemView.setOnClickListener(this);
	}
	
	/**
	 * Only items bound after this call use the new pattern, so call it before bindData.
	 */
	public void useMonthDayFormat(){
		this.timeFormat = new SimpleDateFormat("MM.dd HH:mm");
	}
	
	@Override
	public void bindData(Object data) {
		// A null item leaves the views and the tag showing what was bound before.
		super.bindData(data);
		if (data != null) {
			MicroCourseInfo info = (MicroCourseInfo) data;
			titleView.setText(info.title);
			teacherView.setText(info.sendUserName);
			subjectView.setText(info.subjectName);
			// createTime is read as epoch milliseconds through the Date(long) constructor.
			createTimeView.setText(timeFormat.format(new Date(info.createTime)));
			
			// A non-empty coverId is fetched from the download URL as a file_id query parameter,
			// with memory and disk caching; otherwise a local subject icon is shown.
			if(!TextUtils.isEmpty(info.coverId)){
				String url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + info.coverId;
				ImageLoader.getInstance().displayImage(url, coverView, imageOptions, null);
			}else{
				loadSubjectIcon(info.subjectName, coverView);
			}
			
			// Read back by onClick, so the tap always refers to the item bound most recently.
			itemView.setTag(R.id.tag_first, info);
		}
	}

	/**
	 * Matches the exact subject name; a null or unknown name falls back to the Chinese icon.
	 */
	private void loadSubjectIcon(String subjectName, ImageView coverView2) {
		if ("语文".equals(subjectName)) {
			coverView2.setImageResource(R.drawable.mic_chinese);
		}else if("数学".equals(subjectName)){
			coverView2.setImageResource(R.drawable.mic_math);
		}else if("英语".equals(subjectName)){
			coverView2.setImageResource(R.drawable.mic_english);
		}else if("物理".equals(subjectName)){
			coverView2.setImageResource(R.drawable.mic_physics);
		}else if("化学".equals(subjectName)){
			coverView2.setImageResource(R.drawable.mic_chemistry);
		}else if("生物".equals(subjectName)){
			coverView2.setImageResource(R.drawable.mic_biologry);
		}else if("政治".equals(subjectName)){
			coverView2.setImageResource(R.drawable.mic_politics);
		}else if("历史".equals(subjectName)){
			coverView2.setImageResource(R.drawable.mic_history);
		}else if("地理".equals(subjectName)){
			coverView2.setImageResource(R.drawable.mic_geography);
		} else {
			coverView2.setImageResource(R.drawable.mic_chinese);
		}
	}

	@Override
	public void onClick(View v) {
		MicroCourseInfo info = (MicroCourseInfo) itemView
				.getTag(R.id.tag_first);
		
		// Both the bound item and the list are needed; if either is missing, the tap is ignored.
		if(info != null && microCourses != null){
			
			Logger.debug("----MicroCourseViewHolder----mInfos="+microCourses);
			
			Intent intent = new Intent(context4, MediaPlayActivityForMicroCourse.class);
			intent.putExtra("course_id", info.courseId);
			intent.putExtra("headUrlId", info.headUrlId);
			// The list is cast to Serializable, so the concrete list passed to setMicroCourses
			// must be serializable.
			intent.putExtra("micro_infos",(Serializable)microCourses);
			// Uses the first entry whose courseId equals the tapped one; if none matches, the
			// index stays 0.
			int curPosition = 0;
			for (int i = 0,length = microCourses.size(); i < length ; i++) {
				MicroCourseInfo item = microCourses.get(i);
				if(item.courseId == info.courseId){
					curPosition = i;
					break;
				}
			}
			
			intent.putExtra("curPosition", curPosition);
			context4.startActivity(intent);
		}
		
	}
}
