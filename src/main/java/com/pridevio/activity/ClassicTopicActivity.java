/*
 * Loads a list of topics as XML from the server on a background thread, parses each topicInfo
 * element into a TopicInfo, and posts a message to a main-thread Handler. That Handler asks
 * TopicViewAdapter2 for one page view per topic and shows them in a ViewPager through
 * TopicPagerAdapter, which serves views from the shared pageViews list. initViews must run before
 * initData, because the Handler uses pageViews and topicViewAdapter, which initViews creates. A
 * second parser reads the same element layout from a compiled XML resource. The back key needs a
 * second press within three seconds to finish and exit the process.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pridevio.adapter.TopicViewAdapter2;
import com.pridevio.common.AppConfig;
import com.pridevio.common.BaseInfo;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TopicInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class ClassicTopicActivity extends BaseActivity {

	private static final int DEFAULT_TYPE = 0;

	private TopicLoader appComponent;
	private SubjectInfo subjectInfo;

	private TopicViewAdapter2 topicViewAdapter;
	/**
	 * Image cache with its own directory; the topic view adapter is built on it.
	 */
	private BitmapCache topicHelper;
	private ViewPager viewPager;
	/**
	 * One view per topic, filled by the Handler and read by TopicPagerAdapter by position; both
	 * run on the main thread.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Assigned on the worker thread before message 1 is sent, then read by the Handler.
	 */
	private List<BaseInfo> topics;
	private InputStream responseStream;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab1xml);

		// Order matters: initData starts the download, whose result handling needs the views and
		// adapter created here.
		initViews();
		initData();
		
	}
	
	@Override
	public void initData() {
		// Only failures thrown while starting the load land here; network and parse errors are
		// caught inside the worker thread.
		try {
			loadClassicTopics();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadClassicTopics() {
		// The query value is sent exactly as written; the server answers with XML that parseTopics
		// reads.
		String url2 = AppConfig.BASE_URL + "?dataType=getClassicTioic";
		new Thread(new Runnable(){
			public void run() {	
				if(url2 == null){
					return;
				}
				// A new client per load; its connection manager is shut down in the finally block
				// whether the request succeeds or fails.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url2);
				try {
				   HttpResponse response = client.execute(get);
				   final int status = response.getStatusLine().getStatusCode();
				   // For any status other than 200 nothing is parsed or posted, and the status is
				   // only logged.
				   if(status == HttpStatus.SC_OK){
					   HttpEntity entity = response.getEntity();
					    responseStream = entity.getContent(); 
					    if(responseStream == null){
						   return;
					    }
					    // Parses on the worker thread, then posts what 1 so the views are built on
					    // the main thread.
					    topics = parseTopics(responseStream);
					    handler21.sendEmptyMessage(1);
				   }
				   Log.d("devuser", "----------------url:" + url2);
				   Log.d("devuser", "----------------status:" + status);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				} finally { 
					client.getConnectionManager().shutdown(); 
				}
				
					
			    
			}
		}).start();
	}

	
	/**
	 * Built on the main thread, so handleMessage runs there and may touch views; only what 1 does
	 * anything.
	 */
	Handler handler21 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null or empty result leaves the current pages in place.
				if (topics != null && topics.size() > 0) {
					// Cleared first so a reload replaces the pages instead of appending to them.
					pageViews.clear();

					topicViewAdapter.setTopics(topics);
					int size = topics.size();
					for(int i=0;i<size;i++){
						View v = topicViewAdapter.getPageView(i);
						pageViews.add(v);
					} 
					// A fresh adapter makes the pager query the count and pages again. The adapter
					// keeps the default getItemPosition, so keeping the old one would leave stale
					// pages.
					viewPager.setAdapter(new TopicPagerAdapter());
				} 
				break;

			default:
				break;
			}
		}

		
	};
	/**
	 * Walks the pull-parser events once. START_DOCUMENT creates the list, START_TAG fills the
	 * current topic, and the topicInfo END_TAG appends it. The list is returned in document order.
	 */
	private List<BaseInfo> parseTopics(InputStream responseStream2) throws Exception {
		Log.d("devuser", "--------------------xml:");  
        XmlPullParser xmlPullParser = Xml.newPullParser();  
        xmlPullParser.setInput(responseStream2, "UTF-8");  
       int eventType = xmlPullParser.getEventType();  
       List<BaseInfo> topics = null;   
       TopicInfo currentTopicInfo = null;
       while (eventType != XmlPullParser.END_DOCUMENT) {
           switch (eventType) {  
               case XmlPullParser.START_DOCUMENT:  
                   Log.d("devuser", "-------------START_DOCUMENT:");  
                   topics = new ArrayList<BaseInfo>();   
                   break;  
       
               case XmlPullParser.START_TAG:  
                   Log.d("devuser", "-------------startTag:");  
       
                   // A topicInfo element starts a new topic whose id comes from its first
                   // attribute, parsed as an integer; a non-numeric value throws.
                   if ("topicInfo".equals(xmlPullParser.getName())) {
                	   Log.d("devuser", "-------------startTag:" + xmlPullParser.getName());
                	   int id = new Integer(xmlPullParser.getAttributeValue(0));;
                	   currentTopicInfo = new TopicInfo();
                	   currentTopicInfo.id = id;
                   }  
       
                   // Each child tag is matched by name. nextText reads its text and moves the
                   // parser to the matching end tag. The child must come after its topicInfo start
                   // tag, which creates currentTopicInfo.
                   if ("content".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.content = xmlPullParser.nextText();
                	   Log.d("devuser", "-------------content:" + currentTopicInfo.content);  
                   } 
                   
                   if ("options".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.options = xmlPullParser.nextText();
                   } 
                   
                   if ("topicCategory".equals(xmlPullParser.getName())) {  
                	   String ss =  xmlPullParser.nextText();
                	   Log.d("devuser", "--------------topicCagegory:" + ss);
                	   currentTopicInfo.topicCategory = ss;
                   } 
                   
                   if ("answer".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.answer = xmlPullParser.nextText();
                   } 
                   
                   if ("selectedAnswer".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.selectedAnswer = xmlPullParser.nextText();
                   } 
                   
                   if ("pictureUrls".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.pictureUrls = xmlPullParser.nextText();
                   } 
                   
                   if ("topicType".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.topicType = xmlPullParser.nextText();
                   } 
                   
                   if ("answerAnilysis".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.answerAnilysis = xmlPullParser.nextText();
                   } 
                   
                   if ("knowledgePoints".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.knowledgePoints = xmlPullParser.nextText();
                   } 
                   
                   if ("importance".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.importance = xmlPullParser.nextText();
                   } 
                   
                   if ("errorNum".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.errorNum = xmlPullParser.nextText();
                   } 
                   
                   if ("subjectType".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.subjectType = xmlPullParser.nextText();
                   } 
                   
                   if ("summarize".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.summarize = xmlPullParser.nextText();
                   } 
                   
                   if ("source".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.source = xmlPullParser.nextText();
                   } 
                   
                   if ("lastModify".equals(xmlPullParser.getName())) {  
                	   String ss = xmlPullParser.nextText();
                	   // Empty text gives 0; otherwise the text is parsed as a long, for example
                	   // "42" becomes 42.
                	   currentTopicInfo.lastModify = !TextUtils.isEmpty(ss) ? new Long(ss) : 0;
                   }
                   
                   break;  
       
               case XmlPullParser.END_TAG:  
                   // The topic is only added at its end tag and the reference is cleared, so child
                   // tags outside a topicInfo find no current topic.
                   if ("topicInfo".equals(xmlPullParser.getName())) {  
                       topics.add(currentTopicInfo);  
                       currentTopicInfo = null;  
                   } 
                   
                   break;  
       
           }
           // Advancing here after nextText is safe, because nextText already left the parser on
           // the child's end tag.
           eventType = xmlPullParser.next();  
       }
      Log.d("devuser", "--------------------------classic topic size:" + topics.size()); 
		return topics;
	}
	
	
	/**
	 * Same element handling as parseTopics, but it reads an XML resource by id and returns
	 * TopicInfo items instead of BaseInfo.
	 */
	private List<TopicInfo> parseTopicsFromResource(int id) throws Exception {
		Log.d("devuser", "--------------------xml:");  
        // getXml returns a parser for a resource compiled into the app, so no stream or encoding
        // is set.
        XmlResourceParser xmlPullParser = getResources().getXml(id);  
       int eventType = xmlPullParser.getEventType();  
       List<TopicInfo> topics = null;   
       TopicInfo currentTopicInfo = null;
       while (eventType != XmlPullParser.END_DOCUMENT) {
           switch (eventType) {  
               case XmlPullParser.START_DOCUMENT:  
                   Log.d("devuser", "-------------START_DOCUMENT:");  
                   topics = new ArrayList<TopicInfo>();   
                   break;  
       
               case XmlPullParser.START_TAG:  
                   Log.d("devuser", "-------------startTag:");  
       
                   if ("topicInfo".equals(xmlPullParser.getName())) {
                	   Log.d("devuser", "-------------startTag:" + xmlPullParser.getName());
                	   int id1 = new Integer(xmlPullParser.getAttributeValue(0));;
                	   currentTopicInfo = new TopicInfo();
                	   currentTopicInfo.id = id1;
                   }  
       
                   if ("content".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.content = xmlPullParser.nextText();
                	   Log.d("devuser", "-------------content:" + currentTopicInfo.content);  
                   } 
                   
                   if ("options".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.options = xmlPullParser.nextText();
                   } 
                   
                   if ("topicCategory".equals(xmlPullParser.getName())) {  
                	   String ss =  xmlPullParser.nextText();
                	   Log.d("devuser", "--------------topicCagegory:" + ss);
                	   currentTopicInfo.topicCategory = ss;
                   } 
                   
                   if ("answer".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.answer = xmlPullParser.nextText();
                   } 
                   
                   if ("selectedAnswer".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.selectedAnswer = xmlPullParser.nextText();
                   } 
                   
                   if ("pictureUrls".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.pictureUrls = xmlPullParser.nextText();
                   } 
                   
                   if ("topicType".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.topicType = xmlPullParser.nextText();
                   } 
                   
                   if ("answerAnilysis".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.answerAnilysis = xmlPullParser.nextText();
                   } 
                   
                   if ("knowledgePoints".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.knowledgePoints = xmlPullParser.nextText();
                   } 
                   
                   if ("importance".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.importance = xmlPullParser.nextText();
                   } 
                   
                   if ("errorNum".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.errorNum = xmlPullParser.nextText();
                   } 
                   
                   if ("subjectType".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.subjectType = xmlPullParser.nextText();
                   } 
                   
                   if ("summarize".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.summarize = xmlPullParser.nextText();
                   } 
                   
                   if ("source".equals(xmlPullParser.getName())) {  
                	   currentTopicInfo.source = xmlPullParser.nextText();
                   } 
                   
                   if ("lastModify".equals(xmlPullParser.getName())) {  
                	   String ss = xmlPullParser.nextText();
                	   currentTopicInfo.lastModify = !TextUtils.isEmpty(ss) ? new Long(ss) : 0;
                   }
                   
                   break;  
       
               case XmlPullParser.END_TAG:  
                   if ("topicInfo".equals(xmlPullParser.getName())) {  
                       topics.add(currentTopicInfo);  
                       currentTopicInfo = null;  
                   } 
                   
                   break;  
       
           }
           eventType = xmlPullParser.next();  
       }
      Log.d("devuser", "--------------------------classic topic size:" + topics.size()); 
		return topics;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View view) {
		
	}
	
	@Override
	public void onTaskResult(int taskId, BaseRequest result) {
		
	}
	@Override
	public void initViews() {
		// Takes the subject passed as a serializable extra; it stays null when the extra is
		// missing.
		Intent intent = getIntent();
        if (intent != null) {
        	subjectInfo = (SubjectInfo) intent
        			.getSerializableExtra("subjectInfo");
        }
        
		appComponent = ClientApplication.getInstance().getSessionManager();
		topicHelper = new BitmapCache(this);
		// Sets the directory for this screen's topic images before the adapter is built on the
		// cache.
		topicHelper.setCacheDir(Event.PATH_TOPIC_INFO_CACHE_DIR);
		topicViewAdapter = new TopicViewAdapter2(ClassicTopicActivity.this,topicHelper);
		pageViews = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.myviewpager); 
		// The initial adapter sees an empty pageViews list, so the pager shows no pages until the
		// Handler replaces it.
		viewPager.setAdapter(new TopicPagerAdapter());
	}
	
	/**
	 * Serves prebuilt views from pageViews; it does not create or inflate pages itself.
	 */
	class TopicPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object returned by instantiateItem is the view itself, so identity is
			// enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// PagerAdapter's default returns POSITION_UNCHANGED, so existing pages are never
			// refreshed in place.
			return super.getItemPosition(object);
		}

		/**
		 * Removes the page view at this position from the pager; the view stays in pageViews for
		 * reuse.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view to the pager and returns that same view as the page key.
			container.addView(pageViews.get(position));

			return pageViews.get(position);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		/**
		 * Together with the empty restoreState, no pager state is saved or restored across
		 * recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		@Override
		public void finishUpdate(View container) {
		}
	}
	
	/**
	 * Static, so the flags are shared by all instances and outlive a single activity object.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	
	/**
	 * Runs the reset task on its own thread, which writes the static flags.
	 */
	Timer tExit = new Timer();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press sets isExit, shows a toast and schedules a reset after 3000 ms.
		// hasTask stops a second reset being queued. A press before the reset finishes the
		// activity and ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true; 
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				if (!hasTask) {
					hasTask = true;
					tExit.schedule(new TimerTask() {
						@Override
						public void run() {
							isExit = false;
							hasTask = false;
						}
					}, 3000); 
				}
				// Consumes the first back press so the activity is not closed.
				return true;
			} else {
				finish();
				System.exit(0);
			}
		}
		// Other keys return false without calling the superclass.
		return false;
	}
	
	
}
