/*
 * Shows a ranking list in one of two modes picked by the fragment argument: a personal ranking, or
 * a list of classes whose rows open that class's ranking. onActivityCreated finds the list view,
 * then setupAdapter reads the session user and the mode, sends the request and installs the
 * adapter. Request results reach onRequestResult, which stores data in fields and posts the result
 * code to the handler, where the list view is updated. In class mode the handler swaps a
 * RankingAdapter onto the same list view, and restoreClassAdapter swaps the class adapter back.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pridevio.activity.ClientApplication;
import com.pridevio.adapter.ClassRankingAdapter;
import com.pridevio.log.Logger;
import com.pridevio.common.AppConfig;
import com.pridevio.common.ClassInfo;
import com.pridevio.common.RankInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.GetClassInfoRequest;
import com.pridevio.request.RankingRequest;
import com.pridevio.utils.BitmapCache;
import com.pridevio.view.CircleImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 排行榜页面（个人、班级）
 *
 */
public class RankingDataFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Key read in setupAdapter; a missing value gives 0, which matches neither type, so no request
	 * is sent and no adapter is set.
	 */
	public static final String RANKING_TYPE_ARG = "ranking_type";

    // 个人
    public static final int TYPE_PERSONAL = 1;
    // 班级
    public static final int TYPE_CLASS = 2;
    
    private Activity activity;
    private View rootView;
    private ListView listView;
    private ClassRankingAdapter classAdapter;
    private RankingAdapter adapter;
    /**
     * Class rows from the last class response; the position of a tapped class row is used as an
     * index into this list.
     */
    private List<ClassInfo> rankList;
    /**
     * Rows shown by RankingAdapter, read directly by its getCount and getItem; when the user's own
     * rank is returned it sits at index 0.
     */
    private List<RankInfo> rankingItems;
    private UserInfo userInfo;
    private View emptyView;
    private String errorMessage;
    
    private int rankingType;
    /**
     * False while one class's ranking is shown, so a tap there does not index rankList with a row
     * from a different list; set true again by a 308 result or enableItemClick.
     */
    private boolean itemClickEnabled = true;
    /**
     * True only while a RankingAdapter has replaced the class adapter in class mode;
     * restoreClassAdapter checks and clears it.
     */
    private boolean hasPendingAdapter;

    /**
     * Built without a Looper, so messages run on the thread that created the fragment; the message
     * codes are the result types passed through from onRequestResult.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 班级列表
                case 195:
                    // A null or empty class list shows the empty view instead of giving the
                    // adapter data.
                    if (rankList != null && rankList.size() > 0) {
                    	classAdapter.setData(rankList);
                    } else {
                    	listView.setEmptyView(emptyView);
                    }
                    break;
                case 196:
                	listView.setEmptyView(emptyView);
                	showToast(errorMessage);
                    break;
                // 个人排行榜
                case 307:
                	// In personal mode the adapter already exists and just rereads rankingItems;
                	// in class mode this result comes from requestClassRanking, so a new adapter
                	// replaces the class list and row taps are blocked.
                	if (rankingType == TYPE_PERSONAL) {
                    	adapter.notifyDataSetChanged();
					} else if (rankingType == TYPE_CLASS) {
                        hasPendingAdapter = true;
                        itemClickEnabled = false;
                        adapter = new RankingAdapter(activity);
                        listView.setAdapter(adapter);
                    }
                	
                    break;
                case 308:
                	// Clicks are re-enabled so another class can be picked after a failed class
                	// ranking request.
                	listView.setEmptyView(emptyView);
                	itemClickEnabled = true;
                	showToast(errorMessage);
                    break;
                default:
                    break;
            }
        }
    };
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ranking_data, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
        
        setupAdapter();
    }
    
    private void setupAdapter() {
    	userInfo = ClientApplication.getInstance().getSessionManager().getUserInfo(activity);
    	// getArguments() must be non-null here, so the fragment has to be created with an
    	// arguments bundle.
    	rankingType = getArguments().getInt(RANKING_TYPE_ARG, 0);
    	
        switch (rankingType) {
		case TYPE_PERSONAL:
			listView.setOnItemClickListener(this);
			
			// The adapter is set after the request is sent; until rankingItems is filled getCount
			// returns 0, and the 307 message refreshes the list.
			loadPersonalRanking();
			adapter = new RankingAdapter(activity);
			listView.setAdapter(adapter);
			
			break;
        case TYPE_CLASS:
            listView.setOnItemClickListener(itemClickListener);
            
            loadClassList();
            // rankList may still be null at this point; the 195 message later passes the loaded
            // list through setData.
            classAdapter = new ClassRankingAdapter(activity, rankList);
            listView.setAdapter(classAdapter);
            
            break;

        default:
			break;
		}
    }
    
    // 班级列表
    private void loadClassList() {
    	if (userInfo != null) {
			GetClassInfoRequest infoRequest = new GetClassInfoRequest("", "", 3);
            infoRequest.setStuId(userInfo.pupilId);
            sendRequest(infoRequest, this);
    	}
    }

    // 个人排行榜
    private void loadPersonalRanking() {
    	if (userInfo != null) {
    		sendRequest(new RankingRequest(userInfo.pupilId), this);
    	}
    }
    
    private void initListView() {
    	emptyView = rootView.findViewById(R.id.empty_view_layout);
        listView = (ListView) rootView.findViewById(R.id.lsv_ranking_data);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Image loading pauses while the list scrolls but not during a fling.
        PauseOnScrollListener onScrollListener = new PauseOnScrollListener(imageLoader, true, false);
        listView.setOnScrollListener(onScrollListener);
    }

	/**
	 * Personal-mode row taps do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// no-op
	}
	
	@Override
    public void onRequestResult(int type, BaseRequest request) {
        switch (type) {
            case 195:
                if (request instanceof GetClassInfoRequest) {
                    rankList = ((GetClassInfoRequest) request).getClassList();
                }

                handler.sendEmptyMessage(195);
                break;
            case 196:
                handler.sendEmptyMessage(196);
                break;
                
            case 307:
            	if (request instanceof RankingRequest) {
					RankInfo myRank = ((RankingRequest) request).getMyRank();
					rankingItems = ((RankingRequest) request).getRankList();
					if (myRank != null) {
						// Prepending the user's own rank shifts the ranked rows down by one, e.g.
						// a top-10 list plus myRank becomes 11 rows with the user at 0 and first
						// place at 1.
						rankingItems.add(0, myRank);
					}
				}

            	Logger.debug("----------size = " + rankingItems.size());
                handler.sendEmptyMessage(307);
                break;
            case 308:
            	if (request instanceof RankingRequest) {
            		// errorMessage is only updated from a RankingRequest; the handler shows it in
            		// a toast.
            		errorMessage = ((RankingRequest) request).getErrorMessage();
				}
            	
                handler.sendEmptyMessage(308);
                break;
                
            default:
                break;
        }
    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickEnabled) {
            	// Assumes row position equals the index in rankList, the same list handed to
            	// classAdapter.
            	ClassInfo info = rankList.get(position);
				if (info != null) {
					requestClassRanking(info);
				}				
            }
        }
    };

	protected void requestClassRanking(ClassInfo info) {
		sendRequest(new RankingRequest(userInfo.pupilId, info.classId), this);
	}
	
	/**
     * 若正显示某个班级的排行榜，则换回班级列表适配器，返回是否已换回
     */
    public boolean restoreClassAdapter() {
        // Returns false in personal mode or when the class list is already showing;
        // itemClickEnabled stays false here until enableItemClick is called.
        boolean isShowing = false;
        if (rankingType == TYPE_CLASS) {
            if (hasPendingAdapter) {
                listView.setAdapter(classAdapter);
                hasPendingAdapter = false;
                isShowing = true;
            }
        }
        return isShowing;
    }
    
    /**
     * 将秒转为小时
     *
     * @param seconds
     * @return
     */
    public CharSequence formatHours(long seconds) {
        // Divides by 3600 and rounds half-up to two decimals, e.g. 5400 s gives 1.50, printed as
        // "1.5" since the double drops the trailing zero; 100 s (0.0277...) gives 0.03.
        BigDecimal divide = new BigDecimal(seconds).divide(new BigDecimal(60 * 60), 2, BigDecimal.ROUND_HALF_UP);
        double hours = divide.doubleValue();
        return String.valueOf(hours);
    }
    
    public void enableItemClick() {
        itemClickEnabled = true;
    }
    
    class RankingAdapter extends BaseAdapter {
    	
    	private LayoutInflater inflater;
    	private DisplayImageOptions imageOptions;
    	
    	public RankingAdapter(Context context) {
    		inflater = LayoutInflater.from(context);
    		imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
    				.cacheInMemory(true).showImageOnFail(R.drawable.ic_launcher).build();
		}
    	
        @Override
        public int getCount() {
            // A null or empty list gives 0 rows.
            return rankingItems != null && rankingItems.size() > 0 ? rankingItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return rankingItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	RankInfo item = (RankInfo) getItem(position);

            ViewHolder row = null;
            // A new row inflates the layout and looks up its views once; a recycled row takes its
            // holder from the tag set just before returning.
            if (convertView == null) {
            	row = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_ranking_data, parent, false);

                row.orderText = (TextView) convertView.findViewById(R.id.tv_order);
                row.headerIcon = (CircleImageView) convertView.findViewById(R.id.iv_header_icon);
                row.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                row.studyTimeText = (TextView) convertView.findViewById(R.id.tv_study_time);
                row.dividerView = convertView.findViewById(R.id.divider_line_view);
            } else {
                row = (ViewHolder) convertView.getTag();
            }
            
            if (item != null) {
				// The avatar URL is AppConfig.AVATAR_URL followed by the md5 of the pupil's
				// picture field.
				String imageUrl = AppConfig.AVATAR_URL + BitmapCache.md5(item.pupilHeaderPic);
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl,
						row.headerIcon, imageOptions);
				
				// 个人学习时间
                row.studyTimeText.setText(formatHours(item.sumTime) + "h");
				// Row 0 is shown as the user's own row with the rank text and black colors plus a
				// divider; every other row shows the name in light black. Both branches set every
				// property because rows are recycled.
				if (position == 0) {
					// 学习名次
					row.nameText.setText("第" + item.rank + "名");
	                row.nameText.setTextColor(Color.BLACK);
	                row.studyTimeText.setTextColor(Color.BLACK);
	                row.dividerView.setVisibility(View.VISIBLE);
	            } else {
	                // 名字
	            	row.nameText.setText(item.pupilName);
	            	// getResources() needs the fragment to be attached to its activity.
	            	row.nameText.setTextColor(getResources().getColor(R.color.light_black));
	                row.studyTimeText.setTextColor(getResources().getColor(R.color.light_black));
	                row.dividerView.setVisibility(View.GONE);
	            }
				
				// Positions 1 to 3 get the first, second and third badge images with empty text;
				// later positions show the position number, which equals the rank because row 0
				// holds the user, e.g. position 4 shows "4".
				if (position == 0) {
					row.orderText.setText("我");
					// setBackground exists from API 16; older versions use setBackgroundDrawable
					// to clear the badge left by a recycled row.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						row.orderText.setBackground(null);
		            } else {
		            	row.orderText.setBackgroundDrawable(null);
		            }
					
	            } else if (position == 1) {
	            	row.orderText.setText("");
	            	row.orderText.setBackgroundResource(R.drawable.list_first);
	            } else if (position == 2) {
	            	row.orderText.setText("");
	            	row.orderText.setBackgroundResource(R.drawable.list_second);
	            } else if (position == 3) {
	            	row.orderText.setText("");
	            	row.orderText.setBackgroundResource(R.drawable.list_third);
	            } else {
	            	row.orderText.setText(String.valueOf(position));
	            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            		row.orderText.setBackground(null);
		            } else {
		            	row.orderText.setBackgroundDrawable(null);
		            }
	            }
			}
            
            convertView.setTag(row);
            return convertView;
        }

        /**
         * Caches the row's child views so a recycled row skips findViewById.
         */
        class ViewHolder {
            // 成绩排行
            private TextView orderText;
            // 名字
            private TextView nameText;
            // 学习时间
            private TextView studyTimeText;
            // 头像
            private CircleImageView headerIcon;

			private View dividerView;
        }
    }
}
