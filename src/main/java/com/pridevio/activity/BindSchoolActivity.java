/*
 * Manages the student's bound school with two view modes: a list of bound schools in
 * bindedSchoolScroll, and an edit form with a real-name field, a school picker and the confirm
 * button. The picker launches SelectBindSchoolActivity and fills schoolList and searchResults from
 * its result; confirming validates the form, copies name and school into userInfo and shows a
 * dialog linking to the school's site, whose positive button sends BindSchoolTask. Task results go
 * through onTaskResult to the Handler, which restores list mode and refreshes the adapter that
 * reads schoolList itself.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.BindSchoolInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.AccountManager;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.BindSchoolTask;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.CustomListView;
import com.pridevio.view.ThemeDialog;

import java.util.ArrayList;
import java.util.List;

public class BindSchoolActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to recognise
     * the picker's reply.
     */
    public static final int REQUEST_SELECT_SCHOOL = 0x000a;
    /**
     * Internal message codes for the Handler, kept apart from 185, which onTaskResult forwards
     * unchanged.
     */
    private static final int SCHOOL_LIST_LOADED = 0x1001;
    private static final int SCHOOL_BIND_FAILED = 0x1002;

    private RelativeLayout bindSchoolLayout;
    private RelativeLayout aboutBindInfoLayout;
    private ScrollView bindedSchoolScroll;
    private TextView backButton;
    private TextView titleView;
    private TextView selectSchoolView;
    private EditText realNameInput;
    private TextView selectedSchoolView;
    private TextView confirmButton;
    private LinearLayout bindLayout;
    private CustomListView schoolListView;
    private Dialog progressDialog;
    private Context context;

    private UserInfo userInfo;
    /**
     * Passed to the adapter as the same instance, so it is only cleared and refilled, never
     * reassigned; its first entry supplies the url and code used by the bind dialog.
     */
    private List<BindSchoolInfo> schoolList = new ArrayList<>();
    /**
     * The picker's latest result list, kept so the Handler can copy it into schoolList after a
     * successful bind.
     */
    private List<BindSchoolInfo> searchResults;
    private SchoolListAdapter adapter;
    private TopicLoader userInfoManager;
    /**
     * Set only when the picker returns at least one school; it decides whether confirm opens the
     * bind dialog or just returns to list mode.
     */
    private boolean schoolSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_school);
        context = this;
        initViews();
        initData();
    }

    @Override
    public void initViews() {

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.btn_common);
        confirmButton.setText(R.string.buttonOK);
        confirmButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText("\u7ed1\u5b9a\u5b66\u6821");
        titleView.setVisibility(View.VISIBLE);

        bindSchoolLayout = (RelativeLayout) findViewById(R.id.rl_bind_school);
        bindSchoolLayout.setOnClickListener(this);

        aboutBindInfoLayout = (RelativeLayout) findViewById(R.id.rl_about_bind_info);
        realNameInput = (EditText) findViewById(R.id.et_input_real_name);
        selectedSchoolView = (TextView) findViewById(R.id.tv_select_bind_school);
        selectedSchoolView.setOnClickListener(this);
        selectSchoolView = (TextView) findViewById(R.id.tv_select_school);
        bindLayout = (LinearLayout) findViewById(R.id.ll_bind_layout);
        bindLayout.setOnClickListener(this);

        schoolListView = (CustomListView) findViewById(R.id.lv_bind_data);

        bindedSchoolScroll = (ScrollView) findViewById(R.id.has_binded_school_sv);
    }

    @Override
    public void initData() {
        userInfoManager = ClientApplication.getInstance().getSessionManager();
        userInfo = userInfoManager.getLoginedUser(this);

        // A school is shown only when the stored value is non-empty and not the literal text
        // (null); the entry carries just a name, with no url or code.
        if (userInfo != null && (!TextUtils.isEmpty(userInfo.school) && !"(null)".equals(userInfo.school))) {
            BindSchoolInfo info = new BindSchoolInfo();
            info.schoolName = userInfo.school;
            schoolList.add(info);

            // Hiding bindSchoolLayout removes the way into the empty form once a school exists;
            // the modify link on the row still reaches the form.
            bindSchoolLayout.setVisibility(View.GONE);
        }

        adapter = new SchoolListAdapter(context, schoolList);
        schoolListView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_bind_layout:
                hideKeyboard();
                break;

            case R.id.rl_bind_school:

                // Switches to form mode: the list is hidden and the form and confirm button are
                // shown.
                bindedSchoolScroll.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                aboutBindInfoLayout.setVisibility(View.VISIBLE);

                break;

            case R.id.tv_select_bind_school:
                startActivityForResult(new Intent(this, SelectBindSchoolActivity.class),
                        REQUEST_SELECT_SCHOOL);
                break;

            case R.id.btn_back:
                finish();
                toggleKeyboard(false);
                break;

            case R.id.btn_common:
                submitBindInfo();
                toggleKeyboard(false);
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is active, using the name field's window
        // token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(realNameInput.getWindowToken(), 0, null);
        }
    }

    private void submitBindInfo() {

        // Checks run in order: empty name, then a label still equal to the placeholder string,
        // then whether a picker result exists; the first that fails decides the outcome.
        String name = realNameInput.getText().toString();
        if (TextUtils.isEmpty(name)){

            Toast.makeText(this, "\u8bf7\u8f93\u5165\u771f\u5b9e\u59d3\u540d", Toast.LENGTH_SHORT).show();
        }else if (getString(R.string.school).equals(selectedSchoolView.getText().toString())){

            Toast.makeText(this, "\u8bf7\u9009\u62e9\u5b66\u6821", Toast.LENGTH_SHORT).show();
        } else if (schoolSelected){

            if (userInfo == null){
                Toast.makeText(this, "\u8bf7\u91cd\u65b0\u767b\u5f55\uff01", Toast.LENGTH_SHORT).show();
            }else {
                // These values are written into userInfo before the dialog opens, so
                // BindSchoolTask sends them if the user confirms.
                userInfo.pupilRealName = name;
                userInfo.school = selectedSchoolView.getText().toString();
                showBindConfirmDialog(context);
            }
        }else {

            // With no picked school, confirming just returns to list mode without sending
            // anything.
            aboutBindInfoLayout.setVisibility(View.GONE);
            bindSchoolLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            bindedSchoolScroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskResult(int resultType, BaseRequest baseRequest) {
        // Only posts a code; the Handler, created while the activity is constructed, does all
        // dialog and view work on that thread.
        switch (resultType) {
            case 107:
                handler.sendEmptyMessage(SCHOOL_LIST_LOADED);
                break;
            case 108:
                handler.sendEmptyMessage(SCHOOL_BIND_FAILED);
                break;
            case 185:
                handler.sendEmptyMessage(185);
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Success path: closes the rotate dialog shown on confirm, restores list mode,
                // resets the picker label to the placeholder and replaces schoolList with the
                // picked schools so the row shows the new binding.
                case SCHOOL_LIST_LOADED:
                    if (progressDialog != null) progressDialog.dismiss();

                    bindedSchoolScroll.setVisibility(View.VISIBLE);
                    aboutBindInfoLayout.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    selectedSchoolView.setText(getString(R.string.school));

                    if (schoolList.size() > 0) schoolList.clear();
                    schoolList.addAll(searchResults);
                    adapter.notifyDataSetChanged();

                    bindSchoolLayout.setVisibility(View.GONE);
                    break;

                // Resetting the label to the placeholder means the next confirm stops at the
                // choose-school check until the picker is used again.
                case SCHOOL_BIND_FAILED:
                    if (progressDialog != null) progressDialog.dismiss();

                    selectedSchoolView.setText(getString(R.string.school));
                    Toast.makeText(BindSchoolActivity.this, "\u7ed1\u5b9a\u5b66\u6821\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u7ed1\u5b9a", Toast.LENGTH_SHORT).show();

                    break;

                case 185:
                    AccountManager.getInstance().showForceLogoutDialog(context);
                    break;

                default:
                    break;
            }

        }
    };


    public void showBindConfirmDialog(Context context) {

        TextView txv = (TextView) LayoutInflater.from(context).inflate(R.layout.tv_select_bind_school,
                null);
        // Reads the first schoolList entry, which onActivityResult fills from the picker result,
        // for the link text here and for the school code sent on confirm.
        String url = schoolList.get(0).schoolUrl;
        SpannableString sp = new SpannableString(url);
        // The span covers the whole url, from 0 to its length, so a tap anywhere on it opens the
        // link.
        sp.setSpan(new LinkClickableSpan(url), 0, url.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        txv.setText("\u8bf7\u5728\u8be5\u5b66\u6821\u7684\u7f51\u7ad9\u4e0a\u5b8c\u5584\u4e2a\u4eba\u4fe1\u606f:\n");
        txv.append(sp);
        // LinkMovementMethod is needed for the TextView to dispatch taps to the ClickableSpan.
        txv.setMovementMethod(LinkMovementMethod.getInstance());

        ThemeDialog.ThemeDialogBuilder builder = new ThemeDialog.ThemeDialogBuilder(
                context).setMessage("\u63d0\u793a")
                .setView(txv)
                .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        BindSchoolTask task = new BindSchoolTask(userInfo, BindSchoolActivity.this.context,
                                schoolList.get(0).schoolCode);
                        sendRequest(task, BindSchoolActivity.this);
                        // The rotate dialog stays up until the Handler receives SCHOOL_LIST_LOADED
                        // or SCHOOL_BIND_FAILED, both of which dismiss it.
                        progressDialog = DialogHelper.createRotateDialog(BindSchoolActivity.this.context);
                        progressDialog.show();
                    }
                });

        ThemeDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Renders the school url as a link and opens it through an ACTION_VIEW intent when tapped.
     */
    private class LinkClickableSpan extends ClickableSpan {
        String url;

        public LinkClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the link colour but draws a white background and no underline.
            ds.setColor(ds.linkColor);
            ds.bgColor = 0xffffffff;
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

            // Clears the TextView's own click listener and background before handing off to the
            // link.
            TextView tv = (TextView) widget;
            tv.setOnClickListener(null);

            tv.setBackgroundColor(0xffffffff);
            tv.setBackground(null);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://www." + url));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_SCHOOL) {

                // Both lists are emptied before the new result is read; clearing searchResults
                // empties the previous result list object before the field points at the new one.
                if (searchResults != null && searchResults.size() > 0) searchResults.clear();
                if (schoolList.size() > 0) schoolList.clear();

                // The picker returns its selection as a serializable list under the key
                // resultList.
                searchResults = (List<BindSchoolInfo>) data.getSerializableExtra(
                        "resultList");

                String schoolName = "";
                // An empty result leaves schoolSelected as it was and the label unchanged, or sets
                // the placeholder when the label is blank.
                if (searchResults.size() > 0){
                    schoolSelected = true;

                    schoolList.addAll(searchResults);

                    schoolName = searchResults.get(0).schoolName;
                }

                if (!TextUtils.isEmpty(schoolName)){
                    selectedSchoolView.setText(schoolName);
                }else if (TextUtils.isEmpty(selectedSchoolView.getText().toString())){
                    selectedSchoolView.setText(getString(R.string.school));
                }
            }
        }else {
            // A cancelled or failed pick changes nothing except restoring the placeholder when the
            // label is empty.
            if (TextUtils.isEmpty(selectedSchoolView.getText().toString())){
                selectedSchoolView.setText(getString(R.string.school));
            }
        }
    }

    /**
     * Shows an informational dialog whose two buttons both only dismiss it.
     */
    public void showDeleteUnsupportedDialog() {

        ThemeDialog.ThemeDialogBuilder builder = new ThemeDialog.ThemeDialogBuilder(this).setMessage("\u63d0\u793a").setTitle("\u6682\u4e0d\u652f\u6301\u5220\u9664\u529f\u80fd").setFullWidth(true);
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ThemeDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // In form mode, Back returns to list mode instead of closing the activity; only from list
        // mode does it finish.
        if (bindedSchoolScroll.getVisibility() == View.GONE) {

            aboutBindInfoLayout.setVisibility(View.GONE);
            bindSchoolLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            bindedSchoolScroll.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    private class SchoolListAdapter extends BaseAdapter{

        private List<BindSchoolInfo> schools;
        private Context context;
        private LayoutInflater inflater;

        /**
         * Holds the caller's list reference, not a copy, so changes to schoolList show after
         * notifyDataSetChanged.
         */
        public SchoolListAdapter(Context context, List<BindSchoolInfo> schools){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.schools = schools;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            SchoolItemHolder holder = null;
            final BindSchoolInfo bindSchoolInfo = schools.get(position);
            // New rows are inflated and given a fresh holder; recycled rows get theirs back from
            // the tag_first tag set below.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.item_has_binded_school, null);

                holder = new SchoolItemHolder();

                holder.schoolNameView = (TextView) convertView.findViewById(R.id.item_school_name_tv);
                holder.modifyView = (TextView) convertView.findViewById(R.id.item_school_modify_tv);
                holder.deleteView = (TextView) convertView.findViewById(R.id.item_school_delete_tv);

            }else {
                holder = (SchoolItemHolder) convertView.getTag(R.id.tag_first);
            }

            // A null entry skips text and listener binding, so a recycled row keeps what it showed
            // before.
            if (bindSchoolInfo != null){
                holder.schoolNameView.setText(bindSchoolInfo.schoolName);

                holder.modifyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Modify switches to form mode and pre-fills the name and school from
                        // userInfo when those are non-empty.
                        aboutBindInfoLayout.setVisibility(View.VISIBLE);
                        bindedSchoolScroll.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.VISIBLE);

                        if (userInfo != null){
                            if (!TextUtils.isEmpty(userInfo.pupilRealName)){
                                realNameInput.setText(userInfo.pupilRealName);
                            }
                            if (!TextUtils.isEmpty(userInfo.school)){
                                selectedSchoolView.setText(userInfo.school);
                            }
                        }
                    }
                });

                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting a bound school is not supported.
                    }
                });
            }

            // The holder is stored under tag_first for reuse and the entry under tag_second; keyed
            // ids let both tags coexist on one view.
            convertView.setTag(R.id.tag_first, holder);
            convertView.setTag(R.id.tag_second, bindSchoolInfo);

            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private class SchoolItemHolder{
        TextView schoolNameView;
        TextView modifyView;
        TextView deleteView;
        TextView extraView;
    }
}
