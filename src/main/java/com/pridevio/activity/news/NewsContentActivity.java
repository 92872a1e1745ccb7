/*
 * Shows one news article with its comment thread: the article HTML renders in a WebView inside the
 * header of a pull-to-refresh comment list, above the title, author, date and recommended
 * articles. onCreate wires the views, reads the news id from the intent extras, then requests the
 * article and the first comment page. Every request reports back through NewsContentHandler, which
 * updates the shared fields newsModel, comments, page and refreshing. After the page loads, a
 * delayed message asks the page's JavaScript to call resize so the WebView grows to its content
 * height. A layout listener swaps the send button and the like/share bar when the root layout
 * shrinks or grows by more than a third of the screen.
 */
package com.pridevio.activity.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peterwang.pull2refresh.PullToRefreshBase;
import com.peterwang.pull2refresh.PullToRefreshListView;
import com.pridevio.activity.BasicActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.WeakReferenceHandler;
import com.pridevio.adapter.CommentAdapter;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.model.ShareItem;
import com.pridevio.model.response.news.RsNewsCommentModel;
import com.pridevio.model.response.news.RsNewsContentModel;
import com.pridevio.request2.ShareRequest;
import com.pridevio.request.news.CommentListRequest;
import com.pridevio.request.news.LikeCommentRequest;
import com.pridevio.request.news.LikeNewsRequest;
import com.pridevio.request.news.NewsDetailRequest;
import com.pridevio.request.news.PublishCommentRequest;
import com.pridevio.request.news.UnlikeNewsRequest;
import com.pridevio.utils.ui.ActivityLauncher;
import com.pridevio.utils.ui.ToastUtils;
import com.pridevio.view.ShareDialog;
import com.pridevio.view.loadmore.EndlessScrollListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsContentActivity extends
BasicActivity implements View.OnClickListener, View.OnLayoutChangeListener ,CommentAdapter.CommentItemListener{
	/**
	 * Set when page 1 is requested; the next successful comment reply then clears the list before
	 * appending, so a refresh replaces the comments instead of extending them.
	 */
	private boolean refreshing;
	private static final int SHARE_WECHAT = 0;
	private static final int SHARE_WECHAT_MOMENTS = 1;
	private static final int SHARE_QZONE = 2;
	private static final int SHARE_QQ = 3;
	
    /**
     * Parallel to shareLabels: buildShareItems pairs the two arrays by index, so both must keep
     * the same length and order.
     */
    private static final int[] shareIcons = {
    	R.drawable.ssdk_oks_logo_wechat, 
    	R.drawable.ssdk_oks_logo_wechatmoments, 
    	R.drawable.ssdk_oks_logo_qzone,
    	R.drawable.ssdk_oks_logo_qq
    };

    private static final String[] shareLabels = {
    		"", "", "", "QQ"
    };
	
	private RsNewsContentModel newsModel;
	private List<RsNewsCommentModel.ListEntity> comments;
	private CommentAdapter commentAdapter;
	private EndlessScrollListener scrollListener;
	private View rootLayout;
	private int screenHeight = 0;
	/**
	 * Set in initViews; onLayoutChange ignores bottom-edge changes no larger than this.
	 */
	private int layoutThreshold = 0;
	
	private UserInfo userInfo;
	private TextView backButton;
	private TextView titleView;
	private TextView newsTitleView;
	private TextView newsAuthorView;
	private TextView newsTimeView;
	private LinearLayout recommendLayout;
	private TextView recommendTipsView;
	private WebView contentWebView;
	
	private PullToRefreshListView commentListView;
	private EditText commentInput;
	private ImageView commentButton;
	private ImageView likeButton;
	private ImageView shareButton;
	
	private Button sendButton;
	private LinearLayout likeAndShareLayout;
	
	/**
	 * Every request below is given this handler, and all results arrive through its onMessage.
	 */
	private NewsContentHandler handler = new NewsContentHandler(NewsContentActivity.this);
	
	private String newsId;
	/**
	 * Current comment page, counted from 1; reset to 1 on pull-to-refresh and after publishing,
	 * and advanced by the endless scroll listener.
	 */
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_content);
		// initViews must run before initData, which writes to titleView, and initData before
		// loadData, whose requests read newsId and userInfo.
		initViews();
		initData();
		loadData();
	}
	
	@Override
	public void initData() {
		// May be null; every request then sends uid -1 instead of a pupil id.
		userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo((Context) this);
		Bundle arg = getIntent().getExtras();
		if (arg != null) {
			String title = arg.getString("title");
			if (title != null) {
				titleView.setText(title);
			}
			newsId = arg.getString("news_id");
		}
		titleView.setText("");
	}

	private void initViews() {
		rootLayout = findViewById(R.id.root_layout);
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		screenHeight = dMetrics.heightPixels;
		// Example: a 1920 px tall screen gives a threshold of 640 px.
		layoutThreshold = screenHeight / 3;
		
		backButton = (TextView)findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		
		commentListView = (PullToRefreshListView)findViewById(R.id.lv_news_comment);
		commentInput = (EditText) findViewById(R.id.et_comment_input);
		commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Empty input is ignored; returning false leaves the event unconsumed either way.
				if(actionId == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(commentInput.getText().toString())){
					// submitComment reads the text straight from commentInput, so the field may
					// only be cleared after this call.
					submitComment();
					commentInput.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); // 隐藏键盘
				}

				return false;
			}
		});
		
		commentButton = (ImageView)findViewById(R.id.iv_comment);
		commentButton.setOnClickListener(this);
		likeButton = (ImageView)findViewById(R.id.iv_like);
		likeButton.setOnClickListener(this);
		shareButton = (ImageView)findViewById(R.id.iv_share);
		shareButton.setOnClickListener(this);
		
		sendButton = (Button)findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		
		likeAndShareLayout = (LinearLayout)findViewById(R.id.ll_like_and_share);
		
		initHeaderAndList();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initHeaderAndList() {
		View header = View.inflate(this, R.layout.header_view_news_content, null);
		newsTitleView = (TextView)header.findViewById(R.id.tv_news_title);
		newsAuthorView = (TextView)header.findViewById(R.id.tv_news_author);
		newsTimeView = (TextView)header.findViewById(R.id.tv_news_time);
		recommendLayout = (LinearLayout)header.findViewById(R.id.ll_news_recommend);
		recommendTipsView = (TextView)header.findViewById(R.id.tv_news_recommend_tips);
		contentWebView = (WebView)header.findViewById(R.id.wv_news_content);
		contentWebView.setBackgroundColor(0);
		contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.requestFocus();
		contentWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// resize the WebView once the page has had time to lay out
				handler.sendEmptyMessageDelayed(3, 1000);
			}
			
		});
		contentWebView.setWebChromeClient(new WebChromeClient());
		// Exposes this activity to page scripts as MyApp; on current Android only methods marked
		// @JavascriptInterface, here resize, can be called.
		contentWebView.addJavascriptInterface(this, "MyApp");
		comments = new ArrayList<RsNewsCommentModel.ListEntity>();
		commentAdapter = new CommentAdapter(NewsContentActivity.this, comments);
		commentAdapter.setCommentItemListener(this);
		// The header is added before setAdapter, an order older Android versions require.
		ListView listView = commentListView.getRefreshableView();
		listView.addHeaderView(header);
		listView.setAdapter(commentAdapter);
		commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting page to 1 makes requestComments set refreshing, so the reply replaces
				// the list.
				page = 1;
				requestComments();
			}
		});
		scrollListener = new EndlessScrollListener() {
			@Override
			public void loadPage(int page) {
				// The page parameter shadows the field; the activity's own counter is incremented
				// and sent instead.
				NewsContentActivity.this.page++;
				requestComments();
			}
			@Override
			public int getTotalCount() {
				return comments.size();
			}
		};
		listView.setOnScrollListener(scrollListener);
	}
	
	private void loadData() {
		requestNewsContent();
		requestComments();
	}
	
	/**
	 * Builds one ShareItem per entry of shareIcons, with the label at the same index.
	 */
	private List<ShareItem> buildShareItems() {
		List<ShareItem> shareItems = new ArrayList<ShareItem>();
    	for(int i = 0; i < shareIcons.length; i++) {
    		ShareItem shareItem = new ShareItem();
    		shareItem.setIconRes(shareIcons[i]);
    		shareItem.setLabel(shareLabels[i]);
    		shareItems.add(shareItem);
    	}
		return shareItems;
	}

    @JavascriptInterface  
    public void resize(final float height) {  
             runOnUiThread(new Runnable() {  
                     @Override
                     public void run() {  
                    	 // Takes the larger of the reported height and getContentHeight, both in
                    	 // CSS pixels, then multiplies by density for device pixels: 800 at
                    	 // density 3.0 gives 2400 px, at full screen width.
                    	 float webViewHeight = Math.max(height, contentWebView.getContentHeight());
                    	 contentWebView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int)(webViewHeight * getResources().getDisplayMetrics().density)));
                     }  
            	 });  
    }

	/**
	 * The result comes back to the handler as 202 on success or 203 on failure.
	 */
	private void requestNewsContent() {
		Map<String, String> params = new HashMap<String, String>();
		if (userInfo != null) {
			params.put("uid", String.valueOf(userInfo.pupilId));
		}else{
			params.put("uid", String.valueOf(-1));
		}
		params.put("news_id", newsId);
		new NewsDetailRequest(this, handler).requestNewsDetail(params);
	}
	//分享相关
	private void requestNewsInfo() {
		Map<String, String> params = new HashMap<String, String>();
		if (userInfo != null) {
			params.put("uid", String.valueOf(userInfo.pupilId));
		}else{
			params.put("uid", String.valueOf(-1));
		}
		params.put("news_id", newsId);
		new ShareRequest(this, handler).requestShare(params);
	}
	
	/**
	 * Page 1 marks a refresh; any later page is appended to the current comments.
	 */
	private void requestComments() {
		if (page == 1) {
			refreshing = true;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		if (userInfo != null) {
			params.put("uid", String.valueOf(userInfo.pupilId));
		}else{
			params.put("uid", String.valueOf(-1));
		}
		params.put("news_id", newsId);
		params.put("page", String.valueOf(page));
		new CommentListRequest(this, handler).requestCommentList(params);
	}
	
	/**
	 * which is an index into comments; it travels with the request so case 206 can update the same
	 * row through msg.arg1.
	 */
	private void likeComment(int which) {
		
		Map<String, String> params = new HashMap<String, String>();
		if (userInfo != null) {
			params.put("uid", String.valueOf(userInfo.pupilId));
		}else{
			params.put("uid", String.valueOf(-1));
		}
		params.put("cid", String.valueOf(comments.get(which).getCid()));
		new LikeCommentRequest(this, handler).requestLikeComment(params, which);
	}
	
	/**
	 * onClick chooses between this and unlikeNews from newsModel's current like state.
	 */
	private void likeNews() {
		Map<String, String> params = new HashMap<String, String>();
		if (userInfo != null) {
			params.put("uid", String.valueOf(userInfo.pupilId));
		}else{
			params.put("uid", String.valueOf(-1));
		}
		params.put("news_id", newsId);
		
		new LikeNewsRequest(this, handler).requestLikeNews(params);
	}
	
	private void unlikeNews() {
		Map<String, String> params = new HashMap<String, String>();
		if (userInfo != null) {
			params.put("uid", String.valueOf(userInfo.pupilId));
		}else{
			params.put("uid", String.valueOf(-1));
		}
		params.put("news_id", newsId);
		new UnlikeNewsRequest(this, handler).requestUnlikeNews(params);
	}

	/**
	 * Sends the raw, untrimmed text; on success case 212 reloads comment page 1.
	 */
	private void submitComment() {
		Map<String, String> params = new HashMap<String, String>();
		if (userInfo != null) {
			params.put("uid", String.valueOf(userInfo.pupilId));
		}else{
			params.put("uid", String.valueOf(-1));
		}
		params.put("news_id", newsId);
		params.put("content", commentInput.getText().toString());
		new PublishCommentRequest(this, handler).requestPublishComment(params);
	}
	
	@Override
	public void onCommentLikeClick(int which) {
		likeComment(which);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_share:
			ShareDialog shareDialog=new ShareDialog(this, this, R.style.shareDialogTheme, "");
			// newsModel stays null until the article has loaded, and the dialog is given it as it
			// is.
			shareDialog.setNewsModel(newsModel);
			 Logger.debug("NewsContentActivity--iv_share--mRsNewsContentModel="+newsModel);
			 shareDialog.setShareType(1);
			shareDialog.show();
			
			break;
		case R.id.btn_send:
			// Blank or whitespace-only input only shows a toast; the trim applies to this check,
			// not to the text sent.
			if(TextUtils.isEmpty(commentInput.getText().toString().trim())){
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				return;
			}

			String strComment = commentInput.getText().toString();
			// The byte form is built only for the debug log; submitComment reads the field again,
			// so the request still carries the plain text.
			try {
				strComment = Arrays.toString(strComment.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Logger.debug(""+strComment);
			submitComment();
			commentInput.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0); // 隐藏键盘
			break;
		case R.id.iv_comment:
			ListView list = commentListView.getRefreshableView();
			// Scrolls to adapter position 2, which counts the header rows.
			list.setSelection(2);
			break;
		case R.id.iv_like:
			// Taps are ignored until the article has loaded, since the like state comes from
			// newsModel.
			if (newsModel != null) {
				if (newsModel.getIs_like()) {
					unlikeNews();
				}else{
					likeNews();
				}
			}
			
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		rootLayout.addOnLayoutChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loading a blank page and freeing memory releases the article; nulling the field makes
		// the handler's resize case and loadHtml skip the WebView afterwards.
		if (contentWebView != null) {
			contentWebView.clearHistory();
			contentWebView.clearCache(true);
			contentWebView.loadUrl("about:blank");
			contentWebView.freeMemory();
			contentWebView = null;
		}
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms, as on a first layout, are skipped. Example with a threshold of 640: bottom
		// going from 1800 to 1000 shrinks by 800, so the send button replaces the like/share bar,
		// and growing back to 1800 restores the bar; the visibility checks avoid repeating a swap.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > layoutThreshold)) {
			if (sendButton.getVisibility() == View.GONE) {
				sendButton.setVisibility(View.VISIBLE);
				likeAndShareLayout.setVisibility(View.GONE);
			}
		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > layoutThreshold)) {
			if (likeAndShareLayout.getVisibility() == View.GONE) {
				sendButton.setVisibility(View.GONE);
				likeAndShareLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private static class NewsContentHandler extends WeakReferenceHandler<NewsContentActivity> {
		/**
		 * HTML of the article received most recently.
		 */
		private String contentHtml;

		public NewsContentHandler(NewsContentActivity target) {
			super(target);
		}

		@Override
		protected void onMessage(final NewsContentActivity target, Message msg) {
			switch(msg.what) {
			case 202: // news content loaded
				RsNewsContentModel rsModel = (RsNewsContentModel) msg.obj;
				// Replaces the stored article; the like toggle and share dialog read it from here
				// on.
				target.newsModel = rsModel;
				target.newsTitleView.setText(rsModel.getTitle());
				target.newsAuthorView.setText(rsModel.getDesc());
				target.newsTimeView.setText(rsModel.getDate());
				contentHtml = rsModel.getContent();
				loadHtml(target, contentHtml);
				if (rsModel.getIs_like()) {
					target.likeButton.setImageResource(R.drawable.icon_submit_like_selected);
				}else{
					target.likeButton.setImageResource(R.drawable.icon_submit_like_normal);
				}
				addRecommends(target, rsModel);
				break;
			case 203: // news content failed
				Logger.debug("----------(String) msg.obj = "+(String) msg.obj);
				ToastUtils.show((String) msg.obj);
				break;
			case 204: // comment list loaded
				// The refresh indicator is stopped first; an empty or null list appends nothing
				// but still updates the load state, so endless scrolling can see that no new rows
				// came.
				target.commentListView.onRefreshComplete();
				if (target.refreshing) {
					target.comments.clear();
					target.refreshing = false;
				}
				
				RsNewsCommentModel rsCommentModel = (RsNewsCommentModel) msg.obj;
				if (rsCommentModel.getList() != null && rsCommentModel.getList().size() > 0) {
					target.comments.addAll(rsCommentModel.getList());
				}
				target.scrollListener.updateLoadState(target.commentAdapter);
				target.commentAdapter.notifyDataSetChanged();
				break;
			case 205: // comment list failed
				target.commentListView.onRefreshComplete();
				// Clearing the flag on failure keeps a later page's reply from wiping the list.
				target.refreshing = false;
				ToastUtils.show((String) msg.obj);
				break;
			case 206: // comment liked
				int which = msg.arg1;
				// Updates the liked row locally, adding one to its count, instead of reloading the
				// comments.
				RsNewsCommentModel.ListEntity itemModel = target.comments.get(which);
				itemModel.setIsLike(true);
				itemModel.setLikes(itemModel.getLikes() + 1);
				target.commentAdapter.notifyDataSetChanged();
				break;
			case 207: // like comment failed
				ToastUtils.show((String) msg.obj);
				break;
			case 208: // news liked
				// RESULT_OK tells NewsListActivity, which opened this screen for result, to reload
				// its list.
				target.setResult(Activity.RESULT_OK);
				target.newsModel.setIs_like(true);
				target.likeButton.setImageResource(R.drawable.icon_submit_like_selected);
				break;
			case 209: // like news failed
				ToastUtils.show((String) msg.obj);
				break;
			case 210: // news unliked
				target.setResult(Activity.RESULT_OK);
				target.newsModel.setIs_like(false);
				target.likeButton.setImageResource(R.drawable.icon_submit_like_normal);
				break;
			case 211: // unlike news failed
				ToastUtils.show((String) msg.obj);
				break;
			case 212: // comment published
				// Going back to page 1 sets refreshing, so the new comment appears in a freshly
				// reloaded first page.
				target.page = 1;
				target.requestComments();
				break;
			case 213: // publish comment failed
				ToastUtils.show((String) msg.obj);
				break;
			case 3: // page finished, resize the WebView
				
				if (target.contentWebView != null) {
					// Runs script in the page that calls MyApp.resize with the body's measured
					// height, which lands in resize above.
					target.contentWebView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
				}
				break;
			case 50: // show loading
				target.getLoadingView().setVisibility(View.VISIBLE);
				break;
			case 51: // hide loading
				target.getLoadingView().setVisibility(View.GONE);
				break;
			case 301:
				ToastUtils.show((String) msg.obj);
				break;
			case 0:
				// Code 0 also sends the share request before its toast.
				target.requestNewsInfo();
				ToastUtils.show("");
				break;
			case 1:
				ToastUtils.show("");
				break;
			case 2:
				ToastUtils.show("");
				break;
			}
		}
		
		/**
		 * Skipped when the activity is gone or its WebView was released in onDestroy; the null
		 * base URL loads the HTML as plain data.
		 */
		private void loadHtml(final NewsContentActivity target, String content) {
			if (target != null && target.contentWebView != null) {
				Logger.debug("------content = " + content);
				target.contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			}
		}
		
		/**
		 * getRecommends must not return null, since size() is called unconditionally. Old rows are
		 * removed first; each new row opens another NewsContentActivity with the same "title" and
		 * "news_id" extras initData reads, and the tips line shows only when there are
		 * recommendations.
		 */
		private void addRecommends(final NewsContentActivity target, RsNewsContentModel rsModel) {
			final List<RsNewsContentModel.RecommendsEntity> list = rsModel.getRecommends();
			target.recommendLayout.removeAllViews();
			Logger.debug("--NewsContentActivity--addRecommendNews--list.size()"+list.size());
			if (list.size() > 0) {
				for (final RsNewsContentModel.RecommendsEntity recommend : list) {
					View item = View.inflate(target, R.layout.list_item_news_recommend, null);
					TextView title = (TextView)item.findViewById(R.id.tv_news_recommend);
					title.setText(recommend.getTitle());
					item.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle arg = new Bundle();
							arg.putString("title", recommend.getTitle());
							arg.putString("news_id", String.valueOf(recommend.getNews_id()));
							ActivityLauncher.start(target, NewsContentActivity.class, arg);
						}

					});
					
					target.recommendLayout.addView(item);
				}
				target.recommendTipsView.setVisibility(View.VISIBLE);
			} else {
				target.recommendTipsView.setVisibility(View.GONE);
			}
		}
	}

}
