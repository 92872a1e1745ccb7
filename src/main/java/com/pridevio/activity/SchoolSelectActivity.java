/*
 * Runs a step-by-step picker for the user's school and saves the choice to the logged-in user's
 * profile. Province, city, district and school come from the session's school store, and grade and
 * class come from string arrays. One mode field tells the list adapter which of its three lists to
 * show and tells the click listener what the next step is; preMode keeps the step just left so an
 * empty lookup can go back to it. Lookups answer through dataCallback, which rebuilds the shared
 * items list and posts message 1 to mHandler to redraw. Request results reach onTaskResult and are
 * also turned into handler messages.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.BaseInfo;
import com.pridevio.common.SchoolInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.DataCallback;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.ImportTasks;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.UpdateUserInfoRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SchoolSelectActivity extends BaseActivity {

  
    /**
     * Flipped each time the null "all" row is tapped in multi-choice mode; true means the last
     * flip checked every row, and false means it cleared them.
     */
    private boolean expanded = false;
    // 列表项是否多选
    private boolean multipleChoice = true;
    /**
     * Prompt above the list; its text is set to match mode whenever the level changes.
     */
    private TextView tipsView;
    /**
     * Created only by message 3, which is posted when the store holds no schools. Until then it is
     * null, which is why messages 168 and 169 check it before dismissing.
     */
    private Dialog progressDialog;
    
private final static int REQUEST_SELECT = 1 ;
    
    /**
     * One value per step, each set when a row is tapped at that step. The back button reuses
     * province, city and district to query the previous level again, and the OK button needs
     * school, grade and class.
     */
    private String selectedProvince, selectedCity, selectedDistrict, selectedSchool, selectedGrade, selectedClass;
    private final static int PROVINCE_ID = 0 ;
    private final static int CITY_ID = 1 ;
    private final static int DISTRICT_ID = 2 ;
    private final static int SCHOOL_ID = 3 ;
    
    
    private TextView titleView, backButton, commonButton;
    private ListView listView;
    private SchoolItemAdapter adapter;
    /**
     * Starting rows come from the intent extras; dataCallback.onList later refills them.
     * setMainItems keeps this same list object rather than a copy and inserts the null "all" row
     * into it, so clearing items also clears the adapter's main rows.
     */
    private List<String> items;
    /**
     * Used only to turn the "select_array" extra into a list when no "select_items" list extra was
     * given.
     */
    private String[] itemArray;
    /**
     * First entry of the starting list, saved before the null "all" row can be inserted at index
     * 0.
     */
    private String firstItem;
    
    /**
     * Session manager from the application object. It counts schools, runs the per-level lookups
     * and takes the updated user after a successful save.
     */
    private TopicLoader mClient;
    
   
    /**
     * Loaded from the session manager on the first OK tap and reused after that.
     */
    private UserInfo mLogonInfo;
    
    /**
     * Picker levels in order. The first four are filled from the school store and the last two
     * from resource arrays.
     */
    private enum SelectMode {
        PROVINCE, CITY, DISTRICT, SCHOOL , GRADE, CLASS 
    }

    private SelectMode mode = SelectMode.PROVINCE;
    /**
     * Null until the first forward or back step. onList copies it back into mode when a lookup
     * returns nothing, so the screen stays on the level that last had data.
     */
    private SelectMode preMode = null;
    
    
    
    /**
     * The layout must be set before initViews, because initViews looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_select_layout);
        initViews();
    }

    
    
    
    /**
     * Turns request task ids into handler messages so all UI work runs through mHandler. 107
     * (marked as the profile edit) stores the user and closes the screen, 108 shows a failure
     * toast, and 168 and 169 close the spinner with a success or failure toast.
     */
    @Override
    public void onTaskResult(int taskId, BaseRequest request) {
        
        switch (taskId) {
            case 107:// 修改资料
                // Gives the edited mLogonInfo to the session manager before message 2 finishes the
                // activity.
                mClient.updateUserInfo(this, mLogonInfo, false);
                mHandler.sendEmptyMessage(2);
                break;
                
            case 108:
                mHandler.sendEmptyMessage(108);
                break;
                    
                case 168:
                    mHandler.sendEmptyMessage(168);
                    break;
                    
                case 169:
                    mHandler.sendEmptyMessage(169);
                    break;

            default:
                break;
        }
    }

    
    /**
     * Message codes: 1 redraws the tip and rows for the current mode, 2 returns RESULT_OK and
     * finishes, 3 opens the spinner, and 108, 168 and 169 show toasts.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by onList after items was rebuilt. setMainItems then clears the saved
                // check states and, in multi-choice mode, puts the null "all" row back at the head
                // of items.
                case 1:
                    if (mode == SelectMode.PROVINCE) {
                        tipsView.setText(R.string.select_province);
                    } else if (mode == SelectMode.CITY) {
                        tipsView.setText(R.string.select_city);
                    } else if (mode == SelectMode.DISTRICT) {
                        tipsView.setText(R.string.select_district);
                    } else if (mode == SelectMode.SCHOOL) {
                        tipsView.setText(R.string.select_school);
                    }else if (mode == SelectMode.GRADE) {
                        tipsView.setText(R.string.select_grade);
                    }else if (mode == SelectMode.CLASS) {
                        tipsView.setText(R.string.select_class);
                    }
                    
                    // Loads items into whichever adapter is current, so going back from the grade
                    // adapter to school level gets the new names.
                    adapter.setMainItems(items);
                    adapter.notifyDataSetChanged();
                    
                    break;
                    
                case 2:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                // Posted from onCount only when the store reports zero schools.
                case 3:
                    progressDialog = DialogHelper.createRotateDialog(SchoolSelectActivity.this);
                    progressDialog.show();
                    break;

                case 108:
                    Toast.makeText(SchoolSelectActivity.this, "更新失败，请重试!", Toast.LENGTH_SHORT).show();
                    break;

                case 168:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SchoolSelectActivity.this, "加载成功!", Toast.LENGTH_SHORT).show();
                    break;

                case 169:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SchoolSelectActivity.this, "加载失败!", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };
    
    
    /**
     * Dialog 1 asks whether to discard the changes. Confirming finishes with a fade-out and
     * cancelling does nothing; any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId, Bundle args) {
        Dialog dialog;

        switch (dialogId) {
            case 1:
                ThemeDialog themeDialog = CommonUtils.createDialog(this, "温馨提示", "是否真的要放弃修改?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(0, R.anim.anim_activity_fade_out);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = themeDialog;
                themeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(dialogId, args);
                break;
        }

        return dialog;
    }
    
    
    /**
     * Wires both buttons, starts the school count and reads the extras. The adapter is created
     * before the extras are read so the starting rows can be handed to it.
     */
    @Override
    public void initViews() {
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        commonButton = (TextView) findViewById(R.id.btn_common);
        commonButton.setText(R.string.buttonOK);
        commonButton.setVisibility(View.VISIBLE);
        commonButton.setOnClickListener(this);

        mClient = ClientApplication.getInstance().getSessionManager();
        // Answers through dataCallback.onCount, which starts an import when the total is zero.
        mClient.countSchools(this, dataCallback);

        listView = (ListView) findViewById(R.id.listview_items);
        adapter = new SchoolItemAdapter(this);

        tipsView = (TextView) findViewById(R.id.select_tips);
        tipsView.setText(R.string.select_province);

        // 获取参数
        Intent intent = getIntent();
        // The "select_items" list takes priority; "select_array" is copied into a new list only
        // when that list is absent. "back_title" replaces the button text only when it is
        // non-empty.
        if (intent != null) {
            items = intent.getStringArrayListExtra("select_items");
            if (items == null) {
                itemArray = intent.getStringArrayExtra("select_array");
                if (itemArray != null) {
                    items = new ArrayList<String>();
                    for (int i = 0; i < itemArray.length; i++) {
                        items.add(itemArray[i]);
                    }
                }
            }

            // Read before the rows are handed to the adapter, because setMainItems checks it to
            // decide whether to add the null "all" row.
            multipleChoice = intent.getBooleanExtra("multiple_choice", true);
            String backTitle = intent.getStringExtra("back_title");
            if (!TextUtils.isEmpty(backTitle)) {
                backButton.setText(backTitle);
            }
        }

        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.choose_subject);
        if (intent != null) {
            // The "title" extra overrides the default title set just above.
            titleView.setText(intent.getStringExtra("title"));
        }

        // firstItem is read before setMainItems because, in multi-choice mode, that call shifts a
        // null into index 0.
        if (items != null) {
            // 保存顶层项目
            firstItem = items.get(0);

            adapter.setMainItems(items);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }
    
    /**
     * Receives results from the session manager's count and lookup calls and turns them into list
     * rows or a mode rollback.
     */
    private DataCallback dataCallback = new DataCallback() {
        // Returns the total unchanged. When it is zero, it opens the spinner through message 3 and
        // sends an ImportTasks request.
        @Override
        public int onCount(int schoolTotal) {
            
            // 尚无学校数据时先导入
            if (schoolTotal == 0) {
                mHandler.sendEmptyMessage(3);
                
                ImportTasks request = new ImportTasks(SchoolSelectActivity.this, null);
                sendRequest(request, SchoolSelectActivity.this);
            }
            return schoolTotal;
        }

        // By the time results arrive, the click or back handler has already set mode, so mode
        // decides which SchoolInfo field to list. Duplicates are dropped by a contains check while
        // first-seen order is kept: cities A, A, B give rows [A, B]. In PROVINCE, GRADE or CLASS
        // mode no branch runs, so items keeps its rows and message 1 only redraws.
        @Override
        public void onList(List<BaseInfo> results) {
            if (results != null && results.size() > 0) {

                
                // Each branch empties items first because it is the adapter's main list, so the
                // old names and the null "all" row are removed before the new names go in.
                if (mode == SelectMode.CITY) {
                    if (items != null && items.size() > 0) {
                        items.clear();
                    }
                    
                    int len = results.size();
                    for (int idx = 0; idx < len; idx++) {
                        SchoolInfo schoolInfo = (SchoolInfo) results.get(idx);
                        
                        String city = schoolInfo.city;
                        if (!items.contains(city)) {
                            items.add(city);
                        }
                    }
                } else if (mode == SelectMode.DISTRICT) {
                    if (items != null && items.size() > 0) {
                        items.clear();
                    }
                    
                    int len = results.size();
                    for (int idx = 0; idx < len; idx++) {
                        SchoolInfo schoolInfo = (SchoolInfo) results.get(idx);
                        String district = schoolInfo.district;
                        if (!items.contains(district)) {
                            items.add(district);
                        }
                    }
                    
                } else if (mode == SelectMode.SCHOOL) {
                    if (items != null && items.size() > 0) {
                        items.clear();
                    }
                    
                    int len = results.size();
                    for (int idx = 0; idx < len; idx++) {
                        SchoolInfo schoolInfo = (SchoolInfo) results.get(idx);
                        String school = schoolInfo.school;
                        if (!items.contains(school)) {
                            items.add(school);
                        }
                    }
                }
                
                mHandler.sendEmptyMessage(1);
            } else {
                // Null or empty results set mode equal to preMode and leave items and the list
                // untouched; with preMode null, mode keeps the value the caller set.
                if (preMode != null) {
                    if (preMode == SelectMode.PROVINCE) {
                        mode = SelectMode.PROVINCE;
                    } else  if (preMode == SelectMode.CITY) {
                        mode = SelectMode.CITY;
                    } else  if (preMode == SelectMode.DISTRICT) {
                        mode = SelectMode.DISTRICT;
                    } else  if (preMode == SelectMode.SCHOOL) {
                        mode = SelectMode.SCHOOL;
                    } else  if (preMode == SelectMode.GRADE) {
                        mode = SelectMode.GRADE;
                    } else if (preMode == SelectMode.CLASS) {
                        mode = SelectMode.CLASS;
                    }
                }
            }
        }
    };
    
    
    
    /**
     * Nothing is loaded here; initViews starts the data flow.
     */
    @Override
    public void initData() {
    }

    /**
     * Check state for one list position, plus that row's views. The adapter stores holders by
     * position rather than by view, so checked survives view recycling.
     */
    class ViewHolder {
        ImageView icon;
        TextView label;
        boolean checked = false;
    }

    /**
     * Holds three lists and chooses one by mode in getCount, getItem and getView. GRADE and CLASS
     * have their own lists, and the other four levels share mainItems; a null entry is shown with
     * the select-all label.
     */
    private class SchoolItemAdapter extends BaseAdapter {
        private List<String> mainItems = new ArrayList<String>();
        private List<String> gradeItems = new ArrayList<String>();
        private List<String> classItems = new ArrayList<String>();
        // 按位置保存每个列表项的选中状态
        private final SparseArray<ViewHolder> holders = new SparseArray<ViewHolder>();
        private final LayoutInflater inflater;
        private Context context;

        public SchoolItemAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * A null list is ignored. Clearing holders stops check states from the previous level
         * carrying over to the same positions at the new level.
         */
        public void setMainItems(List<String> items) {
            if (items != null) {
                holders.clear();
                this.mainItems = items;
                if (multipleChoice) {
                    this.mainItems.add(0, null);
                }
            }
        }
        
        /**
         * Unlike setMainItems, this does not clear holders. Each caller uses it on a newly built
         * adapter, whose holders start empty.
         */
        public void setGradeItems(List<String> items) {
            if (items != null) {
                this.gradeItems = items;
                if (multipleChoice) {
                    this.gradeItems.add(0, null);
                }
            }
        }
        
        /**
         * Same rule as setGradeItems: it is used only on a newly built adapter.
         */
        public void setClassItems(List<String> items) {
            if (items != null) {
                this.classItems = items;
                if (multipleChoice) {
                    this.classItems.add(0, null);
                }
            }
        }        

        @Override
        public int getCount() {
            int count = 0;
            
            if (mode == SelectMode.GRADE) {
                count = this.gradeItems.size();
            } else if (mode == SelectMode.CLASS) {
                count = this.classItems.size();
            } else {
                count = this.mainItems.size();
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            
            Object obj = null;
            if (mode == SelectMode.GRADE) {
                obj = this.gradeItems.get(i);
            } else if (mode == SelectMode.CLASS) {
                obj = this.classItems.get(i);
            } else {
                obj = this.mainItems.get(i);
            }
            return obj;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView for layout, but takes the holder from holders by position, so the
         * checkmark follows the position and not the recycled view. The label and icon are
         * rewritten on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String name;

            if (mode == SelectMode.GRADE) {
                name = this.gradeItems.get(position);
            } else if (mode == SelectMode.CLASS) {
                name = this.classItems.get(position);
            } else {
                name = this.mainItems.get(position);
            }

            ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select, parent, false);
            }

            // 获取holder

            holder = holders.get(position);
            // The first time a position is drawn, it gets a new unchecked holder that is kept for
            // later calls.
            if (holder == null) {
                holder = new ViewHolder();
                holders.put(position, holder);
            }

            // 更新holder
            holder.label = (TextView) convertView.findViewById(R.id.item_name);
            // A null name marks the leading "all" row added in multi-choice mode.
            if (name != null) {
                holder.label.setText(name);
            } else {
                holder.label.setText(R.string.item_select_all);
            }
            holder.icon = (ImageView) convertView.findViewById(R.id.item_selected);
            int index = (holder.checked) ? View.VISIBLE : View.GONE;
            holder.icon.setVisibility(index);

            // 保存holder
            convertView.setTag(R.id.tag_first, holder);

            // 保存项目名称
            convertView.setTag(R.id.tag_second, name);

            return convertView;
        }
    }
    
    
    // 判断除“全部”外的列表项是否都已选中
    private boolean isAllChecked() {
        
        boolean ret = true; // 默认全部选中
        // Visits every position through childViewAt and skips the "all" row by its null name tag.
        // The first unchecked named row ends the loop with false, and a list with no named rows
        // gives true.
        int count = adapter.getCount();
        
        for (int i = 0; i < count; i++) {
            View v = childViewAt(i);

            ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
            Object tmpObj = v.getTag(R.id.tag_second);
            if ((tmpObj == null) || (holder.checked)) {
                continue;
            }

            ret = false; // 存在未选中的项目
            break;
        }
        
        return ret;
    } 

    
    
    
    // 获取某个位置的ViewItem
    private View childViewAt(final int position) {
        // A position on screen returns the live child view. Any other position gets a newly built
        // row from getView, which still carries the shared holder for that position, so changing
        // its checked flag changes the real state. Example: first visible 5 with 8 children covers
        // 5..12, so position 7 returns child 2 and position 3 is built fresh.
        final int firstPosition = listView.getFirstVisiblePosition();
        final int childPosition = firstPosition + listView.getChildCount() - 1;

        if (position < firstPosition || position > childPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            return listView.getChildAt(position - firstPosition);
        }
    }    
    
    // 全选列表项
    private void checkAllItems() {
        // Sets checked on the holder of every position, the "all" row included. Because holders
        // are shared by position, the redraw from notifyDataSetChanged shows each change.
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = childViewAt(i);

            // 获取每个列表项的控件单元
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_first);
            if (holder != null) {
                holder.checked = true;
            }

            // 保存holder
            view.setTag(R.id.tag_first, holder);
            adapter.notifyDataSetChanged();
        }
    }    
    
    // 取消全选
    private void uncheckAllItems() {
        // Mirror of checkAllItems: clears checked on every position's holder and redraws.
        int count = adapter.getCount();
        for (int idx = 0; idx < count; idx++) {
            View view = childViewAt(idx);

            // 获取每个列表项的控件单元
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_first);
            if (holder != null) {
                holder.checked = false;
            }

            // 保存holder
            view.setTag(R.id.tag_first, holder);
            adapter.notifyDataSetChanged();
        }
    }    
    
    /**
     * Written by getCheckedItems with the highest checked named position; it stays 0 until that
     * runs.
     */
    private int lastCheckedIndex;
    // 获取选中的项目
    private List<String> getCheckedItems() {
        // Collects the names of checked rows in position order. The "all" row is left out by its
        // null name tag.
        List<String> checkedList = new ArrayList<String>();
        int count = adapter.getCount();
        for (int idx = 0; idx < count; idx++) {
            View v = childViewAt(idx);

            // 获取每个项目的控件单元
            ViewHolder holder = (ViewHolder) v.getTag(R.id.tag_first);
            Object tmpObj = v.getTag(R.id.tag_second);
            if ((tmpObj == null) || (!holder.checked)) {
                continue;
            }

            String name = (String) v.getTag(R.id.tag_second);
            checkedList.add(name);

            lastCheckedIndex = idx; // 最后一个选中的索引
        }
        return checkedList;
    }    
    
    /**
     * In multi-choice mode a tap toggles check states. In single-choice mode a tap records the
     * value for the current level and moves the picker one level on.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

            if (multipleChoice) {
                // A null name tag marks the "all" row, and tapping it switches between checking
                // and clearing every row.
                if (convertView.getTag(R.id.tag_second) == null) { // 点击了全部
                    expanded = !expanded;
                    // 是否全选列表项
                    if (expanded) {
                        checkAllItems();
                    } else {
                        uncheckAllItems();
                    }
                } else {
                    ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_first);
                    if (holder != null) {
                        
                        // Unchecking a row when every row was checked also clears the "all" row;
                        // isAllChecked is tested before this row flips. Example: rows all, A, B
                        // are all checked; tapping B clears the "all" row, then B.
                        if (holder.checked) { // 取消选中
                            if (isAllChecked()) { // 全选后点反选
                                View childAtView = childViewAt(0);
                                ViewHolder holderFirst = (ViewHolder) childAtView.getTag(R.id.tag_first);
                                holderFirst.checked = false;
                                childAtView.setTag(R.id.tag_first);
                            }

                            holder.checked = !holder.checked;
                            convertView.setTag(R.id.tag_first, holder);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The row is flipped first, so isAllChecked sees the new state. If
                            // this tap completed the set, the "all" row is marked too.
                            holder.checked = !holder.checked;
                            convertView.setTag(R.id.tag_first, holder);

                            if (isAllChecked()) {// 单选之后，是否全选
                                View childAtView = childViewAt(0);
                                ViewHolder holderFirst = (ViewHolder) childAtView.getTag(R.id.tag_first);
                                holderFirst.checked = true;
                                childAtView.setTag(R.id.tag_first);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                
                // Each single-choice step records the tapped name, moves preMode to the current
                // level and advances mode, then starts the lookup whose result reaches onList.
                if (mode == SelectMode.PROVINCE) {
                    ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_first);
                    selectedProvince = (String) convertView.getTag(R.id.tag_second);
                    
                    preMode = SelectMode.PROVINCE;
                    mode = SelectMode.CITY;
                    mClient.getSchoolsByProvince(SchoolSelectActivity.this , selectedProvince , dataCallback); 
                    
                } else if (mode == SelectMode.CITY) {
                    
                    preMode = SelectMode.CITY;
                    mode = SelectMode.DISTRICT;
                    ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_first);
                    selectedCity = (String) convertView.getTag(R.id.tag_second);
                    mClient.getSchoolsByCity(SchoolSelectActivity.this , selectedCity , dataCallback); 
                    
                } else if (mode == SelectMode.DISTRICT) {
                    
                    preMode = SelectMode.DISTRICT;
                    mode = SelectMode.SCHOOL;
                    ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_first);
                    selectedDistrict = (String) convertView.getTag(R.id.tag_second);
                    mClient.getSchoolsByDistrict(SchoolSelectActivity.this , selectedDistrict , dataCallback); 
                    
                } else if (mode == SelectMode.SCHOOL) {
                    
                    // The school row is toggled, and every other checked row is cleared, so at
                    // most one stays checked. selectedSchool takes the name even when the tap
                    // unchecks the row. After 100 ms a new adapter with the grade list replaces
                    // the current one.
                    preMode = SelectMode.SCHOOL;
                    mode = SelectMode.GRADE;
                    ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_first);
                    holder.checked = !holder.checked;
                    selectedSchool = (String)convertView.getTag(R.id.tag_second);
                    convertView.setTag(R.id.tag_first, holder);
                    
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {

                        View v = childViewAt(i);
                        // The tapped row is skipped by view equality, so it keeps its new state.
                        if (convertView.equals(v)) {
                            continue;
                        }

                        ViewHolder tagViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
                        if ((holder.checked) && (tagViewHolder.checked)) {
                            tagViewHolder.checked = false;
                            v.setTag(R.id.tag_first, tagViewHolder);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    
                    //延迟做年级的填充
                    listView.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            mode = SelectMode.GRADE;
                            List<String> gradeModes = new ArrayList<String>();
                            String[] grades = getResources().getStringArray(R.array.grade_list);
                            for (int i = 0; i < grades.length; i++) {
                                gradeModes.add(grades[i]);
                            }
                            // A new adapter starts with empty holders and empty main and class
                            // lists, so no school check state shows at grade level.
                            adapter = new SchoolItemAdapter(SchoolSelectActivity.this);
                            adapter.setGradeItems(gradeModes);
                            listView.setAdapter(adapter);
                        }
                    } , 100);

                } else if (mode == SelectMode.GRADE) {
                    // Grade needs no lookup. The class list comes from a resource array and goes
                    // into a new adapter, so check states start clear.
                    preMode = SelectMode.GRADE;
                    mode = SelectMode.CLASS;
                    selectedGrade = (String)convertView.getTag(R.id.tag_second);
                    List<String> classModes = new ArrayList<String>();
                    String[] classes = getResources().getStringArray(R.array.select_classes);
                    for (int i = 0; i < classes.length; i++) {
                        classModes.add(classes[i]);
                    }
                    adapter = new SchoolItemAdapter(SchoolSelectActivity.this);
                    adapter.setClassItems(classModes);
                    listView.setAdapter(adapter);
                } else if (mode == SelectMode.CLASS) {
                    
                    // The last level: mode stays CLASS, and the same one-checked-row rule as the
                    // school step applies. selectedClass takes the name whether the tap checks or
                    // unchecks the row.
                    preMode = SelectMode.CLASS;
                    ViewHolder holder = (ViewHolder) convertView.getTag(R.id.tag_first);
                    holder.checked = !holder.checked;
                    selectedClass = (String)convertView.getTag(R.id.tag_second);
                    convertView.setTag(R.id.tag_first, holder);
                    
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {

                        View v = childViewAt(i);
                        if (convertView.equals(v)) {
                            continue;
                        }

                        ViewHolder tagViewHolder = (ViewHolder) v.getTag(R.id.tag_first);
                        if ((holder.checked) && (tagViewHolder.checked)) {
                            tagViewHolder.checked = false;
                            v.setTag(R.id.tag_first, tagViewHolder);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Handles the OK button, which saves the selection, and the back button, which steps back one
     * level.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_common: {
                
                Intent data = new Intent();
                Bundle bundle = new Bundle();

                List<String> selectedItems = getCheckedItems();
                
                // Goes on only when school, grade and class are all non-empty; otherwise it shows
                // a toast and sends nothing.
                if (TextUtils.isEmpty(selectedSchool)
                        || TextUtils.isEmpty(selectedGrade) || TextUtils.isEmpty(selectedClass)) {
                    Toast.makeText(this, "学校、年级、班级至少选择一项!", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (mLogonInfo == null) {
                    mLogonInfo = ClientApplication.getInstance().getSessionManager().getLoginedUser(this);
                }
                
                if (!TextUtils.isEmpty(selectedSchool)) {
                    mLogonInfo.school = selectedSchool;
                }
                
                if (!TextUtils.isEmpty(selectedGrade)) {
                    String grade = selectedGrade;
                    // A grade whose name contains the str_gaosan or str_chusan text is stored as
                    // is. Any other grade gets a term suffix from the current month, and
                    // Calendar.MONTH is zero-based. Months 1..6 (February to July) add "下" and the
                    // rest add "上"; for example, March gives 2 and "下", and October gives 9 and
                    // "上".
                    if (!TextUtils.isEmpty(selectedGrade)
                            && (!selectedGrade.contains(getResources().getString(R.string.str_gaosan)))
                            && (!selectedGrade.contains(getResources().getString(R.string.str_chusan)))) {
                        Calendar calendar = Calendar.getInstance();
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        if (month < 1 || month > 6) { // 九月到一月为上学期，二月到七月为下学期
                            grade += "上";
                        } else {
                            grade += "下";
                        }
                    }
                    
                    mLogonInfo.grade = grade;
                    
                }
                if (!TextUtils.isEmpty(selectedClass)) {
                    mLogonInfo.pupilClass = selectedClass;
                }
                
                // The result comes back through onTaskResult, where task 107 stores the user and
                // closes the screen and 108 shows a failure toast.
                UpdateUserInfoRequest request = new UpdateUserInfoRequest(mLogonInfo, this);
                sendRequest(request, this);
                
                
            };
                break;

            // At province level the back button asks whether to discard the changes. Going back
            // from city rebuilds the province rows straight from resources. District, school and
            // grade query the previous level again with the saved parent value, and mode and
            // preMode are set equal, so an empty answer leaves the level unchanged. Class rebuilds
            // the grade adapter.
            case R.id.btn_back: {
                
                // 当前阶级为省份
                if (mode == SelectMode.PROVINCE) {
                    showDialog(1);
                // 上一级别为市
                } else if (mode == SelectMode.CITY) {
                    mode = SelectMode.PROVINCE;
                    preMode = SelectMode.PROVINCE;
                    
                    tipsView.setText(R.string.select_province);
                    
                    List<String> provinceModes = new ArrayList<String>();
                    String[] provinces = getResources().getStringArray(R.array.province);
                    for (int i = 0; i < provinces.length; i++) {
                        provinceModes.add(provinces[i]);
                    }
                    // In multi-choice mode setMainItems adds the null "all" row to the province
                    // list, and it clears the saved check states.
                    adapter.setMainItems(provinceModes);
                    adapter.notifyDataSetChanged();
                    
                } else if (mode == SelectMode.DISTRICT) {
                    mode = SelectMode.CITY;
                    preMode = SelectMode.CITY;
                    
                    tipsView.setText(R.string.select_city);
                    mClient.getSchoolsByProvince(SchoolSelectActivity.this , selectedProvince , dataCallback); 
                    
                } else if (mode == SelectMode.SCHOOL) {
                    mode = SelectMode.DISTRICT;
                    preMode = SelectMode.DISTRICT;
                    
                    tipsView.setText(R.string.select_district);
                    mClient.getSchoolsByCity(SchoolSelectActivity.this , selectedCity , dataCallback); 
                } else if (mode == SelectMode.GRADE) {
                    mode = SelectMode.SCHOOL;
                    preMode = SelectMode.SCHOOL;
                    tipsView.setText(R.string.select_school);
                    // The current adapter may still be the grade adapter; message 1 from onList
                    // then loads the school names into it.
                    mClient.getSchoolsByDistrict(SchoolSelectActivity.this , selectedDistrict , dataCallback); 
                } else if (mode == SelectMode.CLASS) {
                    tipsView.setText(R.string.select_grade);
                    mode = SelectMode.GRADE;
                    preMode = SelectMode.GRADE; 
                    List<String> gradeModes = new ArrayList<String>();
                    String[] grades = getResources().getStringArray(R.array.grade_list);
                    for (int i = 0; i < grades.length; i++) {
                        gradeModes.add(grades[i]);
                    }
                    adapter = new SchoolItemAdapter(SchoolSelectActivity.this);
                    adapter.setGradeItems(gradeModes);
                    listView.setAdapter(adapter);
                }
            }
                break;

            default:
                break;
        }
    }

    /**
     * The hardware back key asks whether to discard the changes at every level, unlike the
     * on-screen back button, which steps back one level.
     */
    @Override
    public void onBackPressed() {
        showDialog(1);
    }
    

    
}
