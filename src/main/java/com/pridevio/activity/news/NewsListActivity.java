/*
 * Shows a paginated, pull-to-refresh list of news items of one type, read from the "type" extra
 * with 1 as default. loadNews sends the current page and type, and NewsListHandler clears the list
 * on a page-1 reply, marked by refreshing, and appends on later pages. Tapping an item opens
 * NewsContentActivity for result; when it reports RESULT_OK after a like or unlike, the list
 * reloads from page 1.
 */
package com.pridevio.activity.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peterwang.pull2refresh.PullToRefreshBase;
import com.peterwang.pull2refresh.PullToRefreshListView;
import com.pridevio.activity.BasicActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.WeakReferenceHandler;
import com.pridevio.adapter.NewsListAdapter;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.model.response.news.RsNewsListModel;
import com.pridevio.request.news.NewsListRequest;
import com.pridevio.utils.ui.ActivityLauncher;
import com.pridevio.utils.ui.ToastUtils;
import com.pridevio.view.loadmore.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListActivity extends
BasicActivity {

	/**
	 * Set when page 1 is requested so the next successful reply replaces the list instead of
	 * appending to it.
	 */
	private boolean refreshing;
	private List<RsNewsListModel.ListEntity> newsList;
	private NewsListAdapter adapter;
	private EndlessScrollListener scrollListener;
	private TextView backButton;
	private TextView titleView;
	private PullToRefreshListView newsListView;
	
	private UserInfo userInfo;
	/**
	 * type is sent with every request; page counts from 1 and is advanced by endless scrolling.
	 */
	private int type = 1;
	private int page = 1;
	private NewsListHandler handler = new NewsListHandler(NewsListActivity.this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		// initView must run before initData, which writes to titleView, and initData before setup,
		// since the adapter needs newsList.
		initView();
		initData();
		setup();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	@Override
	public void initView() {
		backButton = (TextView)findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		newsListView = (PullToRefreshListView)findViewById(R.id.lv_news);
	}

	@Override
	public void initData() {
		userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo((Context) this);
		newsList = new ArrayList<RsNewsListModel.ListEntity>();
		Bundle arg = getIntent().getExtras();
		if (arg != null) {
			String title = arg.getString("title");
			if (title != null) {
				titleView.setText(title);
			}
			// A missing "type" extra keeps the default 1.
			type = arg.getInt("type", 1);
		}
		
	}
	
	private void setup() {
		initListView();
		loadNews();
	}

	private void initListView() {
		adapter = new NewsListAdapter(this, newsList);
		ListView listView = newsListView.getRefreshableView();
		listView.setAdapter(adapter);
		newsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 1 makes loadNews set refreshing, so the reply replaces the
				// list.
				page = 1;
				loadNews();
			}
		});
		scrollListener = new EndlessScrollListener() {
			@Override
			public void loadPage(int page) {
				// The page parameter shadows the field; the activity's own counter is incremented
				// and sent.
				NewsListActivity.this.page++;
				loadNews();
			}
			@Override
			public int getTotalCount() {
				return newsList.size();
			}
		};
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the pull-to-refresh header
				RsNewsListModel.ListEntity item = newsList.get(position - 1);
				Bundle arg = new Bundle();
				arg.putString("title", item.getTitle());
				arg.putString("news_id", String.valueOf(item.getNews_id()));
				// Request code 0 is the one onActivityResult checks before reloading.
				ActivityLauncher.startForResult(NewsListActivity.this, NewsContentActivity.class, arg, 0);
			}
		});
	}
	
	private void loadNews() {
		if (page == 1) {
			refreshing = true;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		if (userInfo != null) {
			params.put("uid", String.valueOf(userInfo.pupilId));
		}else{
			// A missing session sends uid -1.
			params.put("uid", String.valueOf(-1));
		}
		params.put("type", String.valueOf(type));
		params.put("page", String.valueOf(page));
		
		new NewsListRequest(this, handler).requestNewsList(params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code or result leaves the list untouched.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			page = 1;
			loadNews();
		}
	}
	
	private static class NewsListHandler extends WeakReferenceHandler<NewsListActivity> {

		public NewsListHandler(NewsListActivity target) {
			super(target);
		}

		@Override
		protected void onMessage(NewsListActivity target, Message msg) {
			switch(msg.what) {
			case 200: // news list loaded
				// The refresh indicator stops first; an empty or null list appends nothing but
				// still updates the load state for endless scrolling.
				target.newsListView.onRefreshComplete();
				if (target.refreshing) {
					target.newsList.clear();
					target.refreshing = false;
				}
				
				RsNewsListModel rsModel = (RsNewsListModel) msg.obj;
				Logger.debug("-----NewsListActivity------rsModel="+rsModel);
				Logger.debug("-----NewsListActivity------rsModel.getList().size="+(rsModel.getList() != null ? rsModel.getList().size() : 0));
				if (rsModel.getList() != null && rsModel.getList().size() > 0) {
					Logger.debug("-----NewsListActivity------rsModel.getList().size="+rsModel.getList().size());
					target.newsList.addAll(rsModel.getList());
				}
				target.scrollListener.updateLoadState(target.adapter);
				target.adapter.notifyDataSetChanged();
				break;
			case 201: // news list failed
				target.newsListView.onRefreshComplete();
				// Clearing the flag on failure keeps a later page's reply from wiping the list.
				target.refreshing = false;
				ToastUtils.show((String) msg.obj);
				break;
			case 50: // show loading
				target.getLoadingView().setVisibility(View.VISIBLE);
				break;
			case 51: // hide loading
				target.getLoadingView().setVisibility(View.GONE);
				break;
			}
		}

	}

}
