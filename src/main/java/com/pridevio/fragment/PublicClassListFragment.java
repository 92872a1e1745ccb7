/*
 * Shows a pupil's public classes as a paged list with pull-to-refresh and load-more, plus a top
 * advert banner in one package build. Network results reach onRequestResult, which stores the
 * payload in a field and posts a message code. The handler then appends pages, updates paging
 * flags, stops the refresh indicators and picks between banner and empty view. curPage and
 * noMoreData are shared by the first load, refresh, load-more and the PublicClassManager callback.
 * The callback is registered in onActivityCreated and removed in onDestroy.
 */
package com.pridevio.fragment;

import android.app.Dialog;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.MainActivity;
import com.pridevio.activity.PreviewPublicClassActivity;
import com.pridevio.activity.WebViewLoadUrlActivity;
import com.pridevio.adapter.PublicClassAdapter;
import com.pridevio.log.Logger;
import com.pridevio.common.AppConfig;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.StringHolder;
import com.pridevio.cuotiben.R;
import com.pridevio.database.PublicClassManager;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.AdvertRequest;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.PublicClassListRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.CustomListView;
import com.pridevio.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开课课程列表
 *
 */
public class PublicClassListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Argument keys read in initData; a missing pupilId becomes 0 and a missing isPupilin becomes
	 * false.
	 */
	public static final String PUPIL_ID_ARG = "pupilId";
	public static final String IS_PUPILIN_ARG = "isPupilin";

	/**
	 * A returned page with fewer items than this is taken as the last page.
	 */
	private static final int PAGE_SIZE = 10;

	private FragmentActivity activity;
	
	private View rootView;
	private PublicClassAdapter adapter;
	private CustomListView listView;
	private SwipeRefreshLayout refreshLayout;
	private View emptyView;
	/**
	 * Only the most recent page, set in onRequestResult before message 216 is posted; classes
	 * holds all pages and backs the adapter.
	 */
	private List<PublicClassInfo> classList;
	private View bannerLayout;
	/**
	 * Latest advert item: the first value is the banner's file id and the second is the URL opened
	 * when the banner is clicked.
	 */
	private StringHolder bannerInfo;
	private Dialog loadingDialog;

	/**
	 * Shared with the adapter, so it is cleared and appended in place and never replaced.
	 */
	private List<PublicClassInfo> classes = new ArrayList<PublicClassInfo>();
	//数据信的页码
	private int curPage = 1;
	/**
	 * reloadData and onRefresh only request when this is above 0, while initData requests whatever
	 * its value.
	 */
	private int pupilId;
	/**
	 * Passed to every list request; when true the adapter hides its join control.
	 */
	private boolean isPupilin;
	/**
	 * Set by a short page, an empty page or a failed request, and cleared only in reloadData;
	 * while true, onLoadMore sends nothing.
	 */
	private boolean noMoreData;
	private ImageView bannerImage;
	
	/**
	 * Any class added or removed through the manager reloads the list from page 1, whatever the
	 * class id.
	 */
	private PublicClassManager.PublicClassListener callback = new PublicClassManager.PublicClassListener() {
        @Override
        public void onClassAdded(int publicClassId) {
            Logger.debug("--PublicClassManage--onJoinPublicClass-------publicClassId="
                    + publicClassId + ",isPupilin=" + isPupilin);
            reloadData();
        }

        @Override
        public void onClassRemoved(int publicClassId) {
            Logger.debug("--PublicClassManage--onQuitPublicClass-------publicClassId="
                    + publicClassId + ",isPupilin=" + isPupilin);
            reloadData();
        }
    };
    
	/**
	 * Reloads from page 1 if online and pupilId is positive; offline it only stops both indicators
	 * so they don't spin forever.
	 */
	private void reloadData() {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			if (pupilId > 0) {
				curPage = 1;
				noMoreData = false;
				// Rows are cleared before the request so stale items are not shown while page 1
				// loads.
				classes.clear();
				adapter.notifyDataSetChanged();
				// curPage++ sends page 1 and leaves curPage at 2 for the next load-more.
				sendRequest(new PublicClassListRequest(activity, pupilId, isPupilin, curPage++), this);
			}
		} else {
			refreshLayout.setRefreshing(false);
			refreshLayout.setLoading(false);
		}
	}
	
    /**
     * Runs the UI updates for the result codes that onRequestResult posts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 公开课列表返回
                case 216:
                    // List success: a page of 7 is appended and sets noMoreData, since 7 < 10; a
                    // full page of 10 keeps load-more open.
                    hideLoading();
                    if (classList != null && classList.size() > 0) {
                        classes.addAll(classList);
                        if (classList.size() < PAGE_SIZE) {
                        	noMoreData = true;
                        }
                    } else {
                    	noMoreData = true;
                    }

                    adapter.notifyDataSetChanged();

                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    
                    // In this package the advert request follows every list result, and the
                    // 309/310 cases decide the empty view; other builds show it here when the last
                    // page was empty.
                    if (activity.getPackageName().equals("com.pridevio.cuotiben")) {
        				AdvertRequest advRequest = new AdvertRequest("OpenCourse");
            			sendRequest(advRequest, PublicClassListFragment.this);
        			} else {
        				if (classList == null || classList.isEmpty()) {
    						listView.setEmptyView(emptyView);
    					}
        			}
                    
                    break;
                // 公开课列表请求失败
                case 217:
                    // Failure also sets noMoreData, so load-more stays off until a refresh or
                    // manager callback calls reloadData.
                    hideLoading();
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    
                    noMoreData = true;
                    showToast("获取公开课信息失败");
                    
                    if (activity.getPackageName().equals("com.pridevio.cuotiben")) {
                    	AdvertRequest advRequest = new AdvertRequest("OpenCourse");
            			sendRequest(advRequest, PublicClassListFragment.this);
        			}
                    
                    break;
                //广告返回
                case 309:
                	hideLoading();
                	// The banner shows only when the advert has a non-empty file id, loaded from
                	// the download endpoint by file_id with 10px rounded corners, memory caching
                	// and a fallback image on failure.
                	if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.getFirst())) {
                        bannerLayout.setVisibility(View.VISIBLE);

                        String url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + bannerInfo.getFirst();
                        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            					.showImageOnFail(R.drawable.image_load_fail).considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)).build();
                		ImageLoader.getInstance().displayImage(url, bannerImage, options);
    				} else {
    					// With no banner, the empty view is shown if the last list page had no
    					// items.
    					bannerLayout.setVisibility(View.GONE);
    					
    					if (classList == null || classList.isEmpty()) {
    						listView.setEmptyView(emptyView);
    					}
    				}
                    break;
                // 广告请求失败
                case 310:
                	hideLoading();
                	// A failed advert request hides the banner and falls back to the same
                	// empty-view check.
                	bannerLayout.setVisibility(View.GONE);
                	
                	if (classList == null || classList.isEmpty()) {
						listView.setEmptyView(emptyView);
					}
                	break;
            }
        }
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view.
		rootView = inflater.inflate(R.layout.fragment_public_class_list, null, false);
		return rootView;
	}
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: activity must be set before initViews, which checks its package and
        // builds the adapter, and initData needs that adapter.
        activity = getActivity();
        // Paired with removeListener in onDestroy.
        PublicClassManager.getInstance().addListener(callback);
        initViews();
        initData();
    }
    
	private void initViews() {
        emptyView = rootView.findViewById(R.id.empty_view_layout);
        listView = (CustomListView) rootView.findViewById(R.id.find_class_listview);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        refreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnLoadMoreListener((SwipeRefreshLayout.OnLoadMoreListener) this);
        refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
        // BOTH enables both onRefresh at the top and onLoadMore at the bottom.
        refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        refreshLayout.setLoadWhenNotFull(false);

        // Only this package gets a banner view; the banner handler cases are reached only through
        // the advert request, which is sent only in this package.
        if (activity.getPackageName().equals("com.pridevio.cuotiben")) {
        	bannerLayout = initBannerView();
        }
        
        adapter = new PublicClassAdapter(classes, activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
	
    /**
     * 初始化顶部广告栏
     */
    private View initBannerView() {
        // Lazy: the banner views are looked up and the click listener is attached once, then
        // reused.
        if (bannerLayout == null) {
            bannerLayout = rootView.findViewById(R.id.banner_layout);

            bannerImage = (ImageView) bannerLayout.findViewById(R.id.iv_banner_url);
            bannerImage.setOnClickListener(this);
        }
        
        return bannerLayout;
    }

    /**
     * Adds a 10dp spacer header once; the header count check stops repeated calls from stacking
     * spacers.
     */
    private void addListHeader() {
        //listView增加一个头部，使得列表与上部留出一定空间
        if (listView.getHeaderViewsCount() == 0) {
            View v = new View(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.FILL_PARENT,
                            CommonUtils.dpToPx(10));
            Logger.debug("listviewAddHeadView--layoutParams=" + layoutParams);
            v.setLayoutParams(layoutParams);
            listView.addHeaderView(v);
        }
    }
    
    private void initData() {
        IntentFilter filter = new IntentFilter("add_public_class");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        Bundle bundle = getArguments();
        Logger.debug("--FindClassFragment--initData-bundle=" + bundle);
        if (bundle != null) {
            // Defaults apply per key, so a bundle missing one key still reads the other.
            pupilId = bundle.getInt(PUPIL_ID_ARG, 0);
            isPupilin = bundle.getBoolean(IS_PUPILIN_ARG, false);
            Logger.debug("--FindClassFragment--initData-pupilId=" + pupilId + ",isPupilin=" + isPupilin);
        }

        // The join control is hidden when the list holds classes the pupil is already in.
        if (isPupilin == true) {
            adapter.setShowJoin(false);
        } else {
            adapter.setShowJoin(true);
        }

        // The first load shows the blocking dialog and requests page 1, leaving curPage at 2;
        // offline it only shows a toast and requests nothing.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            showLoading();
            sendRequest(new PublicClassListRequest(activity, pupilId, isPupilin, curPage++), this);
        } else {
            showToast(activity.getString(R.string.no_network));
        }
    }
    
    private void showLoading() {
        
    	// The dialog is created once and reused by later calls.
    	if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(activity);
        }
        
        loadingDialog.show();
    }

    private void hideLoading() {
        // Dismisses only a visible dialog, so calling this twice is harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
        	loadingDialog.dismiss();
        }
    }
    
	@Override
	public void onRequestResult(int type, BaseRequest request) {
		switch (type) {
            case 216:
                classList = ((PublicClassListRequest) request).getClasses();
                handler.sendEmptyMessage(216);
                break;
            case 217:
                handler.sendEmptyMessage(217);
                break;
                
            case 309:
            	bannerInfo = ((AdvertRequest) request).getAdvItem();
            	handler.sendEmptyMessage(309);
				break;
            case 310:
            	handler.sendEmptyMessage(310);
				break;				
                
            default:
                break;
        }
	}
	
	// 上拉加载回调
	@Override
	public void onLoadMore() {
        Logger.debug("--PublicClassListFragment--onLoad-curPage=" + curPage);

        // Requests the next page and advances it, e.g. curPage 2 is sent and becomes 3; with no
        // more data it only stops the indicators.
        if (noMoreData == false) {
            sendRequest(new PublicClassListRequest(activity, pupilId, isPupilin, curPage++), this);
        } else {
            refreshLayout.setLoading(false);
            refreshLayout.setRefreshing(false);
        }
    }

	// 下拉刷新回调
	@Override
	public void onRefresh() {
		Logger.debug("--FindClassFragment--onRefresh-");

        // reloadData clears the list again and resets paging; with no pupil id the spinner is just
        // stopped.
        if (pupilId > 0) {
        	classes.clear();
        	adapter.notifyDataSetChanged();
            reloadData();
        } else {
        	// 停止refresh动画
            refreshLayout.setRefreshing(false);
        }
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the advert's second value in the in-app web view; nothing happens before an advert
		// has loaded.
		case R.id.iv_banner_url:
			if (bannerInfo != null) {
				WebViewLoadUrlActivity.launch(activity, bannerInfo.getSecond());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the row view's tag, not the position, so the spacer header offset
        // does not affect which class opens.
        PublicClassInfo data = (PublicClassInfo) view.getTag(R.id.tag_second);
        Logger.debug("--PublicClassListFragment-onItemClick-info=" + data);

        if (data != null) {
        	// itemIndex stays 0 unless the host is MainActivity with a pager-bearing
        	// ActiveListFragment under the examination id.
        	int itemIndex = 0;
    		if (activity instanceof MainActivity) {
    			Fragment fragment = ((MainActivity) activity).getFragmentById(R.id.examination);
    			if (fragment instanceof ActiveListFragment) {
    				ActiveListFragment examinationFragment = (ActiveListFragment) fragment;
    				if (examinationFragment != null && examinationFragment.viewPager != null) {
    					itemIndex = examinationFragment.viewPager.getCurrentItem();
    				}
    			}
    		}
    		
    		// Either branch opens the preview screen for the tapped class.
    		if (itemIndex == 0) {
                PreviewPublicClassActivity.start(getActivity(), data);
    		} else {
                PreviewPublicClassActivity.start(getActivity(), data);
    		}
        }
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops manager events from reloading a destroyed fragment.
        PublicClassManager.getInstance().removeListener(callback);
    }
}
