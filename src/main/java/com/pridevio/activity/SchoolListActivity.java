/*
 * Lists the user's schools in a ListView. initData sends a SchoolInfoResponse request for the
 * pupil and installs an adapter that reads the shared schools field. onTaskResult stores the list
 * and posts a message to handler, which hides loading and either shows the empty view or refreshes
 * the rows. Tapping a school opens PreviewSchoolHomePageActivity for a result; if it returns OK
 * with a positive RESULT_SCHOOL_ID, the first school with that id is removed and the list is
 * refreshed.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.common.SchoolInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.SchoolInfoResponse;

import java.util.Iterator;
import java.util.List;

/**
 * 我的学校列表
 */
public class SchoolListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Request code for the school preview; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int REQUEST_SCHOOL = 2000;

    private TextView btnBack;
    private TextView tvTitle;
    private ListView lvSchoolList;
    private View emptyView;
    /**
     * Shared by the adapter, the handler and onActivityResult; it stays null until request 321
     * stores a list.
     */
    private List<SchoolInfo> schools;
    private UserInfo user;

    private SchoolListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_list);
        initViews();
        // initViews must run first, because initData attaches the adapter to lvSchoolList.
        initData();
    }

    @Override
    public void initViews() {
        btnBack = (TextView) this.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
        tvTitle = (TextView) this.findViewById(R.id.txt_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.text_my_school);
        lvSchoolList = (ListView) findViewById(R.id.lsv_school_list);
        lvSchoolList.setOnItemClickListener(this);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    public void initData() {
        user = app.getUserHelper().getUserInfo(this);
        showLoading(true);
        // The request is sent before the adapter is attached, and the adapter reports zero rows
        // while schools is still null.
        sendRequest(new SchoolInfoResponse(user.pupilId), this);
        adapter = new SchoolListAdapter(this);
        lvSchoolList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The SchoolInfo is read from the row's tag_first tag, which getView sets, not from
        // position.
        SchoolInfo info = (SchoolInfo) view.getTag(R.id.tag_first);
        // Only entries with a positive schoolId open the preview.
        if (info != null && info.schoolId > 0) {
            Intent intent = new Intent(this, PreviewSchoolHomePageActivity.class);
            intent.putExtra("key_school_id", info.schoolId);
            intent.putExtra("key_is_from_school_list", true);
            startActivityForResult(intent, REQUEST_SCHOOL);
        }
    }

    @Override
    public void onTaskResult(int requestId, BaseRequest request) {
        switch (requestId) {
            // For request id 321 the list is stored only when the request is a SchoolInfoResponse,
            // but message 321 is posted either way.
            case 321:
                if (request instanceof SchoolInfoResponse) {
                    SchoolInfoResponse reponse = (SchoolInfoResponse) request;
                    schools = reponse.getSchools();
                }
                // UI updates go through handler, not directly from this callback.
                handler.sendEmptyMessage(321);
                break;

            case 322:
                // The handler has no case for 322, so this message only hides loading.
                handler.sendEmptyMessage(322);
                break;
        }
    }

    class SchoolListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public SchoolListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return schools == null ? 0 : schools.size();
        }

        @Override
        public Object getItem(int position) {
            return schools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SchoolInfo item = (SchoolInfo) getItem(position);
            // A new row stores its name view in a holder tag, and a recycled row reuses that
            // holder instead of calling findViewById again.
            SchoolItemHolder holder = null;
            if (convertView == null) {
                holder = new SchoolItemHolder();
                convertView = inflater.inflate(
                        R.layout.item_school_list, parent,
                        false);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_school_name);
                convertView.setTag(holder);
            } else {
                holder = (SchoolItemHolder) convertView.getTag();
            }

            // A null item leaves the recycled row's previous name in place.
            if (item != null) {
                if (!TextUtils.isEmpty(item.schoolName)) {
                    holder.nameView.setText(item.schoolName);
                } else {
                    // Fixed placeholder text shown when the school name is empty.
                    holder.nameView.setText("暂无学校名");
                }
            }
            // Set on every call, so a recycled row always carries its current item for
            // onItemClick.
            convertView.setTag(R.id.tag_first, item);
            return convertView;
        }

        class SchoolItemHolder {
            TextView nameView;
        }
    }

    /**
     * The no-argument Handler posts to the looper of the thread that creates the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading is hidden for every message, whether or not a case matches.
            showLoading(false);
            switch (msg.what) {
                case 321:
                    if (schools.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        // After setEmptyView, the ListView shows or hides the empty view itself as
                        // its row count changes.
                        lvSchoolList.setEmptyView(emptyView);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SCHOOL:
                    // A missing extra gives 0, which fails the schoolId > 0 check, so nothing is
                    // removed.
                    int schoolId = data.getIntExtra("RESULT_SCHOOL_ID", 0);
                    if (schoolId > 0 && schools != null && schools.size() > 0) {
                        // iterator.remove deletes safely during the loop, and break stops after
                        // the first match, so only one entry is removed even when ids repeat.
                        for (Iterator<SchoolInfo> iterator = schools
                                .iterator(); iterator.hasNext(); ) {
                            SchoolInfo info = iterator.next();
                            if (info.schoolId == schoolId) {
                                iterator.remove();
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
