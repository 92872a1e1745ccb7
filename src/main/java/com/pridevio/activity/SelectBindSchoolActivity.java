/*
 * Lets the user choose schools to bind and returns them to the caller. On creation it checks
 * connectivity, sends a school request and shows a rotating dialog; onTaskResult stores the
 * schools and posts the task id to a Handler, which dismisses the dialog and, for id 280, turns
 * each school into a parentless TreeNode in the first list. Taps go through
 * firstLevelClickListener: it toggles leaves, highlights level-1 nodes and records leaves in
 * checkedNodes. It then calls openNode on the current adapter. A level-0 parent replaces the first
 * list with its children, and a level-1 parent opens the slide panel and fills the second list.
 * The OK button maps checked leaves back to schools by matching node text against schoolName.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.BindSchoolInfo;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.BindSchoolRequest;
import com.pridevio.db.TopicLoader;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.SearchResponseData;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.HorizontalSlideView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectBindSchoolActivity extends BaseActivity {
	/**
	 * Intent extra key under which submitSelection stores the Serializable list of chosen
	 * BindSchoolInfo entries.
	 */
	public static final String RESULT_LIST = "resultList";
	
	/**
	 * Schools from the last successful request; submitSelection matches checked leaf texts against
	 * the schoolName of each entry here.
	 */
	private ArrayList<BindSchoolInfo> schoolInfos;
	/**
	 * Set back to null whenever a TreeNodeAdapter is built or the search text changes.
	 */
	private View pendingView;
	private UserInfo userInfo;
	//选择学校编辑框
	private EditText searchInput;
	//请求学校布局
	private RelativeLayout loadSchoolLayout;
	//选择面板
	private HorizontalSlideView slideView;
	//头部标题栏的按钮
	private TextView backButton ,titleView,commonButton;
	//右侧文字
	private TextView cancelSearchView;
	/**
	 * Created and shown by initData; the handler dismisses it and sets it to null on every
	 * message, whatever its id.
	 */
	private Dialog loadingDialog;
	private TopicLoader userInfoService;
	//一级班级list
	private ListView firstListView;
	//二级班级list
	private ListView secondListView;
	//二级适配器
	private TreeNodeAdapter secondLevelAdapter;
	//所有节点
	private List<TreeNode> allTreeNodes = new ArrayList<TreeNode>();
	//当前已经选择的叶子节点列表
	private List<TreeNode> checkedNodes = new ArrayList<TreeNode>();
	//当前显示的学校数据
	private List<TreeNode> rootNodes = new ArrayList<TreeNode>();
	//当前正在操作的学校Adapter
	private TreeNodeAdapter currentAdapter;
	//当前显示的FirstClick对象
	private TreeNode selectedTreeNode;
	//当前显示的ZFirstClick对象
	private TreeNode selectedLeafNode;
	private SearchResponseData searchResponse = null;
	private List<ItemDefineSortData> sortData = null;
	/**
	 * Latest search box text, updated on every change by searchTextWatcher.
	 */
	private String searchText = "";

	/**
	 * Created on the activity's thread, so request results posted from onTaskResult are applied to
	 * the views on that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			switch (msg.what) {
			case 280:
				if (schoolInfos != null && schoolInfos.size() > 0) {
					for (int i = 0 ; i < schoolInfos.size() ; i++) {
						// Each school becomes a root node labelled with its name; allTreeNodes
						// then takes its own copy of rootNodes so clearing the search can restore
						// it.
						TreeNode el = new TreeNode(schoolInfos.get(i).schoolName, "");
						el.setParent(null);
						rootNodes.add(el);
					}
				}
				allTreeNodes = new ArrayList<TreeNode>(rootNodes);
				
				//初始化，先将一级学校绑定到数据源上
				if (rootNodes.size() > 0) {
					currentAdapter = new TreeNodeAdapter(SelectBindSchoolActivity.this, rootNodes);
					firstListView.setAdapter(currentAdapter);
				}
				break;
			case 281:
				Toast.makeText(SelectBindSchoolActivity.this, "获取学校失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};					
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bind_school);
		initViews();
		initData();
	}

	@Override
	public void onTaskResult(int taskId, BaseRequest request) {
		switch (taskId) {
		case 280:
			// The schools are stored before the message is posted so the handler can read them
			// when it builds the root nodes.
			schoolInfos = ((BindSchoolRequest)request).getSchools();
			handler.sendEmptyMessage(280);
			break;
		case 281:
			handler.sendEmptyMessage(281);
			break;

		default:
			break;
		}
	}

	@Override
	public void initViews() {
		userInfoService = ClientApplication.getInstance().getSessionManager();
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		commonButton = (TextView) findViewById(R.id.btn_common);
		commonButton.setText(R.string.buttonOK);
		commonButton.setVisibility(View.VISIBLE);
		commonButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText("绑定学校");
		titleView.setVisibility(View.VISIBLE);
		cancelSearchView = (TextView) findViewById(R.id.tv_cancel_search);
		cancelSearchView.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.et_input_search_school);
		searchInput.addTextChangedListener(searchTextWatcher);
		loadSchoolLayout = (RelativeLayout) findViewById(R.id.rl_load_school);
		slideView = (HorizontalSlideView) findViewById(R.id.horizontalslideview);
		// Swiping is disabled; the panel opens only from openNode on a level-1 node and closes
		// from the back button, the back key or a search change.
		slideView.setSlideEnabled(false);
		firstListView = (ListView) findViewById(R.id.listview_items);
		firstListView.setOnItemClickListener(firstLevelClickListener);
		secondListView = (ListView)findViewById(R.id.listview_items_second_catalog);
	}
	
	/**
	 * Builds a three-level tree: 30 roots, each with 20 grade nodes, each with 20 class leaves,
	 * giving 600 grades and 12,000 leaves.
	 */
	private void addSampleSchools() {
		for (int i = 0; i < 30; i++) {
			TreeNode rootNode = new TreeNode("新东方学校" + i, "");
			rootNode.setParent(null);
			List<TreeNode> firstChildren = new ArrayList<TreeNode>();
			for (int j = 0; j < 20; j++) {
				TreeNode n = new TreeNode("小学" + j + "年级", "");
				n.setParent(rootNode);
				firstChildren.add(n);
				List<TreeNode> secondChildren = new ArrayList<TreeNode>();
				for (int k = 0; k < 20; k++) {
					TreeNode t = new TreeNode(k + "班", "");
					t.setParent(n);
					secondChildren.add(t);
				}
				n.setChildren(secondChildren);
			}
			rootNode.setChildren(firstChildren);
			
			// 将rootNode添加到rootNodes中
			if (rootNodes == null) {
				rootNodes = new ArrayList<TreeNode>();
			}
			rootNodes.add(rootNode);
			
		}
	}
	
	@Override
	public void initData() {
		// Without a connection only a toast is shown; no request is sent and the list stays empty.
		if (NetworkUtils.isNetworkConnected(this)) {
			sendRequest(new BindSchoolRequest(this), this);
			loadingDialog = DialogHelper.createRotateDialog(this);
			loadingDialog.show();
		}else {
			Toast.makeText(this, "网络连接异常，请检查网络连接", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			//侧边栏打开，先关闭
			if (slideView.isOpened()) {
				slideView.closeMenu();
			}
			//直接退出当前页面
			else {
				finish();
			}
			break;
		case R.id.tv_cancel_search:
			// Clearing the text fires searchTextWatcher, which refills rootNodes from
			// allTreeNodes.
			searchInput.setText("");
			hideKeyboard();
			break;
		case R.id.btn_common:
			submitSelection();
			break;
		default:
			break;
		}
	}

	/**
	 * Unchecked leaves can remain in checkedNodes, so isChecked is tested again here. Every school
	 * whose name equals a checked leaf's text is added, e.g. a checked leaf "A" against schools
	 * [A, B] yields [A]. With nothing matched, a toast is shown and the screen stays open.
	 */
	private void submitSelection() {
		Intent intent = new Intent();
		List<BindSchoolInfo> infos = new ArrayList<BindSchoolInfo>();
		for (int i = 0; i < checkedNodes.size(); i++) {
			TreeNode mNote = checkedNodes.get(i);
			if (mNote.isLeaf()) {
				if (mNote.isChecked()) {
					String checkedCursor = checkedNodes.get(i).getText();
					if (schoolInfos != null && schoolInfos.size() > 0) {
						for (int j = 0 ; j < schoolInfos.size() ; j++) {
							BindSchoolInfo schoolInfo = schoolInfos.get(j);
							if (checkedCursor.equals(schoolInfo.schoolName)) {
								infos.add(schoolInfo);
							}
						}
					}
				}
			}
		}
		if (infos.size() <= 0) {
			Toast.makeText(SelectBindSchoolActivity.this, "请选择学校", Toast.LENGTH_SHORT).show();
			return;
		}else {
			// The list is an ArrayList, which is Serializable, so the cast lets it travel as one
			// extra.
			intent.putExtra(RESULT_LIST, (Serializable)infos);
			this.setResult(RESULT_OK, intent);
			finish();
			this.overridePendingTransition(0, R.anim.anim_activity_fade_out);
		}
	}
	
	/**
	 * 清除当前已选中的设置
	 */
	private void exitSelection() {
		// 设置上次选中的FirstClick状态
		if (selectedTreeNode != null) {
			selectedTreeNode.setIcon(-1);
		}
		clearCheckedNodes();

		if (currentAdapter == null || rootNodes == null) {
			finish();
			overridePendingTransition(0, R.anim.anim_activity_fade_out);
		}

		// currentAdapter.level holds the level of the last node opened through that adapter, so 1
		// means a grade was opened and the root schools are restored in the first list.
		if (currentAdapter.level == 0) {
			finish();
			overridePendingTransition(0, R.anim.anim_activity_fade_out);
		}
		if (currentAdapter.level == 1) {
			if (selectedTreeNode != null) {
				selectedTreeNode.setIcon(-1);
			}
			backButton.setText("");
			currentAdapter = new TreeNodeAdapter(SelectBindSchoolActivity.this,
					rootNodes);
			firstListView.setAdapter(currentAdapter);
			currentAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * Unchecks every recorded node before emptying the list so their rows render unselected on the
	 * next refresh.
	 */
	private void clearCheckedNodes() {
		for (int i = 0; i < checkedNodes.size(); i++) {
			TreeNode n = checkedNodes.get(i);
			n.setChecked(false);
		}
		checkedNodes.clear();
	}
	
	/**
	 * Stored on each row under tag_first so click listeners can reach the label without the
	 * adapter.
	 */
	private class ViewHolder {
		boolean selected = false;
		TextView label;
	}
	
	/**
	 * Copies the given nodes into its own list, so later changes to the source list do not reach
	 * an existing adapter. level starts at 0 and is set by openNode.
	 */
	private class TreeNodeAdapter extends BaseAdapter {
		private List<TreeNode> nodes = new ArrayList<TreeNode>();
		private Context context;
		private LayoutInflater inflater;
		private int level = 0;

		public TreeNodeAdapter(Context context, List<TreeNode> nodes) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			pendingView = null;
			this.nodes.clear();
			this.nodes.addAll(nodes);
		}

		public boolean isRootLevel() {
			return level == 0;
		}

		/**
		 * 
		 * @description: 展开指定节点
		 * @param e
		 */
		public void openNode(TreeNode e) {
			// A leaf only triggers a redraw to show its new checked state; any other node resets
			// the checked leaves and is expanded according to its level.
			level = e.getLevel();

			if (e.isLeaf()) {
				notifyDataSetChanged();
			} else {
				// 标记为开启状态
				backButton.setText("上一步");
				clearCheckedNodes();
				//一级学校点
				if (level == 0 && e.getChildren().size() > 0) {
					currentAdapter = new TreeNodeAdapter(
							SelectBindSchoolActivity.this, e.getChildren());
					firstListView.setAdapter(currentAdapter);
					currentAdapter.notifyDataSetChanged();
				}
				//替换二级
				if (level == 1 && e.getChildren().size() > 0) {
					//打开右拉侧边栏
					if (!slideView.isOpened()) {
						slideView.openMenu();
					}
					secondLevelAdapter = new TreeNodeAdapter(
							SelectBindSchoolActivity.this,
							e.getChildren());
					secondListView.setAdapter(secondLevelAdapter);
					secondListView.setOnItemClickListener(secondLevelClickListener);
					secondLevelAdapter.notifyDataSetChanged();
					currentAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public int getCount() {
			return nodes == null ? 0 : nodes.size();
		}

		@Override
		public Object getItem(int position) {
			return nodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 
		 * @description: 设置节点的样式，暂定为两种
		 * @return
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recoloured on every bind because views are recycled: leaves by isChecked,
			// other nodes by icon value 1; anything else gets a white background and black text.
			TreeNode n = nodes.get(position);

			ViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.item_select, parent, false);
				holder = new ViewHolder();
				holder.label = (TextView) view.findViewById(R.id.item_name);
			} else {
				holder = (ViewHolder) view.getTag(R.id.tag_first);
			}
			if (n != null) {
				holder.label.setText(n.getText());
				if (n.isLeaf() && holder != null) {
					if (n.isChecked()) {
						view.setBackgroundResource(R.drawable.knowledge_sec_category_item);
						holder.label.setTextColor(Color.WHITE);
					} else {
						view.setBackground(new ColorDrawable(Color.WHITE));
						holder.label.setTextColor(Color.BLACK);
					}
				} else if (holder != null) {
					if (n.getIcon() == 1) { // 1为选中状态
						view.setBackgroundResource(R.drawable.knowledge_sec_category_item);
						holder.label.setTextColor(Color.WHITE);
					} else {
						view.setBackground(new ColorDrawable(Color.WHITE));
						holder.label.setTextColor(Color.BLACK);
					}
				}
			}

			//将view准备返回前，将view和node保存
			view.setTag(R.id.tag_first, holder);
			// The node is kept on the row so click listeners read it from the tapped view instead
			// of by position.
			view.setTag(R.id.tag_second, n);
			return view;
		}
	}
	
	/**
	 * Leaves here are single-choice through selectedLeafNode: tap A checks A, tap B unchecks A and
	 * checks B, tapping B again unchecks it.
	 */
	private AdapterView.OnItemClickListener firstLevelClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TreeNode n = (TreeNode) view.getTag(R.id.tag_second);
			ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_first);
			
			//将上次保存选择的FirstClick状态设为未选中
			if (selectedTreeNode != null) {
				selectedTreeNode.setIcon(-1);
			}
			
			if (n.isLeaf()) { // 选择的position是叶子节点，则点击事件为设背景色为蓝色，白字
				//是否已经有 FirstClick，只处理了单选，即只容许选择一个FirstClick
				if (n.getChildren() == null || n.getChildren().size() == 0) {
					if (selectedLeafNode != null) {
						if (n == selectedLeafNode) {
							n.setChecked(!n.isChecked());
						}else {
							selectedLeafNode.setChecked(false);
							n.setChecked(true);
						}
					}else {
						n.setChecked(!n.isChecked());
					}
					selectedLeafNode = n;
				}else {
					view.setBackgroundResource(R.drawable.knowledge_sec_category_item);
					holder.label.setTextColor(Color.WHITE);
					n.setChecked(!n.isChecked());
					
					view.setTag(R.id.tag_second, n);
				}
			} else { // 非叶子结点
				// Only grade nodes are highlighted; the previous highlight was cleared above, so
				// one grade shows selected at a time.
				if (n.getLevel() == 1) {
					Log.d("applog", "---onItemClick---点击的是年级-----getLevel="+n.getLevel());
					n.setIcon(1); // 设置选中状态
					selectedTreeNode = n;
					view.setTag(R.id.tag_second, n); // 将父节点保存
				}
			}
			// Each leaf is recorded once, on its first tap, and stays recorded when unchecked.
			if (n.isLeaf() && !checkedNodes.contains(n)) {
				checkedNodes.add(n);
			}
			currentAdapter.openNode(n);
		}
	};
	
	/**
	 * Leaves in the second list toggle independently, so several classes can be checked at once.
	 */
	private AdapterView.OnItemClickListener secondLevelClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TreeNode n = (TreeNode) view.getTag(R.id.tag_second);
			ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_first);
			if (n != null) {
				if (n.isLeaf()) { // 选择的position是叶子节点，则点击事件为设背景色为蓝色，白字
					n.setChecked(!n.isChecked());
					view.setTag(R.id.tag_second, n);
					if (!checkedNodes.contains(n)) {
						checkedNodes.add(n);
						Log.d("applog", "---mOnItemClickListenerSecond-mAllsCache-add--getText="+n.getText());
					}
				}
				secondLevelAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			searchText = s.toString();

			pendingView = null;
			// 如果搜索框内容为空，则搜索列表为allTreeNodes
			if (TextUtils.isEmpty(searchText)) {
				if (rootNodes != null) {
					rootNodes.clear();
					rootNodes.addAll(allTreeNodes);
				} else {
					rootNodes = new ArrayList<TreeNode>();
					rootNodes.addAll(allTreeNodes);
				}
			}
			
			// The panel closes on every text change, not only when the box is cleared.
			if(slideView.isOpened()) {
				slideView.closeMenu();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String sKey = s.toString();
		}
	};
	

	@Override
	public void onBackPressed() {
		// Mirrors the back button: an open panel is closed first, and only a closed panel lets the
		// activity go back.
		if (slideView.isOpened()) {
			slideView.closeMenu();
		}else {
			super.onBackPressed();
		}
	}

	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden from the search box's window only while the input method is
		// active.
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(),
					0, null);
		}
	}
	
	/**
	 * Returns true as soon as any sortData name ends with str; sortData starts null and must be
	 * set before calling.
	 */
	private boolean hasSortNameEndingWith(String str) {
		int len = sortData.size();
		for (int i = 0; i < len; i++) {
			if (sortData.get(i).getName().endsWith(str)) {
				return true;
			}
		}
		return false;
	}
}
