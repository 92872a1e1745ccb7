package com.pridevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevio.activity.AnswerDetailActivityNew;
import com.pridevio.activity.QuestionTopicActivity;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.MicroCourseInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.player.MediaPlayActivityForMicroCourse;
import com.pridevio.utils.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 问题详情的留言列表: 提问和追问, 各带文字、语音、答疑微课; 最后一条解答完毕后可以投诉、追问.
 */
public class AnswerMessageAdapter extends RecyclerView.Adapter<AnswerMessageAdapter.MessageViewHolder> {

    public interface OnVoiceClickListener {
        void onVoiceClick(TextView tv, int messageFileId);
    }

    public interface OnComplaintClickListener {
        /**
         * @param questionId 被投诉的问题
         * @param complaint  已提交的投诉, 还没投诉时为空
         */
        void onComplaintClick(int questionId, String complaint);
    }

    private Context context;
    private List<CreateTopicInfo> topics;
    private LayoutInflater inflater;
    private OnVoiceClickListener voiceClickListener;
    private OnComplaintClickListener complaintClickListener;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

    public AnswerMessageAdapter(Context context, List<CreateTopicInfo> topics) {
        this.context = context;
        this.topics = topics;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<CreateTopicInfo> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    public void setOnVoiceClickListener(OnVoiceClickListener listener) {
        this.voiceClickListener = listener;
    }

    public void setOnComplaintClickListener(OnComplaintClickListener listener) {
        this.complaintClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(inflater.inflate(R.layout.item_answer_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        final CreateTopicInfo info = topics.get(position);

        String time = info.mCreateTime > 0 ? dateFormat.format(new Date(info.mCreateTime)) : "";
        holder.tvTitle.setText((position == 0 ? "提问  " : "追问  ") + time);

        if (!TextUtils.isEmpty(info.message)) {
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.tvMessage.setText(info.message);
        } else {
            holder.tvMessage.setVisibility(View.GONE);
        }

        // 语音留言: 下载完成后才显示
        String voicePath = Event.VOICE_CACHE_DIR + info.messageFileId + ".amr";
        File voiceFile = new File(voicePath);
        if (info.messageFileId > 0 && voiceFile.exists() && voiceFile.length() > 0) {
            holder.tvVoiceTime.setVisibility(View.VISIBLE);
            holder.tvVoiceTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.explain_start, 0, 0, 0);
            String duration = CommonUtils.formatDuration(CommonUtils.getVideoDurationSeconds(voicePath) * 1000);
            holder.tvVoiceTime.setText(String.format(context.getString(R.string.text_record_time), duration));
            holder.tvVoiceTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (voiceClickListener != null) {
                        voiceClickListener.onVoiceClick(holder.tvVoiceTime, info.messageFileId);
                    }
                }
            });
        } else {
            holder.tvVoiceTime.setVisibility(View.GONE);
        }

        // 答疑微课
        final MicroCourseInfo course = info.microCourseInfo;
        if (course != null && !TextUtils.isEmpty(course.videoIds)) {
            holder.btnLookMic.setVisibility(View.VISIBLE);
            holder.btnLookMic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaPlayActivityForMicroCourse.start(context, info, course.courseId, Arrays.asList(course), false);
                }
            });
        } else {
            holder.btnLookMic.setVisibility(View.GONE);
        }

        // 投诉: 当前的问题解答完毕后
        if (position == getItemCount() - 1 && info.answeredTime > 0) {
            holder.complaintContainer.setVisibility(View.VISIBLE);
            holder.tvComplaint.setText(TextUtils.isEmpty(info.complaint)
                    ? "投诉" : context.getString(R.string.tip_complaint_success));
            holder.complaintContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (complaintClickListener != null) {
                        complaintClickListener.onComplaintClick(info.questionId, info.complaint);
                    }
                }
            });
            holder.btnAskAgain.setVisibility(View.VISIBLE);
            holder.btnAskAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionTopicActivity.startForResult((Activity) context, info, true,
                            AnswerDetailActivityNew.REQUEST_REFRESH_TOPIC);
                }
            });
        } else {
            holder.complaintContainer.setVisibility(View.GONE);
            holder.btnAskAgain.setVisibility(View.GONE);
        }
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvMessage;
        TextView tvVoiceTime;
        View btnLookMic;
        View complaintContainer;
        TextView tvComplaint;
        View btnAskAgain;

        MessageViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_message_title);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_answer_message);
            tvVoiceTime = (TextView) itemView.findViewById(R.id.tv_voice_time);
            btnLookMic = itemView.findViewById(R.id.btn_look_mic);
            complaintContainer = itemView.findViewById(R.id.rl_complaint_container);
            tvComplaint = (TextView) itemView.findViewById(R.id.tv_complaint);
            btnAskAgain = itemView.findViewById(R.id.btn_ask_again);
        }
    }
}
