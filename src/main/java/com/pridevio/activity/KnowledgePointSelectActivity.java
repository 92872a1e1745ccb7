/*
 * Activity for picking knowledge points from a tree of TreeNode items and sending the picked names
 * back to the caller. Nodes come from the starting intent or, when none are passed, from
 * TopicLoader sort data for the topic's subject and the user's school level. That data is filtered
 * by the search box, turned into nodes, and shown by a new list adapter posted through uiHandler.
 * NodeAdapter shows one level in the left list, and tapping a branch in single-choice mode fills a
 * second ExpandableListView page with its children. Group, child, icon and adapter check events
 * all feed the shared checkedNodes list, and the confirm button returns the text of the nodes
 * there that are still checked.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.adapter.TreeAdapter;
import com.pridevio.adapter.KnowledgePointAdapter;
import com.pridevio.common.AppPreferences;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.SubjectCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.model.IData;
import com.pridevio.model.ItemDefineSortData;
import com.pridevio.model.SearchResponseData;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.HorizontalSlideView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KnowledgePointSelectActivity extends BaseActivity implements View.OnClickListener{
	private UserInfo userinfo;
	
	/**
	 * Nodes passed under "knowledge_point"; null when none were passed, which triggers the server
	 * load, and what an empty search box restores.
	 */
	private List<TreeNode> knowledgePoints;
	private List<TreeNode> allNodes =new ArrayList<TreeNode>();

	/**
	 * One flag per count given in "mKnowledgeCounts"; stays null when that extra is missing or
	 * zero.
	 */
	private boolean[] checkedFlags;
	private CreateTopicInfo mTopicInfo;
	private int selectedPosition = -1;

	private String firstItem;
	private boolean isAllSelect=false;
	/**
	 * Nodes built from loaded sort data, or restored on an empty search; MSG_REFRESH_LIST hands
	 * this list to a new NodeAdapter.
	 */
	private List<TreeNode> displayNodes;
	private List<String> pendingNames;
	private SearchResponseData searchRes = null;
	
	private int saveCount;
	private int mKnowledgeCount =0;
	
	
	private Dialog loadingDialog8 ;
	/**
	 * Pool of nodes that were shown or clicked, each kept once by contains guards; being here does
	 * not mean selected, since getCheckedNodes also filters on isChecked.
	 */
	private List<TreeNode>  checkedNodes = new ArrayList<TreeNode>();
	/**
	 * Adapter for the left list; visibleNodes is the subset of sourceNodes shown at the current
	 * level.
	 */
	private class NodeAdapter extends BaseAdapter{

		private final LayoutInflater inflater;
		private List<TreeNode> sourceNodes;
		private List<TreeNode> visibleNodes;
		private Context context;
		/**
		 * Depth being shown, 0 being the top; only popLevel changes it, by lowering it one step.
		 */
		private int levelFlag = 0;
		

		/**
		 * Only parentless nodes at level 0 are shown at first, and each goes through addVisible so
		 * it is also recorded in checkedNodes; a null source list gives an empty adapter.
		 */
		public NodeAdapter(Context context,List<TreeNode> sourceNodes){
			this.visibleNodes=new ArrayList<TreeNode>();
			this.context = context;
			this.inflater=LayoutInflater.from(context);
			this.sourceNodes=sourceNodes;
			if (this.sourceNodes != null) {
				for (TreeNode node : this.sourceNodes) {
					int nodelevel = node.getLevel();
					Logger.debug("wangwu--Know--ItemSelectAdapter--getLevel="+nodelevel);
					if (node.getParent() == null && nodelevel == levelFlag) {
						addVisible(node);
					}
				}
			}

		}
		
		public boolean isTopLevel(){
			return levelFlag==0;
		}
		
		/**
		 * Moves up one level from the first visible node: its grandparent's children are shown,
		 * or, with no grandparent, the parentless nodes found in checkedNodes. An empty list does
		 * nothing.
		 */
		public void popLevel(){
			
			if(visibleNodes==null||visibleNodes.size()<=0){
				return ;
			}
			// Needs the first visible node to have a parent, which holds below the top level;
			// onClick calls this only when isTopLevel is false.
			TreeNode parent = visibleNodes.get(0).getParent().getParent();
			if(parent!=null){
				clearVisible();
				levelFlag--;
				
				for(int i=0;i<parent.getChildren().size();i++){
					addVisible(parent.getChildren().get(i));
				}
				
				notifyDataSetChanged();
			}else{
				clearVisible();
				levelFlag--;
				
				
				// Root nodes can be recovered from checkedNodes because addVisible recorded each
				// one when it was first shown.
				for (TreeNode node : checkedNodes) {
					if (node.getParent() == null) {
						addVisible(node);
					}
				}
				
				notifyDataSetChanged();
			}
		}

		private int sourceCount(){
			return sourceNodes==null?0:sourceNodes.size();
		}
		private void clearVisible(){
			if(visibleNodes!=null){
				visibleNodes.clear();
			}
		}
		
		/**
		 * A leaf closes the second page; a branch opens it and binds a new KnowledgePointAdapter
		 * over a copy of its children, with fresh group and child click handlers.
		 */
		public void expandNode(TreeNode node){
			if(node.isLeaf()){
				if (slideView.isSecondPageShown()) {
					slideView.hideSecondPage();
				}
				notifyDataSetChanged();
			}else{
				if (!slideView.isSecondPageShown()) {
					slideView.showSecondPage();
				}
				List<TreeNode> nodes2 = new ArrayList<TreeNode>();
				
				
				for (int i = 0; i < node.getChildren().size(); i++) {
					nodes2.add(node.getChildren().get(i));

				}
				
				secondAdapter=new KnowledgePointAdapter(context,nodes2);
		    	secondAdapter.setOnSelectListener(nodeCheckListener);
				
				secondCatalogList.setGroupIndicator(null);
		    	secondCatalogList.setAdapter(secondAdapter);
		    	// -1 means no group has been clicked yet in this new adapter, so the first click
		    	// only expands.
		    	lastGroup=-1;
		    	secondCatalogList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    
		        	 
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						
						
						// The group row's node is read from its tag_second tag.
						TreeNode node = (TreeNode) v.getTag(R.id.tag_second);
						// The left-list row highlighted last is unchecked first, so a left-list
						// pick and a second-page pick are not both left checked.
						if (selectedView != null) {
							TreeNode node2 = (TreeNode) selectedView.getTag(R.id.tag_second);
							node2.setChecked(false);
							itemAdapter.notifyDataSetChanged();

						}
						
						
						
						// A leaf toggles; a branch always becomes checked and all its children are
						// unchecked, so picking a group clears its child picks.
						if (node.isLeaf()) {
							
							node.setChecked(!node.isChecked());
							v.setTag(R.id.tag_second, node);

						} else {
							
							node.setChecked(true);
							List<TreeNode> children = node.getChildren();
							if (children != null && children.size() > 0) {
								for (TreeNode treeNode : children) {
									treeNode.setChecked(false);
								}
							}
							v.setTag(R.id.tag_second, node);
						}
						
						// Expansion rules: the first click expands; a click on another group
						// expands it and unchecks the previous group if that one has children; the
						// same group is expanded again only if collapsed. Example: click group 0,
						// then group 2: lastGroup is 0, so group 2 expands, group 0 is unchecked
						// unless it is a leaf, and lastGroup becomes 2.
						if (lastGroup == -1) {
							secondCatalogList.expandGroup(groupPosition);
						} 
						if (lastGroup != -1 && (lastGroup!=groupPosition)) {
							secondCatalogList.expandGroup(groupPosition);
							TreeNode node3  = secondAdapter.getNode(lastGroup);
							if (!node3.isLeaf()) {
							    node3.setChecked(false);
							}
							
						}else if(lastGroup == groupPosition){
							if (!secondCatalogList.isGroupExpanded(groupPosition)) {
								if (!secondCatalogList.isGroupExpanded(groupPosition)) {
									secondCatalogList.expandGroup(groupPosition);
								}
							}
							
						}
						lastGroup = groupPosition;
                         
                         if (!checkedNodes.contains(node)) {
                        	 checkedNodes.add(node);
						}
						

						secondAdapter.notifyDataSetChanged();
				        
						// Returning true marks the click handled, so ExpandableListView does not
						// also toggle the group itself.
						return true;
					}
                });
               
                //点击子项事件
		    	secondCatalogList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
		    		 
		    		
		    		 
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {
						
						// A child click toggles only a leaf, and always unchecks its group so a
						// group and one of its children are not both picked.
						TreeNode node = (TreeNode) v.getTag(R.id.tag_second);
						if (node.isLeaf()) {
							node.setChecked(!node.isChecked());
							v.setTag(R.id.tag_second, node);
						} 
						secondAdapter.getNode(groupPosition).setChecked(false);
						
						
						
						// Only leaf children are recorded in the shared pool.
						if(node.isLeaf()&&!checkedNodes.contains(node)){
                         checkedNodes.add(node);
						}
						secondAdapter.notifyDataSetChanged();
						return true;
					}
				});
			}
		}

		/**
		 * Every node shown in the left list is also recorded in checkedNodes.
		 */
		private void addVisible(TreeNode node){
			visibleNodes.add(node);
			if (!checkedNodes.contains(node)) {
				checkedNodes.add(node);
			}
		}
		/**
		 * Keeps the pool's order of first recording and drops unchecked nodes; returns a new list
		 * on each call, never null.
		 */
		public List<TreeNode> getCheckedNodes(){
			   List<TreeNode> checkedNodes = new ArrayList<TreeNode>();
			   for (int i = 0; i < KnowledgePointSelectActivity.this.checkedNodes.size(); i++) {
                   TreeNode node = KnowledgePointSelectActivity.this.checkedNodes.get(i);
				   if (node.isChecked()) {
					   checkedNodes.add(node);	
					}
				
			}
			return checkedNodes;
		}
		
		@Override
		public int getCount() {
			return visibleNodes!=null?visibleNodes.size():0;
		}

		@Override
		public Object getItem(int position) {
			return visibleNodes!=null?visibleNodes.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TreeNode node = visibleNodes.get(position);
			ItemViewHolder holder;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.knowledge_point_item,parent,false);
			}
			
			// The holder is reused from the row's tag_first tag, but its views are looked up again
			// on each bind.
			if(convertView.getTag(R.id.tag_first)==null){
				holder=new ItemViewHolder();
			}else{
				holder=(ItemViewHolder)convertView.getTag(R.id.tag_first);
			}
			holder.label=(TextView)convertView.findViewById(R.id.item_name);
			holder.icon=(ImageView)convertView.findViewById(R.id.item_selected);
			// A new listener is set on each bind; it reads holder and node from the icon's tags,
			// written at the end of getView, so a recycled row acts on its current node.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // The icon's plain tag holds the row view, tag_first the holder and
					 // tag_second the node.
					 if (v.getTag() != null){
						 if(v.getTag(R.id.tag_second) != null){ 
							 final TreeNode sourceNode = (TreeNode)v.getTag(R.id.tag_second);
							 final ItemViewHolder holder=(ItemViewHolder)v.getTag(R.id.tag_first);
							 sourceNode.setChecked(!sourceNode.isChecked());
							 v.setTag(R.id.tag_second, sourceNode);
							 final  View f = (View) v.getTag();
								// Checking highlights the row and makes it selectedView;
								// unchecking resets the previous selectedView row to white with
								// black text.
								if (sourceNode.isChecked()) {
									f.setBackgroundResource(R.drawable.knowledge_sec_category_item);
									holder.label.setTextColor(Color.WHITE);
									selectedView = f;
									holder.icon.setImageResource(R.drawable.knowledge_selected);
								}else {
									if (selectedView != null) {
										selectedView.setBackgroundColor(Color.WHITE);
										ItemViewHolder cHolder  = (ItemViewHolder) selectedView.getTag(R.id.tag_first);
										cHolder.label.setTextColor(Color.BLACK);
									}
									
									holder.icon.setImageResource(R.drawable.knowledge_unselected);
								}
								f.setTag(R.id.tag_first, holder);
								f.setTag(R.id.tag_second, sourceNode);
								// The shared pool follows the icon: added on check, removed on
								// uncheck.
								if (sourceNode.isChecked()) {
									if (!checkedNodes.contains(sourceNode)) {
										checkedNodes.add(sourceNode);	
										}
								}else {
									if (checkedNodes.contains(sourceNode)) {
										checkedNodes.remove(sourceNode);
									}
								}
							 
							 notifyDataSetChanged();
						 }
					 }
					
				}
				
			});
			
			
			
			
			
			// A null node is drawn as the select-all row; otherwise the style follows
			// node.isChecked, not holder.checked.
			if(node!=null){
				holder.label.setText(node.getText());
				if (holder != null) {
					if (node.isChecked()) {
						convertView.setBackgroundResource(R.drawable.knowledge_sec_category_item);
						holder.label.setTextColor(Color.WHITE);
						holder.icon.setImageResource(R.drawable.knowledge_selected);
						
						

						
						
					}else{
						convertView.setBackground(new ColorDrawable(Color.WHITE));
					
		                   holder.label.setTextColor(Color.BLACK);
		                   holder.icon.setImageResource(R.drawable.knowledge_unselected);
					}
				}
				
				
				
			}else{
				holder.label.setText(R.string.item_select_all);
			}
			

			// Tags are written last so click handlers read the current holder and node; a row
			// whose tag_second is null is the select-all row in multi-choice mode.
			convertView.setTag(R.id.tag_first, holder);
			convertView.setTag(R.id.tag_second, node);
			holder.icon.setTag(convertView);
			holder.icon.setTag(R.id.tag_first, holder);
			holder.icon.setTag(R.id.tag_second, node);
			return convertView;
		}
		
	
	}
	
	/**
	 * Per-row checked flag used by the multi-choice paths; it is separate from the TreeNode
	 * checked state that getView draws.
	 */
	class ItemViewHolder{
		ImageView icon;
		TextView label;
		boolean checked=false;
	}
	
	/**
	 * Read from "multiple_choice", default false; it chooses which branch of the item click
	 * handler runs.
	 */
	private boolean multipleChoice;
	private ListView itemList;
	private NodeAdapter itemAdapter;


	
	private TextView backButton;
	private TextView titleView;
	private TextView confirmButton;
	private EditText searchInput;
	/**
	 * Left-list row highlighted last; the search watcher clears it.
	 */
	private View selectedView ;
	private TopicLoader knowledgeLoader;
	private TreeAdapter listAdapter;
	

	private HorizontalSlideView slideView;
	private ExpandableListView secondCatalogList;
	private KnowledgePointAdapter secondAdapter;
	/**
	 * Position of the last clicked group on the second page, -1 for none.
	 */
	private int lastGroup  = -1;
	private List<String> selectItems;
	private String[] selectArray;
	private boolean isSelect = false;
	private SubjectInfo sub;
	private static final int MSG_REFRESH_LIST = 1;
	private static final int MSG_LOAD_DONE = 2;
	private static final int MSG_DISMISS_DIALOG = 3;
	private static final int MSG_SHOW_DIALOG = 4097;
    private List<ItemDefineSortData> matchedItems = null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_point_select_activity);
		setUpViews();
	}
	
	/**
	 * The user is read before any grade lookup needs it, and itemAdapter is built from the intent
	 * before it is set on the list.
	 */
	private void setUpViews(){
		
		knowledgeLoader = ClientApplication.getInstance().getSessionManager();
		userinfo = knowledgeLoader.getLoginedUser(this);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		confirmButton = (TextView)findViewById(R.id.btn_common);
		confirmButton.setText(R.string.buttonOK);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		
		searchInput = (EditText)  findViewById(R.id.search_knowledge);
		searchInput.addTextChangedListener(searchWatcher);
		
		itemList = (ListView) findViewById(R.id.listview_items);

		Intent intent = getIntent();
		if(intent!=null){
			mKnowledgeCount =  intent.getIntExtra("mKnowledgeCounts", 0);
			if (mKnowledgeCount > 0) {
				checkedFlags = new boolean[mKnowledgeCount];
			}
			 
			knowledgePoints = (List<TreeNode>) intent.getSerializableExtra("knowledge_point");
			if (knowledgePoints != null) {
				allNodes.addAll(knowledgePoints);
			}
			
            sub = (SubjectInfo) intent.getSerializableExtra("subjectInfo");
			
			
			mTopicInfo = (CreateTopicInfo) intent.getSerializableExtra("topicInfo");

			itemAdapter=new NodeAdapter(this, knowledgePoints);
			// Preselected names come from the list extra, or else are copied one by one from the
			// array extra.
			selectItems=intent.getStringArrayListExtra("select_items");
			if(selectItems==null){
				selectArray = intent.getStringArrayExtra("select_array");
				if(selectArray!=null){
					selectItems=new ArrayList<String>();
					for(int i=0;i<selectArray.length;i++){
						selectItems.add(selectArray[i]);
					}
				}
			}
			multipleChoice = intent.getBooleanExtra("multiple_choice", false);


			String title=intent.getStringExtra("back_title");
			if(!TextUtils.isEmpty(title)){
				backButton.setText(title);
			}
		}


		titleView=(TextView)findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.choose_knowledge_point);

		itemList.setAdapter(itemAdapter);
		itemList.setOnItemClickListener(itemClickListener);
		
		slideView = (HorizontalSlideView) findViewById(R.id.horizontalslideview);
		slideView.setTouchEnabled(false);
		slideView.setPageRatio(3,4, 1);
		secondCatalogList = (ExpandableListView) findViewById(R.id.listview_items_second_catalog);
		
		// Sort data is fetched only when no nodes were passed in.
		if (knowledgePoints == null && (displayNodes == null || displayNodes.size() <= 0)) {
			if (mTopicInfo != null) {
				AppPreferences appPref = AppPreferences.getInstance();
				List<SubjectInfo> subjectInfos = appPref.getSubjectInfos();
				// Each subject whose type equals the topic's triggers a load. A recognised senior,
				// junior or primary grade is replaced by its school-level string; other grades are
				// sent unchanged, and there is no grade without a user.
				for (int i = 0;i < subjectInfos.size(); i++) {
					SubjectInfo currentInfo = subjectInfos.get(i);

					if (currentInfo.subjectType.equals(mTopicInfo.mSubjectType)) {
						String grade = "";
						if (userinfo != null) {
							grade = userinfo.grade;
						}
						if (!TextUtils.isEmpty(grade)) {
							if(CommonUtils.isSeniorHighSchool(this,grade)) {
								grade = getResources().getString(R.string.str_senior_high_school);
							}else if(CommonUtils.isJuniorHighSchool(this,grade)){
								grade = getResources().getString(R.string.str_junior_high_school);
							}else if(CommonUtils.isPrimaryGrade(this,grade)){
								grade = getResources().getString(R.string.str_primary_high_school);
							}
						}
						knowledgeLoader.loadItemDefineSorts(this,currentInfo,grade,subjectCallback);
					}
				}
			}
		}
	}
	 /**
	  * Receives the results of both loadItemDefineSorts and loadSubjectItems; list updates are
	  * posted to uiHandler as MSG_REFRESH_LIST.
	  */
	 private SubjectCallback subjectCallback = new SubjectCallback() {
		 
			@Override
			public void onSortDataLoaded(List<ItemDefineSortData> datas, SubjectInfo subjectInfo) {

				// Earlier results are cleared before each new batch.
				if (KnowledgePointSelectActivity.this.matchedItems != null) {
					KnowledgePointSelectActivity.this.matchedItems.clear();
				}
				if (KnowledgePointSelectActivity.this.displayNodes != null) {
		             displayNodes.clear();
				}
				// On an empty result the grade is worked out only for the log; without network a
				// toast is shown and the dialog dismissed. No refresh is posted, so the list keeps
				// its earlier rows, since NodeAdapter holds its own visibleNodes list.
				if (datas.size() <= 0) {
					String grade = "";
					if (userinfo != null) {
						grade = userinfo.grade;
					}
					if (!TextUtils.isEmpty(grade)) {
						if(CommonUtils.isSeniorHighSchool(KnowledgePointSelectActivity.this,grade)) {
							grade = getResources().getString(R.string.str_senior_high_school);
						}else if(CommonUtils.isJuniorHighSchool(KnowledgePointSelectActivity.this,grade)){
							grade = getResources().getString(R.string.str_junior_high_school);
						}else if(CommonUtils.isPrimaryGrade(KnowledgePointSelectActivity.this,grade)){
							grade = getResources().getString(R.string.str_primary_high_school);
						}
					}
					Logger.debug("KnowledgeSelect-------grade=" + grade);


					if (!NetworkUtils.isNetworkAvailable(KnowledgePointSelectActivity.this)) {
						Toast.makeText(KnowledgePointSelectActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
						uiHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
					}
				}else{
					/**
					 * 只保留包含搜索文本且名称不重复的条目
					 */
				
		 
					
						int size = datas.size();
						// Keeps items with a non-empty name containing searchText and drops later
						// repeats of a name. Example: names "Angle", "Angles", "Angle" with text
						// "Angle" give "Angle", "Angles".
						matchedItems = new ArrayList<ItemDefineSortData>();
						for (int i = 0; i < size; i++) {
							ItemDefineSortData data = datas.get(i);
							if (! TextUtils.isEmpty(data.getName())) {
								if (data.getName().contains(searchText)) {
					
								   if (!containsMatchedName(data.getName())) {
									matchedItems.add(data);
								}
							}
							}
						}
						
					    searchRes = new SearchResponseData();
					    
					  
					if (matchedItems != null )
		            {
					    List<IData> iDatas= new ArrayList<IData>();
					    iDatas.addAll(matchedItems);
					    searchRes.setList(iDatas);
					}
					
				    	 // Each kept item becomes a parentless node with its name and id; the
				    	 // refresh is posted even with no matches, which shows an empty list.
				    	 displayNodes = new ArrayList<TreeNode>();
						 if (searchRes != null) {
							 
							  List<IData> list = searchRes.getList();
							  List<ItemDefineSortData> models = new ArrayList<ItemDefineSortData>();
							  for(IData data:list){
								  models.add((ItemDefineSortData)data);
							  }
							  if(models.size() > 0){
								  for(ItemDefineSortData model : models){
									  TreeNode  node = new TreeNode(model.getName(), model.getId());
									  displayNodes.add(node);
								  }
							  }
							  uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
						}
					
			
				}	
				
			}
		 
	};
	/**
	 * Linear scan with exact equals over the items kept so far.
	 */
	private boolean containsMatchedName(String name){
		boolean isContain = false;
		int size = matchedItems.size();
		for(int i =0; i< size; i++){
			if (matchedItems.get(i).getName().equals(name)) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}
	/**
	 * Created with the activity, so messages run on the thread that constructed it.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_LIST:
				// A new adapter resets the level and visible rows; checked state lives on the node
				// objects.
				itemAdapter=new NodeAdapter(KnowledgePointSelectActivity.this, displayNodes);
				itemList.setAdapter(itemAdapter);
				
				break;
			case MSG_LOAD_DONE:
				if (loadingDialog8 != null) {
					loadingDialog8.dismiss();
				}
				// After load message 152, sort data is fetched again only when no nodes were
				// passed, using the same subject and grade rules as setUpViews.
				if (knowledgePoints == null) {
					AppPreferences appPref = AppPreferences.getInstance();
					List<SubjectInfo> subjectInfos = appPref.getSubjectInfos();
					if (subjectInfos != null && mTopicInfo != null) {
						for (int i = 0;i < subjectInfos.size(); i++) {
							SubjectInfo currentInfo = subjectInfos.get(i);
							if (currentInfo.subjectType.equals(mTopicInfo.mSubjectType)) {
								String grade = "";
								if (userinfo != null) {
									grade = userinfo.grade;
								}
								if (!TextUtils.isEmpty(grade)) {
									if(CommonUtils.isSeniorHighSchool(KnowledgePointSelectActivity.this,grade)) {
										grade = getResources().getString(R.string.str_senior_high_school);
									}else if(CommonUtils.isJuniorHighSchool(KnowledgePointSelectActivity.this,grade)){
										grade = getResources().getString(R.string.str_junior_high_school);
									}else if(CommonUtils.isPrimaryGrade(KnowledgePointSelectActivity.this,grade)){
										grade = getResources().getString(R.string.str_primary_high_school);
									}
								}
								knowledgeLoader.loadItemDefineSorts(KnowledgePointSelectActivity.this,currentInfo,grade, subjectCallback);
							}
						}
					}
				}
				break;
			case MSG_DISMISS_DIALOG:
				if (loadingDialog8 != null) {
					loadingDialog8.dismiss();
				}
				break;
			case MSG_SHOW_DIALOG:
				try {
				// BadTokenException is thrown when the window can no longer host a dialog; the
				// half-made dialog is then dismissed and dropped.
				loadingDialog8 = DialogHelper.createRotateDialog(KnowledgePointSelectActivity.this);
				loadingDialog8.show();
				} catch (WindowManager.BadTokenException e) {
				if (loadingDialog8 != null) {
				if (loadingDialog8.isShowing()) {
				loadingDialog8.dismiss();
				}
				loadingDialog8 = null;
				}

				e.printStackTrace();
				} catch (Exception e) {

				e.printStackTrace();
				}

				break;
			}
		}
	};

	

	/**
	 * True when every row with a node has holder.checked set; the select-all row is skipped, and
	 * an empty list gives true.
	 */
	private boolean allVisibleChecked(){
		int s=itemAdapter.getCount();
		for(int i=0;i<s;i++){
			View view = getVisibleChild(i);
			ItemViewHolder holder = (ItemViewHolder)view.getTag(R.id.tag_first);
			if(view.getTag(R.id.tag_second)!=null&&!holder.checked){
				return false;
			}
		}

		return true;
	}

	/**
	 * Rows on screen are returned as attached children. Example: first visible 5 and 4 children
	 * cover positions 5 to 8, so position 7 is getChildAt(2).
	 */
	private View getVisibleChild(int pos){
		int firstVisIndex = itemList.getFirstVisiblePosition();
		int lastVisIndex = firstVisIndex + itemList.getChildCount()-1;
		if(pos>=firstVisIndex&&pos<=lastVisIndex){
			return itemList.getChildAt(pos-firstVisIndex);
		}

		// Off-screen positions get a detached view built for this call only.
		View view = itemList.getAdapter().getView(pos, null,itemList);

		return view;
	}

	/**
	 * Sets holder.checked on every row reachable through getVisibleChild.
	 */
	private void checkAllVisible(){
		int s = itemAdapter.getCount();
		ItemViewHolder holder = null;
		for(int i=0;i<s;i++){
			View view = getVisibleChild(i);
			holder = (ItemViewHolder)view.getTag(R.id.tag_first);
			if(holder!=null){
				holder.checked=true;
			}
			view.setTag(R.id.tag_first, holder);
			itemAdapter.notifyDataSetChanged();

		}
	}
	
	private void uncheckAllVisible(){
		int s = itemAdapter.getCount();
		
		for(int i=0;i<s;i++){
			View view = getVisibleChild(i);
			ItemViewHolder holder = (ItemViewHolder)view.getTag(R.id.tag_first);
			if(holder!=null){
				holder.checked=false;
			}
			view.setTag(R.id.tag_first, holder);
			itemAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Texts of the checked nodes in pool order; the list is never null, because getCheckedNodes
	 * never returns null.
	 */
	private List<String> collectCheckedNames(){
		List<TreeNode> nodes = itemAdapter.getCheckedNodes();
		List<String> list ;
		if (nodes != null) {
			list = new ArrayList<String>();
			Logger.debug("zhangsan-------------count:"+nodes.size());
			
			for (int i = 0; i < nodes.size(); i++) {
				   list.add(nodes.get(i).getText());
				   Logger.debug("zhangsan--------------"+nodes.get(i).getText());
			}
		}else {
			list = null;
		}
				
		return list;

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
	   
	    //点击返回，返回上一级或关闭页面
		case R.id.btn_back:
			// At the top level a shown second page is closed first, and the activity finishes only
			// when none is shown.
			if (this.itemAdapter.isTopLevel()) {
				if (slideView.isSecondPageShown()) {
					slideView.hideSecondPage();
				} else {
					this.finish();
				}
				overridePendingTransition(0,R.anim.anim_activity_fade_out);
			} else {
				// Below the top level, back steps up one level instead of leaving.
				this.itemAdapter.popLevel();
				if (this.itemAdapter.isTopLevel()) {
					backButton.setText("");
				}
			
			}

			break;

			//点击确定，返回所有选择过的条目
		case R.id.btn_common:
			if (slideView.isSecondPageShown()) {
				slideView.hideSecondPage();
			}
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			List<String> list = collectCheckedNames();
			// With nothing checked a toast asks for at least one item and the break keeps the
			// activity open.
			if (list.size() > 0) {
				bundle.putSerializable("result", (Serializable)list);
			}else {

				Toast.makeText(this, "请至少选择一项!", Toast.LENGTH_SHORT).show();
                break;
			}
			
			
			
			// These extras are sent back with whatever values the fields hold at this point.
			intent.putExtra("firstItem", firstItem);
			intent.putExtra("isAllSelect", isAllSelect);
			intent.putExtra("SaveCount", saveCount);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			
			break;

		}
	}

	private TextWatcher searchWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Each change stores the text and forgets the highlighted row.
			searchText = s.toString();
			selectedView = null;
				if (!TextUtils.isEmpty(searchText)) {
					// A non-empty text searches within sub; the results arrive in subjectCallback,
					// which filters them again by searchText.
					knowledgeLoader.loadSubjectItems(KnowledgePointSelectActivity.this, sub, searchText, subjectCallback);
				}else{
                    
					// An empty text restores the passed nodes without a request, creating
					// displayNodes if needed.
					if (displayNodes != null) {
						displayNodes.clear();
						if (knowledgePoints != null) {
							displayNodes.addAll(knowledgePoints);
						}
					}else{
						displayNodes = new ArrayList<TreeNode>();
						if (knowledgePoints != null) {
							displayNodes.addAll(knowledgePoints);
						}
					} 
					uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
				}
			
			 

			// The second page belongs to the list being replaced, so it is closed.
			if (slideView.isSecondPageShown()) {
				slideView.hideSecondPage();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	/**
	 * Starts empty before any typing; subjectCallback filters by its current value.
	 */
	private String searchText = "";

	private OnMyItemClickListener itemClickListener = new OnMyItemClickListener();
	private class OnMyItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Logger.debug("--KnowledgePointSelectActivity------onItemClick--mIsMultipleChoice="+multipleChoice+",position="+position);
			
			if(multipleChoice){
				
			
				// The select-all row flips isAllSelect and sets or clears every row's flag.
				if (view.getTag(R.id.tag_second) == null) {
					isAllSelect = !isAllSelect;
					if (isAllSelect)
						checkAllVisible();
					else
						uncheckAllVisible();

				}else{
					ItemViewHolder holder=(ItemViewHolder)view.getTag(R.id.tag_first);

					if(holder!=null){
						// Unchecking a row clears row 0's flag when all rows were checked;
						// checking one sets row 0's flag once all are checked.
						if (holder.checked) {
							if (allVisibleChecked()) {
								View view1 = getVisibleChild(0);
								ItemViewHolder holder1 = (ItemViewHolder)view1.getTag(R.id.tag_first);
								holder1.checked = false;
								view1.setTag(R.id.tag_first);
							}

							holder.checked=holder.checked?false:true;
							view.setTag(R.id.tag_first, holder);
							itemAdapter.notifyDataSetChanged();
						}else {
							
								holder.checked=!holder.checked;
								view.setTag(R.id.tag_first, holder);

								/*添加全选后判断是否全选item都为全选状态*/
								if (allVisibleChecked()) {
									View view1 = getVisibleChild(0);
                                    ItemViewHolder holder1 = (ItemViewHolder)view1.getTag(R.id.tag_first);
									holder1.checked = true;
									view1.setTag(R.id.tag_first);
								}

								itemAdapter.notifyDataSetChanged();
							}
					}
					
					
					
					
				}

			}else{

				// In single choice a leaf toggles in place; a branch toggles, becomes
				// selectedView, and opens its children on the second page.
				TreeNode node = (TreeNode)view.getTag(R.id.tag_second);
				if(node.isLeaf()){
					node.setChecked(node.isChecked() ? false : true);
					view.setTag(R.id.tag_second, node);
				}else{

					node.setChecked(node.isChecked() ? false : true);
					selectedView = view;
					itemAdapter.expandNode(node);
				}
				itemAdapter.notifyDataSetChanged();
				// The back button shows "last step" text only below the top level.
				if(itemAdapter.isTopLevel()){
					backButton.setText("");
				}else{
					backButton.setText(R.string.last_step);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		// With passed nodes a shown second page is closed first; otherwise the activity finishes
		// at once without the fade.
		if (knowledgePoints != null && knowledgePoints.size() > 0) {
			if (slideView.isSecondPageShown()) {
				slideView.hideSecondPage();
			} else {
				this.finish();
				overridePendingTransition(0, R.anim.anim_activity_fade_out);
			}
		} else {
			this.finish();
		}
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void initData() {
		

	}

	@Override
	public void onTaskResult(int taskId, BaseRequest request) {
		// Task 151 only dismisses the dialog; task 152 goes through MSG_LOAD_DONE.
		switch(taskId){
			case 151:
				uiHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
			break;
			case 152:
				uiHandler.sendEmptyMessage(MSG_LOAD_DONE);
			break;
			}
	}

	 /**
	  * Keeps the shared pool in step with KnowledgePointAdapter check events, adding on check and
	  * removing on uncheck.
	  */
	 private NodeCheckListener nodeCheckListener = new NodeCheckListener() {
			
			@Override
			public void onNodeChecked(boolean checked, TreeNode node) {
				if(checked){
					if (!checkedNodes.contains(node)) {
						checkedNodes.add(node);
					}
					
				}else {
					if (checkedNodes.contains(node)) {
						checkedNodes.remove(node);
					}
				}
			}
		};
	/**
	 * 选中结点状态变化监听器
	 * 
	 *
	 */
	public interface NodeCheckListener {
		/**
		 * 监听器方法，实现类根据选中参数（真或否）来完成选中
		 * 
		 * @param checked 选中情况
		 * @param node 被选择的结点
		 * */
		public void onNodeChecked(boolean checked, TreeNode node);
	}
}
