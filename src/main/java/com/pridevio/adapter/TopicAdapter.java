package com.pridevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.AudioPlayer;
import com.pridevio.utils.BitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题卡片: one page view per topic for TopicViewActivity, with the topic (tag R.id.tag_first) and its
 * ViewHolder (tag R.id.tag_second); tapping the voice note plays it from the BitmapCache's folder.
 */
public class TopicAdapter {

	/** 语音按钮在最长录音 (60秒) 时的宽度为屏幕宽度 */
	private static final int MAX_VOICE_SECONDS = 60;

	private static final int[] STAR_IDS = { R.id.importance_star1, R.id.importance_star2, R.id.importance_star3,
			R.id.importance_star4, R.id.importance_star5 };

	private static final int[] EDIT_INDICATOR_IDS = { R.id.iv_text_answer_edit, R.id.iv_topic_type_edit,
			R.id.iv_knowledge_point_edit, R.id.iv_fault_anilysis_edit, R.id.iv_topic_tag_edit,
			R.id.iv_importance_edit, R.id.iv_error_num_edit };

	private static final int[] EDITABLE_ITEM_IDS = { R.id.text_answer_container, R.id.topic_type_container,
			R.id.knowledge_point_container, R.id.fault_anilysis_container, R.id.topic_tag_container,
			R.id.importance_container, R.id.error_num_container };

	private Context context;

	private LayoutInflater inflater;

	private BitmapCache bitmapCache;

	private List<CreateTopicInfo> topics = new ArrayList<CreateTopicInfo>();

	private AudioPlayer player = new AudioPlayer();

	private boolean recording;

	public TopicAdapter(Context context, BitmapCache bitmapCache) {
		this.context = context;
		this.bitmapCache = bitmapCache;
		inflater = LayoutInflater.from(context);
	}

	public void setTopics(List<CreateTopicInfo> topics) {
		this.topics = topics;
	}

	/**
	 * 录音时不播放语音
	 */
	public void setRecording(boolean recording) {
		this.recording = recording;
		if (recording) {
			player.stop();
		}
	}

	public View getPageView(int position) {
		CreateTopicInfo info = topics.get(position);
		View view = inflater.inflate(R.layout.topic_page_item, null);
		ViewHolder holder = new ViewHolder();
		holder.topicImage = (ImageView) view.findViewById(R.id.topic_view);
		holder.answerImage = (ImageView) view.findViewById(R.id.picture_answer_content);
		holder.editButton = view.findViewById(R.id.send_edit);
		holder.deleteButton = view.findViewById(R.id.send_delete);
		holder.updateAnswerButton = view.findViewById(R.id.update_answer);
		holder.errorRadioGroup = (RadioGroup) view.findViewById(R.id.error_radio_group);
		holder.voiceButton = (TextView) view.findViewById(R.id.tv_voice_content);
		holder.voiceTimeText = (TextView) view.findViewById(R.id.tv_time);
		holder.summaryEdit = (EditText) view.findViewById(R.id.et_summary);
		holder.textAnswerView = (TextView) view.findViewById(R.id.text_answer_content);
		holder.topicTypeView = (TextView) view.findViewById(R.id.topic_type_content);
		holder.knowledgePointView = (TextView) view.findViewById(R.id.knowledge_point_content);
		holder.faultAnalysisView = (TextView) view.findViewById(R.id.fault_anilysis_content);
		holder.topicTagView = (TextView) view.findViewById(R.id.topic_tag_content);
		holder.errorNumView = (TextView) view.findViewById(R.id.error_num_content);
		holder.importanceStars = new CompoundButton[STAR_IDS.length];
		for (int i = 0; i < STAR_IDS.length; i++) {
			holder.importanceStars[i] = (CompoundButton) view.findViewById(STAR_IDS[i]);
		}
		holder.editIndicators = new View[EDIT_INDICATOR_IDS.length];
		for (int i = 0; i < EDIT_INDICATOR_IDS.length; i++) {
			holder.editIndicators[i] = view.findViewById(EDIT_INDICATOR_IDS[i]);
			holder.editIndicators[i].setVisibility(View.INVISIBLE);
		}
		holder.editableItems = new View[EDITABLE_ITEM_IDS.length];
		for (int i = 0; i < EDITABLE_ITEM_IDS.length; i++) {
			holder.editableItems[i] = view.findViewById(EDITABLE_ITEM_IDS[i]);
		}

		holder.textAnswerView.setText(emptyIfNull(info.mTextAnswer));
		holder.topicTypeView.setText(emptyIfNull(info.mTopicType));
		holder.knowledgePointView.setText(emptyIfNull(info.mKnowledgePoint));
		holder.faultAnalysisView.setText(emptyIfNull(info.mFaultAnilysis));
		holder.topicTagView.setText(emptyIfNull(info.topicTag));
		holder.errorNumView.setText(String.format(context.getString(R.string.topic_error_num), info.mErrorNum));
		holder.summaryEdit.setText(emptyIfNull(info.mSummarize));
		holder.summaryEdit.setEnabled(false);
		holder.answerImage.setVisibility(TextUtils.isEmpty(info.mAnswerUrlKey) ? View.GONE : View.VISIBLE);
		showImportance(holder, info.mImportance);
		showVoice(holder, info);

		view.setTag(R.id.tag_first, info);
		view.setTag(R.id.tag_second, holder);
		return view;
	}

	private void showImportance(ViewHolder holder, String importance) {
		String[] names = context.getResources().getStringArray(R.array.topic_importances);
		int[] values = context.getResources().getIntArray(R.array.topic_importances_value);
		int stars = 0;
		for (int i = 0; i < names.length && i < values.length; i++) {
			if (names[i].equals(importance)) {
				stars = values[i];
			}
		}
		for (int i = 0; i < holder.importanceStars.length; i++) {
			holder.importanceStars[i].setChecked(stars >= i + 1);
			holder.importanceStars[i].setClickable(false);
		}
	}

	private void showVoice(ViewHolder holder, final CreateTopicInfo info) {
		if (TextUtils.isEmpty(info.mVoiceMsgTime) || TextUtils.isEmpty(info.mVoiceMsgUrl)) {
			holder.voiceButton.setVisibility(View.GONE);
			holder.voiceTimeText.setVisibility(View.GONE);
			return;
		}
		int seconds = Integer.parseInt(info.mVoiceMsgTime);
		holder.voiceButton.setWidth(ClientApplication.getScreenWidth() * seconds / MAX_VOICE_SECONDS);
		holder.voiceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yuyin3, 0, 0, 0);
		holder.voiceTimeText.setText(info.mVoiceMsgTime + "\"");
		holder.voiceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.stop();
				} else if (!recording) {
					player.play(bitmapCache.getCacheDir() + info.mVoiceMsgUrl, null);
				}
			}
		});
	}

	/**
	 * 释放语音播放器
	 */
	public void release() {
		player.stop();
	}

	private static String emptyIfNull(String text) {
		return text == null ? "" : text;
	}

	public static class ViewHolder {
		public ImageView topicImage;
		public ImageView answerImage;
		public View editButton;
		public View deleteButton;
		public View updateAnswerButton;
		public RadioGroup errorRadioGroup;
		public boolean isEditing;
		public TextView voiceButton;
		public TextView voiceTimeText;
		public EditText summaryEdit;
		public TextView textAnswerView;
		public TextView knowledgePointView;
		public TextView topicTypeView;
		public TextView faultAnalysisView;
		public TextView topicTagView;
		public TextView errorNumView;
		public CompoundButton[] importanceStars;
		public View[] editIndicators;
		public View[] editableItems;
	}
}
