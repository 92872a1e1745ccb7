/*
 * Shows a scrollable review of exam answers, one row per answer, with the question images, the
 * student's chosen letter or photo answer, and the correct answer. Rows come from one of three
 * sources: answers passed in the launching Intent, answers loaded by the session manager through
 * answerListener, or a fetch-task result whose JSON array is parsed. Every list update is posted
 * to handler4, so adapter changes run on the thread that created it. topicInfos is read by
 * position alongside the adapter's items, so it must hold an entry for each row before a row is
 * drawn.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevio.cuotibenexam.util.ExamAnswerFetchTask;
import com.telbevio.cuotibenexam.util.ExamAnswerInfo;
import com.telbevio.cuotibenexam.util.ExamQuestionInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.AnswerListCallback;
import com.pridevio.common.AppConfig;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.utils.BitmapCache;
import com.pridevio.utils.CommonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only review screen: both header buttons only finish the activity, and the list rows have no
 * click handling, so the screen never changes answers.
 */
public class AllExamReViewActivity extends BaseActivity {
	
    // 答案加载完毕
    private static final int MSG_ANSWERS_READY = 0;
    // 解析并显示加载的答案
    private static final int MSG_PARSE_AND_SHOW = 4;
    //显示保存过的记录
    private static final int MSG_SHOW_SAVED = 5;
    // 答案为空
    private static final int MSG_EMPTY = 6;
    // 加载题目图片成功
    private String pendingImageKey;
    /**
     * Set together with pendingImageKey by loadImage's worker thread and read by handler4 case 1;
     * a second download that finishes before the first message is handled overwrites the pair, so
     * only the latest image is shown.
     */
    private ImageView pendingImageView;
    private Bitmap croppedBitmap;
    private ExamAnswerInfo newAnswer;
    private CreateTopicInfo selectedTopic;
    private ImageView emptyImage;
    private LinearLayout contentLayout;
    /**
     * savedCount, startTimeMillis and endTimeMillis are copied from Intent extras in initViews,
     * defaulting to 0 when the extra is missing.
     */
    private int savedCount;
    private long startTimeMillis;
    private long endTimeMillis;
	/** 科目信息 */
	private SubjectInfo subjectInfo;
	/** 科目信息Json */
	private String subjectInfoJson;
	/** 科目控件 */
    private TextView subjectText;
    private TextView confirmButton, backButton;
    private ImageView currentImageView;
    private TextView timeText = null;
    private String examKey;
    private Activity activity;
    /** 已保存的答案 */
    private List<ExamAnswerInfo> savedAnswers;
    private ListView topicListView;
    /** 图片缓存 */
    private BitmapCache bitmapCache;
    private TopicAdapter adapter;

    /**
     * Rows loaded by answerListener or parsed from answerStore; parseAnswers appends to this list
     * rather than replacing it.
     */
    private List<ExamAnswerInfo> answerItems = new ArrayList<ExamAnswerInfo>();
    private List<ExamQuestionInfo> questionList;
    /**
     * Maps a topic's mTopUrlKey to the photo key created for it in onActivityResult; a second
     * photo for the same topic replaces the first key.
     */
    private HashMap<String, String> photoKeys = new HashMap<String, String>();
    private ExamAnswerFetchTask answerStore;
    private TextView examingText;
    private ExamQuestionInfo currentQuestion;
    private TopicLoader examDataManager;
    private int currentIndex = 0;
    /**
     * Five slots per question, one for each option A to E, indexed as position * 5 + index by
     * saveCheckStatus; it is reallocated whenever the adapter gets a new list.
     */
    private int checkStates[];
    private HashMap<String, String> emptyMap = null;
    /**
     * Index 0 to 4 maps to options A to E, in the same order as checkedDrawables, so one index
     * picks the matching plain or checked icon.
     */
    private int[] uncheckedDrawables = new int[] {
    		R.drawable.answer_a, R.drawable.answer_b,
            R.drawable.answer_c, R.drawable.answer_d, R.drawable.answer_e };
    private int[] checkedDrawables = new int[] {
    		R.drawable.answer_a_checked, R.drawable.answer_b_checked, 
    		R.drawable.answer_c_checked, R.drawable.answer_d_checked, R.drawable.answer_e_checked };
    private TextView selectedText = null;
    private long lastClickTime = 0;
    private int clickCount = 0;
    private boolean isInvite = false;
    /**
     * Holds the ViewHolder of the row most recently built by getView; bindChoices and
     * onActivityResult work on this shared field instead of a parameter.
     */
    private ViewHolder holder = null;
    DisplayImageOptions imageOptions;// 答案加载的图片
    private boolean isFromSelfList = false;
    
	/**
	 * 展现答案
	 */
	private AnswerListCallback answerListener = new AnswerListCallback() {

		@Override
		public void onAnswersLoaded(List<ExamAnswerInfo> answers) {
			answerItems = answers;
			// An empty list leads to the empty-state image instead of an empty list view.
			if (answers.size() > 0) {
				handler4.sendEmptyMessage(MSG_ANSWERS_READY);
			} else {
				handler4.sendEmptyMessage(MSG_EMPTY);
			}
		}
	};
	
    /**
     * Entries are added in the same order as the answers, so topicInfos.get(position) is the topic
     * for adapter row position; an entry may be null when the lookup found nothing.
     */
    private ArrayList<CreateTopicInfo> topicInfos = new ArrayList<CreateTopicInfo>();

    /**
     * Created without a Looper argument while the activity is being built, so it runs on the main
     * thread and may touch views even when messages come from the answer callback or the download
     * thread.
     */
    private Handler handler4 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ANSWERS_READY:
                // 填充adapter
    			buildTopicInfos(answerItems);
    			adapter.setItems(answerItems);
    			adapter.notifyDataSetChanged();
    			// The extra five slots sit beyond the last question; for example, 3 answers give 3
    			// * 5 + 5 = 20 slots, while positions 0 to 2 use slots 0 to 14.
    			checkStates = new int[answerItems.size() * 5 + 5];
                break;

            case MSG_PARSE_AND_SHOW:
                // 解析加载的答案
            	parseAnswers();
            	// The count is checked after parsing, so an array with no usable entries also
            	// shows the empty-state image.
            	if (answerItems.size() > 0) {
            		adapter.setItems(answerItems);
        			adapter.notifyDataSetChanged();
        			checkStates = new int[answerItems.size() * 5 + 5];
        		} else {
        			emptyImage.setVisibility(View.VISIBLE);
        			contentLayout.setVisibility(View.GONE);
        		}
            	break;
            case MSG_SHOW_SAVED:
            	adapter.setItems(savedAnswers);
        		adapter.notifyDataSetChanged();
        		// The topic list for these saved answers was already built in initViews, so this
        		// case only fills the adapter.
        		checkStates = new int[savedAnswers.size() * 5 + 5];
        		break;
            case MSG_EMPTY:
            	emptyImage.setVisibility(View.VISIBLE);
            	contentLayout.setVisibility(View.GONE);
        		break;
            // Posted by loadImage after a downloaded bitmap is cached; the image is shown again
            // through ImageLoader from the URL built from the md5 of the key.
            case 1: {// 加载材料图片成功回调
            	// Locks on the view object itself, which the worker thread does not lock when it
            	// assigns the field.
            	synchronized (pendingImageView) {
    				String filePath = AppConfig.IMAGE_URL_PREFIX
    						+ BitmapCache.md5(pendingImageKey);
    				ImageLoader.getInstance().displayImage(filePath,
    						pendingImageView, imageOptions,imageListener);
    				pendingImageView.setVisibility(View.VISIBLE);
    			}
            }
            break;
            }
        }

        // Reads the JSON array kept by the fetch task delivered to onTaskResult and turns each
        // object into an ExamAnswerInfo; a null array adds nothing.
        private void parseAnswers() {
			JSONArray jsonObjects = answerStore.getAnswerArray();
			Log.v("bllmao", "checkshould  jsonObjects lengthlength"+jsonObjects);
 		    if (jsonObjects != null) {
 			    int length = jsonObjects.length();
			     for (int i = 0; i < length; i++) {
				  try {
					JSONObject answerJson = jsonObjects.getJSONObject(i);

					ExamAnswerInfo examInfo = new ExamAnswerInfo();
					// isNull is true both for a missing key and for a JSON null, so in either case
					// the field keeps its default value.
					if (!answerJson.isNull("mexamKey")) {
					
						examInfo.mexamKey = answerJson.isNull("mexamKey") ? ""
								: answerJson.optString("mexamKey");
					}
					if (!answerJson.isNull("mtopicUrl")) {
						
						examInfo.mtopicUrl = answerJson.isNull("mtopicUrl") ? ""
								: answerJson.optString("mtopicUrl");
					}
					if (!answerJson.isNull("mtopicType")) {
						
						examInfo.mtopicType = answerJson.isNull("mtopicType") ? ""
								: answerJson.optString("mtopicType");
					}
					if (!answerJson.isNull("mselectAnswer")) {
						
						examInfo.mselectAnswer = answerJson.isNull("mselectAnswer") ? ""
								: answerJson.optString("mselectAnswer");
					}
					if (!answerJson.isNull("mnoselectUrl")) {
						examInfo.mnoselectUrl = answerJson.isNull("mnoselectUrl") ? ""
								: answerJson.optString("mnoselectUrl");
					}
					// Unlike the fields above, the knowledge point is always set, to the empty
					// string when the key is absent.
					examInfo.mTopicknowPoint = (answerJson.isNull("mTopicknowPoint") ? ""
							: answerJson.optString("mTopicknowPoint"));
					
					 Log.v("billmao","checkshouldActivity mexamKey"+examInfo.mexamKey+"道");
					 
					 Log.v("billmao","checkshouldActivity  mexamKey"+" examInfo.mexamKey"+examInfo.mtopicUrl);
					 Log.v("billmao","checkshouldActivity  mexamKey"+" inviteImportance"+examInfo.mselectAnswer);
					// An object that throws JSONException is skipped and the loop goes on to the
					// next index.
					answerItems.add(examInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
 		  }
 	}
    };
    
    /**
     * Resizes each loaded image view so its height keeps the bitmap's aspect ratio at the fixed
     * width that CommonUtils.dpToPx gives for 400.
     */
    private static class ImageLoadListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String loadedImageUrl, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (imageView != null) {
					// For example, if dpToPx(400) returns 800 and the bitmap is 400 by 300, scale
					// is 2.0 and the view height becomes 600.
					float scale = (float)CommonUtils.dpToPx(400)/(float)loadedImage.getWidth();
					float sHeight = (float)loadedImage.getHeight() *scale;
					ViewGroup.LayoutParams params = imageView
							.getLayoutParams();
					// Only the height is changed; the width stays as the layout set it.
					params.height = (int)sHeight;
					imageView.setLayoutParams(params);
				}
			}
		}
	}
    private ImageLoadingListener imageListener = new ImageLoadListener();

    private class IntPair {
    	int first;
    	int second;
    }
    
    /**
     * Views of one list row; the answer fields show the student's choice or photo, and the correct
     * fields show the reference answer.
     */
    public class ViewHolder {
    	// 选择题题目每隔文字
    	public TextView contextText;
    	public TextView contextTextTwo;
		// 题目和答案
		public MyLinerLayout answerLayout;
		public ImageView topicImage;
		public ImageView topicImage1;
		public ImageView topicImage2;
		public CheckBox answerBox1;
		public CheckBox answerBox2;
		public CheckBox answerBox3;
		public CheckBox answerBox4;
		public CheckBox answerBox5;
		public ImageView answerImage;
		// 我的答案
		public ImageView photoImage;
		// 标准答案
		public LinearLayout correctUrlLayout;
		public MyLinerLayout correctAnswerLayout;
		public CheckBox correctBox1;
		public CheckBox correctBox2;
		public CheckBox correctBox3;
		public CheckBox correctBox4;
		public CheckBox correctBox5;
		public ImageView correctImage;
		public ImageView correctImage1;
		public ImageView correctImage2;
	}
    
    /**
     * Each call to getView inflates a new row, so convertView is never reused and every row is
     * fully rebuilt, image requests included.
     */
    class TopicAdapter extends BaseAdapter {
    	private Context context;
    	private List<ExamAnswerInfo> items = new ArrayList<ExamAnswerInfo>();
    	private LayoutInflater inflater;
    	
    	public TopicAdapter(Context context) {
    		this.context = context;
    		this.inflater = LayoutInflater.from(this.context);
		}
    	/**
    	 * Copies the entries into the adapter's own list, so later changes to the caller's list
    	 * are not seen until setItems is called again.
    	 */
    	public void setItems(List<ExamAnswerInfo> items) {
    		this.items.clear();
    		this.items.addAll(items);
    	}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's topic info is taken from topicInfos at the same position, which throws if
			// that list is shorter than the adapter's items.
			final ExamAnswerInfo item = (ExamAnswerInfo)getItem(position);
			// 该题的答案
			
			CreateTopicInfo info = topicInfos.get(position);
			Log.d("info", "info.mtopicUrl = " + item.mtopicUrl);
			// Inflating with a null parent means layout parameters are resolved when the ListView
			// adds the row.
			View newView = inflater.inflate(R.layout.review_topic_list_item, null);
			holder = new ViewHolder();
			holder.topicImage = (ImageView)newView.findViewById(R.id.topic_view);
			holder.topicImage1 = (ImageView)newView.findViewById(R.id.topic_view1);
			holder.topicImage2 = (ImageView)newView.findViewById(R.id.topic_view2);
			holder.contextText = (TextView) newView.findViewById(R.id.examContext);
			holder.contextText.setVisibility(View.VISIBLE);
			holder.contextTextTwo = (TextView)newView.findViewById(R.id.examContextTwo);
			holder.answerLayout = (MyLinerLayout)newView.findViewById(R.id.topic_answer);
			holder.answerBox1 =(CheckBox) newView.findViewById(R.id.qsanswer_1);
			holder.answerBox2 = (CheckBox) newView.findViewById(R.id.qsanswer_2);
			holder.answerBox3 = (CheckBox) newView.findViewById(R.id.qsanswer_3);
			holder.answerBox3.setButtonDrawable(uncheckedDrawables[2]);
			holder.answerBox4 = (CheckBox) newView.findViewById(R.id.qsanswer_4);
			holder.answerBox5 = (CheckBox) newView.findViewById(R.id.qsanswer_5);
			holder.answerImage = (ImageView) newView.findViewById(R.id.topic_view_answer);
			holder.photoImage = (ImageView) newView.findViewById(R.id.photo);
			// The photo view carries the answer image view as its tag; onActivityResult reads that
			// tag from currentImageView to find where to draw a new photo.
			holder.photoImage.setTag(holder.answerImage);
			holder.correctAnswerLayout = (MyLinerLayout)newView.findViewById(R.id.topic_correct_answer);
			holder.correctBox1 =(CheckBox) newView.findViewById(R.id.cb_corrent_answer_1);
			holder.correctBox2 = (CheckBox) newView.findViewById(R.id.cb_corrent_answer_2);
			holder.correctBox3 = (CheckBox) newView.findViewById(R.id.cb_corrent_answer_3);
			holder.correctBox4 = (CheckBox) newView.findViewById(R.id.cb_corrent_answer_4);
			holder.correctBox5 = (CheckBox) newView.findViewById(R.id.cb_corrent_answer_5);
			holder.correctUrlLayout = (LinearLayout) newView.findViewById(R.id.ll_correct_url_answer);
			holder.correctImage = (ImageView)newView.findViewById(R.id.topic_view_correct_answer);
			holder.correctImage1 = (ImageView)newView.findViewById(R.id.topic_view_correct_answer1);
			holder.correctImage2 = (ImageView)newView.findViewById(R.id.topic_view_correct_answer2);
			
			// Any type other than "notselect", including null, is treated as a choice question and
			// handled by bindChoices.
			if (item.mtopicType != null && item.mtopicType.equals("notselect")) {
				holder.answerBox1.setVisibility(View.GONE);
				holder.answerBox2.setVisibility(View.GONE);
				holder.answerBox3.setVisibility(View.GONE);
				holder.answerBox4.setVisibility(View.GONE);
				holder.answerBox5.setVisibility(View.GONE);
				holder.correctAnswerLayout.setVisibility(View.GONE);
				holder.correctUrlLayout.setVisibility(View.VISIBLE);
				// The reference answer images come from the topic info, not from the answer row,
				// so a null info shows no reference images.
				if (info != null && !TextUtils.isEmpty(info.mAnswerUrlKey)) {
					// Comma-separated keys fill up to three image views in order: "k1,k2" fills
					// two and "k1,k2,k3" fills three; any other count from split shows none, for
					// example four keys, or "k1," because split drops the trailing empty part.
					if (info.mAnswerUrlKey.contains(",")) {
						String[] str = info.mAnswerUrlKey.split(",");
						if (str.length == 2) {
							String filePath = AppConfig.IMAGE_URL_PREFIX
									+ BitmapCache.md5(str[0]);
							if (!TextUtils.isEmpty(filePath)) {
								ImageLoader.getInstance().displayImage(filePath,
										holder.correctImage, imageOptions, imageListener);
								holder.correctImage.setVisibility(View.VISIBLE);
							}
							String filePath1 = AppConfig.IMAGE_URL_PREFIX	+ BitmapCache.md5(str[1]);
							if (!TextUtils.isEmpty(filePath1)) {
								ImageLoader.getInstance().displayImage(filePath1,
										holder.correctImage1, imageOptions, imageListener);
								holder.correctImage1.setVisibility(View.VISIBLE);
							}
						} else if(str.length == 3){
							String filePath = AppConfig.IMAGE_URL_PREFIX
									+ BitmapCache.md5(str[0]);
							if (!TextUtils.isEmpty(filePath)) {
								ImageLoader.getInstance().displayImage(filePath,
										holder.correctImage, imageOptions, imageListener);
								holder.correctImage.setVisibility(View.VISIBLE);
							}
							String filePath1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(str[1]);
							if (!TextUtils.isEmpty(filePath1)) {
								ImageLoader.getInstance().displayImage(filePath1,
										holder.correctImage1, imageOptions, imageListener);
								holder.correctImage1.setVisibility(View.VISIBLE);
							}
							String filePath2 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(str[2]);
							if (!TextUtils.isEmpty(filePath2)) {
								ImageLoader.getInstance().displayImage(filePath2,
										holder.correctImage2, imageOptions, imageListener);
								holder.correctImage2.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (!TextUtils.isEmpty(info.mAnswerUrlKey)) {
							String filePath = AppConfig.IMAGE_URL_PREFIX
									+ BitmapCache.md5(info.mAnswerUrlKey);
							ImageLoader.getInstance().displayImage(filePath,
									holder.correctImage, imageOptions, imageListener);
							holder.correctImage.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				// Choice questions fill in the number, the knowledge point and both option rows.
				bindChoices(position, item, info);
			}
			Log.v("billmao", "holder.mAnswerholder.mAnswer " + item.mTopicknowPoint);
			// 题目图片
			if (item.mtopicUrl != null && !TextUtils.isEmpty(item.mtopicUrl)) {
				if (item.mtopicUrl.contains(",")) {
					String[] str = item.mtopicUrl.split(",");
					if (str.length == 2) {
						String filePath = AppConfig.IMAGE_URL_PREFIX
								+ BitmapCache.md5(str[0]);
						if (!TextUtils.isEmpty(filePath)) {
							ImageLoader.getInstance().displayImage(filePath,
									holder.topicImage, imageOptions, imageListener);
							holder.topicImage.setVisibility(View.VISIBLE);
						}
						String filePath1 = AppConfig.IMAGE_URL_PREFIX	+ BitmapCache.md5(str[1]);
						if (!TextUtils.isEmpty(filePath1)) {
							ImageLoader.getInstance().displayImage(filePath1,
									holder.topicImage1, imageOptions, imageListener);
							holder.topicImage1.setVisibility(View.VISIBLE);
						}
					} else if(str.length == 3){
						String filePath = AppConfig.IMAGE_URL_PREFIX
								+ BitmapCache.md5(str[0]);
						if (!TextUtils.isEmpty(filePath)) {
							ImageLoader.getInstance().displayImage(filePath,
									holder.topicImage, imageOptions, imageListener);
							holder.topicImage.setVisibility(View.VISIBLE);
						}
						String filePath1 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(str[1]);
						if (!TextUtils.isEmpty(filePath1)) {
							ImageLoader.getInstance().displayImage(filePath1,
									holder.topicImage1, imageOptions, imageListener);
							holder.topicImage1.setVisibility(View.VISIBLE);
						}
						String filePath2 = AppConfig.IMAGE_URL_PREFIX + BitmapCache.md5(str[2]);
						if (!TextUtils.isEmpty(filePath2)) {
							ImageLoader.getInstance().displayImage(filePath2,
									holder.topicImage2, imageOptions, imageListener);
							holder.topicImage2.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (!TextUtils.isEmpty(item.mtopicUrl)) {
						String filePath = AppConfig.IMAGE_URL_PREFIX
								+ BitmapCache.md5(item.mtopicUrl);
						ImageLoader.getInstance().displayImage(filePath,
								holder.topicImage, imageOptions, imageListener);
						holder.topicImage.setVisibility(View.VISIBLE);
					}
				}
			}
			// 我的答案
			Log.v("maobo", "info.mnoselectUrl "+item.mnoselectUrl);
			// The value "0" marks a row with no photo answer; any other value is used as the image
			// key.
			if (item != null && !item.mnoselectUrl.equals("0")) {
				String filePath = AppConfig.IMAGE_URL_PREFIX
						+ BitmapCache.md5(item.mnoselectUrl);
				ImageLoader.getInstance().displayImage(filePath,
						holder.answerImage, imageOptions, imageListener);
				holder.answerImage.setVisibility(View.VISIBLE);
			} 
			
			// The holder is attached to the row view, but getView never reads it back because rows
			// are always inflated fresh.
			newView.setTag(holder);
			return newView;
		}
		/**
		 * Must run after getView has filled the shared holder field for this row, since it reads
		 * the views from there rather than from its arguments.
		 */
		private void bindChoices(int position, ExamAnswerInfo examinfo, CreateTopicInfo item) {
			// 1. 设置选择题ui等
			holder.answerLayout.setMode(position);
			// 设置选项标志等
			holder.answerBox1.setTag(holder.answerLayout);
			holder.answerBox2.setTag(holder.answerLayout);
			holder.answerBox3.setTag(holder.answerLayout);
			holder.answerBox4.setTag(holder.answerLayout);
			holder.answerBox5.setTag(holder.answerLayout);
			// Rows are numbered from 1, so position 0 shows "1".
			holder.contextText.setText(new Integer(position + 1).toString());
			holder.contextTextTwo.setText(examinfo.mTopicknowPoint);
			holder.contextText.setVisibility(View.VISIBLE);
			// 2. 设置选择题答案
			// 选择答案
			if (examinfo.mselectAnswer != null && examinfo.mselectAnswer.equals("A")) {
				holder.answerBox1.setButtonDrawable(checkedDrawables[0]);
			} else {
				holder.answerBox1.setButtonDrawable(uncheckedDrawables[0]);
			}
			if (examinfo.mselectAnswer != null && examinfo.mselectAnswer.equals("B")) {
				holder.answerBox2.setButtonDrawable(checkedDrawables[1]);
			} else {
				holder.answerBox2.setButtonDrawable(uncheckedDrawables[1]);
			}
			if (examinfo.mselectAnswer != null && examinfo.mselectAnswer.equals("C")) {
				holder.answerBox3.setButtonDrawable(checkedDrawables[2]);
			} else {
				holder.answerBox3.setButtonDrawable(uncheckedDrawables[2]);
			}
			if (examinfo.mselectAnswer != null && examinfo.mselectAnswer.equals("D")) {
				holder.answerBox4.setButtonDrawable(checkedDrawables[3]);
			} else {
				holder.answerBox4.setButtonDrawable(uncheckedDrawables[3]);
			}
			if (examinfo.mselectAnswer != null && examinfo.mselectAnswer.equals("E")) {
				holder.answerBox5.setButtonDrawable(checkedDrawables[4]);
			} else {
				holder.answerBox5.setButtonDrawable(uncheckedDrawables[4]);
			}
			// 标准答案
			Log.d("info", "id = " + holder.correctAnswerLayout.getId());
			Log.d("info", "cbCorAnswer1 = " + holder.correctBox1.getId());
			holder.correctAnswerLayout.setMode(position);
			holder.correctBox1.setTag(holder.correctAnswerLayout);
			holder.correctBox2.setTag(holder.correctAnswerLayout);
			holder.correctBox3.setTag(holder.correctAnswerLayout);
			holder.correctBox4.setTag(holder.correctAnswerLayout);
			holder.correctBox5.setTag(holder.correctAnswerLayout);
			// The reference answer is matched by contains, so several boxes can be checked; for
			// example "AC" shows the checked A and C icons, and boxes for letters not present keep
			// their layout state.
			if (item != null && !TextUtils.isEmpty(item.mTextAnswer)) {
				if (item.mTextAnswer.contains("A")) {
					holder.correctBox1.setButtonDrawable(checkedDrawables[0]);
					holder.correctBox1.setVisibility(View.VISIBLE);
				} if (item.mTextAnswer.contains("B")) {
					holder.correctBox2.setButtonDrawable(checkedDrawables[1]);
					holder.correctBox2.setVisibility(View.VISIBLE);
				} if (item.mTextAnswer.contains("C")) {
					holder.correctBox3.setButtonDrawable(checkedDrawables[2]);
					holder.correctBox3.setVisibility(View.VISIBLE);
				} if (item.mTextAnswer.contains("D")) {
					holder.correctBox4.setButtonDrawable(checkedDrawables[3]);
					holder.correctBox4.setVisibility(View.VISIBLE);
				} if (item.mTextAnswer.contains("E")) {
					holder.correctBox5.setButtonDrawable(checkedDrawables[4]);
					holder.correctBox5.setVisibility(View.VISIBLE);
				}
			} 
		}
    }
    
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_reviewexam_activity);
		activity = this;
		initViews();
	}
    @Override
	public void onClick(View v) {

	}

	@Override
	public void onTaskResult(int requestCode, BaseRequest result) {
		switch (requestCode) {
		case 164:
			answerStore = (ExamAnswerFetchTask) result;
			handler4.sendEmptyMessage(MSG_PARSE_AND_SHOW);
			break;
		case 165:
			Toast.makeText(this, "还没有错题数据,请拍照上传错题", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

    
	/**
	 * Images are cached on disk but not in memory, are rotated according to EXIF data, and are
	 * drawn with corner radius 10, with placeholder drawables while loading and on failure.
	 */
	@Override
	public void initViews() {
		// 图片显示的属性配置
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageOnFail(R.drawable.topic_load_fail)
				.showImageOnLoading(R.drawable.topic_loading)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
				// 构建完成
				.build();
		Intent intent = this.getIntent();
		if (intent != null) {
	     subjectInfoJson = intent.getStringExtra("subjectInfo");
			// The cast assumes the "content" extra was put as an ArrayList of ExamAnswerInfo; a
			// missing extra leaves savedAnswers null.
			savedAnswers = (ArrayList<ExamAnswerInfo>)intent.getSerializableExtra(
			"content");
			isInvite = intent.getBooleanExtra("isInvite", false);
			savedCount = intent.getIntExtra("SaveCount", 0);
			startTimeMillis = intent.getLongExtra("StartTimeMills", 0);
			endTimeMillis = intent.getLongExtra("EndTimeMills", 0);
			examKey = intent.getStringExtra("examkey");
			
			isFromSelfList = intent.getBooleanExtra("IsFromSelfList", false);
			}
	     // 考试状态
		 examingText = (TextView) findViewById(R.id.examing);
		 examingText.setVisibility(View.GONE);
		 // 科目
		 subjectText= (TextView)findViewById(R.id.examingSubject);
		 subjectText.setVisibility(View.GONE);
			// The subject view was hidden just above and neither branch makes it visible, so the
			// text is set but not shown.
			if (subjectInfoJson != null ) {
				subjectText.setText("全部");
			}else{
				subjectText.setVisibility(View.GONE);
			}
		 // examDataManager must be set before buildTopicInfos and loadAnswers, both of which call
		 // it.
		 examDataManager = ClientApplication.getInstance().getSessionManager();
		 if (savedAnswers != null) {
			// Builds the topics for saved answers here, before the adapter exists, because the
			// MSG_SHOW_SAVED case does not build them.
			buildTopicInfos(savedAnswers);
		 }
		 // 完成考试
		 confirmButton = (TextView)findViewById(R.id.confirmExam);
		 confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					activity.finish();
			      }
		      });
		  backButton = (TextView)findViewById(R.id.btn_back);
		  backButton.setVisibility(View.VISIBLE);
		  backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
				 activity.finish();
			      }
		      });
		     // 图片缓存
		    bitmapCache = new BitmapCache(this); 
		    bitmapCache.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
			// Answers are loaded only when an exam key was passed; otherwise only saved answers,
			// if any, are shown.
			if (examKey != null) {
		    	examDataManager.loadAnswers(activity, examKey, answerListener);  	
			}
			contentLayout = (LinearLayout)findViewById(R.id.selflinearlayout);
			emptyImage = (ImageView)findViewById(R.id.write_exam_pager_imageView);
			topicListView = (ListView)findViewById(R.id.topic_list);
			// The adapter is created before MSG_SHOW_SAVED is sent; the message is handled only
			// after initViews returns, so the handler always finds the adapter set.
			adapter = new TopicAdapter(this);
		    topicListView.setAdapter(adapter);
			if (savedAnswers != null) {
				Log.v("maobo", "mExamAnswerInfomExamAnswerInfo"+savedAnswers.size());					
				handler4.sendEmptyMessage(MSG_SHOW_SAVED);
			}
			timeText = (TextView)findViewById(R.id.testpaperInfoElapsedTime);
				timeText.setText("我的试卷");
			
	}
	/**
	 * Looks up one topic per answer by its mtopicUrl and appends it to topicInfos; the list is not
	 * cleared first, so each call adds one entry per answer after any entries already there.
	 */
	private void buildTopicInfos(List<ExamAnswerInfo> answerItems) {
		CreateTopicInfo info = null;
		
		for (int i = 0;i<answerItems.size();i++) {
			String urlKey = answerItems.get(i).mtopicUrl;
			if (!TextUtils.isEmpty(urlKey)) {
				info = examDataManager.getTopicByUrl(activity, urlKey);
			}
			Log.d("info", "urlKey  = " + urlKey);
			topicInfos.add(info);
		}
		Log.d("info", "topicList.size() = " + topicInfos.size());
	} 
    @Override
    public void initData() {

    }
     
    /**
     * Wraps each topic in an ExamQuestionInfo with no photo key yet, replacing any previous
     * questionList.
     */
    public void buildQuestions(List<CreateTopicInfo> topics) {
        questionList = new ArrayList<ExamQuestionInfo>();
        for (int i = 0; i < topics.size(); i++) {
            ExamQuestionInfo question = new ExamQuestionInfo();
            question.mCreateTopicInfo = topics.get(i);
            question.mAnswerPhotoUrlKey = null;
            questionList.add(question);
        }
    }
    
    // 打开马赛克处理页面
    private void startMosaic(){
    	  // Request code 18 is the one onActivityResult checks; the mosaic activity is given the
    	  // names of the source and cropped image files as extras.
    	  Intent intentt = new Intent(AllExamReViewActivity.this,
					ProMosaic.class);
    	  Log.v("billmao", "getPositiongetPosition111111 ");
     	  intentt.putExtra("original_fileName", "temp.jpg");
		  intentt.putExtra("croped_filename", "temp_croped.jpg");
     	  startActivityForResult(intentt, 18);
    }
    
    /**
     * Records whether option index of question position is checked; for example position 2 and
     * index 3 write slot 2 * 5 + 3 = 13, so checkStates must have been allocated first.
     */
    private void saveCheckStatus(int position, int index, boolean checked) {
    	Log.v("billmao", "saveCheckStatus "+position+"yis"+index);
    	if (checked) {
    		checkStates[position * 5 + index] = 1;
    	} else {
    		checkStates[position * 5 + index] = 0;
    	}
    }
 
    
    /**
     * 加载答案图片
     * @param imageView
     * @param answerFilePath
     */
	public void loadImage(final ImageView imageView, final String answerFilePath) {
		// Downloads the image on a new thread from the prefix plus the md5 of the key, caches it
		// under the unhashed key, then posts message 1 so the main thread shows it.
		String fileName = BitmapCache.md5(answerFilePath);
         Log.v("billmao", "all examReview downloadBitmap"+ fileName);
		 final String imageUrl = AppConfig.IMAGE_URL_PREFIX + fileName;
			new Thread(new Runnable() {
				@Override
				public void run() {
				if (imageUrl != null) {
				 HttpClient httpClient = new DefaultHttpClient();
				 HttpGet httpGet = new HttpGet(imageUrl);
				 try {
				 HttpResponse response = httpClient.execute(httpGet);
				 // Any status other than 200 is dropped quietly and no message is posted.
				 if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				 byte[] bitmapData = EntityUtils.toByteArray(response.getEntity());
				 if (bitmapData != null) {
				 Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
				 if (bitmap != null) {
				 bitmapCache.cacheBitmap(answerFilePath, bitmap);
				 pendingImageKey = answerFilePath;
				 pendingImageView = imageView;
				 // The key and view are written before the message is sent, so handler case 1
				 // reads the pair that belongs to this download unless another download overwrites
				 // them first.
				 handler4.sendEmptyMessage(1);
				 }
				 }
				 }
				 } catch (IllegalStateException e) {
				 e.printStackTrace();
				 } catch (IOException e) {
				 e.printStackTrace();
				 } catch (OutOfMemoryError e) {
				 // 内存不足，不做图片获取引起的异常
				 e.printStackTrace();
				 } finally {
				 // The client is shut down in finally so its connections are released on success,
				 // on a non-200 status and on every caught error.
				 httpClient.getConnectionManager().shutdown();
				 }
				 }
				}
			 }).start();
	

	}

    
    /**
     * Handles only a successful return from the mosaic screen started with request 18; a cancelled
     * or failed result leaves everything unchanged.
     */
    @Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 	
 		if (requestCode == 18 && resultCode == RESULT_OK) {
 			// Reads the mosaic output from a fixed file under Event.PATH_ROOT_DIR; if it cannot be
 			// opened, decodeUri returns null and nothing else happens.
 			croppedBitmap = this.decodeUri(Uri.fromFile(new File(Event.PATH_ROOT_DIR,
 			"temp_croped_mosaic.jpg")));
 			if (croppedBitmap != null) {
 				// The photo key is the logged-in pupil's id followed by the current time string,
 				// so two photos are told apart only by that time string.
 				String photoKey = examDataManager.getLoginedUser(this).pupilId
 						+ CommonUtils.getCurrentTimeString();
 				// Needs currentQuestion and currentImageView to be set before the mosaic screen
 				// returns, since both are read here without a null check.
 				currentQuestion.mAnswerPhotoUrlKey = photoKey;
 				Log.v("billmao","clickExamQuestionInfo"+ photoKey);
 				// The photo is cached under its new key so it can be found later without a
 				// download.
 				photoKeys.put(currentQuestion.mCreateTopicInfo.mTopUrlKey, photoKey);
 				// 存入缓存
 				bitmapCache.cacheBitmap(photoKey, croppedBitmap);
 				// 设置我的答案的图片
 				holder.answerImage = (ImageView)currentImageView.getTag();
 				// The photo is set as the view's background drawable, not as its image content.
 				holder.answerImage.setVisibility(View.VISIBLE);
 				holder.answerImage.setBackgroundDrawable(new BitmapDrawable(croppedBitmap));
 				 //本地保存
						newAnswer= new ExamAnswerInfo();
						// The new answer is stored as a photo answer of type "notselect" with no
						// chosen letter, matching the layout getView uses for that type.
						newAnswer.mexamKey = examKey;
						newAnswer.mtopicUrl = currentQuestion.mCreateTopicInfo.mTopUrlKey;
						newAnswer.mtopicType = "notselect";
						// 拍照的答案
						newAnswer.mselectAnswer = null;
						newAnswer.mnoselectUrl = photoKey;
						// The row is written to the session manager's store with false as the last
						// argument; this list is not refreshed from the store here.
						examDataManager.insertAnswer(this, newAnswer,false);
						Message msg = new Message();
						msg.what = 258;
						handler4.sendMessage(msg);
 				}
 			}
 	}
    /**
     * 根据uri解码成bitmap
     * @param uri
     * @return
     */
 	private Bitmap decodeUri(Uri uri) {
 		// Returns null when the file cannot be opened or its data cannot be decoded, so callers
 		// must check the result.
 		Bitmap bitmap = null;
 		try {
 			bitmap = BitmapFactory.decodeStream(getContentResolver()
 					.openInputStream(uri));
 			
 		} catch (FileNotFoundException e) {
 			e.printStackTrace();
 		}
 		return bitmap;
 	}
}
