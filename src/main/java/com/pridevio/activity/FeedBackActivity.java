/*
 * Collects user feedback and sends it as a FeedbackRequest. The feedback type comes from a dialog
 * list whose rows carry a CheckItemHolder tag with a checked flag; on confirm, the label of the
 * checked row is copied into feedbackTypeView. On submit, type, content and contact are checked in
 * that order and sent only when all three are non-empty. The request result arrives in
 * onTaskResult and goes through messageHandler, which shows a toast and closes the screen on
 * success. A phone row opens the dialer with a fixed number.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.UserFeedBackInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.FeedbackRequest;
import com.pridevio.view.ThemeDialog;

public class FeedBackActivity extends BaseActivity {
	
	private TextView titleView;
	private TextView backButton;
	private TextView feedbackTypeView;
	private View checkListView;
	private ListView checkList;
	private TextView commitButton;
	private FeedbackTypeAdapter typeAdapter;
	private EditText contentInput;
	private EditText contactInput;
	private TextView phoneView;
	
	/**
	 * Set by showTypeSelectDialog and set back to null when that dialog is dismissed.
	 */
	private ThemeDialog selectDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feed_back_activity);
		
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			// Called right after finish so the exit uses the slide-to-right animation instead of
			// the default one.
			FeedBackActivity.this.overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
			break;
		case R.id.feedback_type:
			showTypeSelectDialog();
			break;
		case R.id.my_contact_way_phone_number:
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + "4000000000");
			intent.setData(data);
			// Starts the dialer only when some app handles ACTION_DIAL; otherwise the click does
			// nothing instead of throwing ActivityNotFoundException.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
			break;
		case R.id.btn_common:
			// Runs on every submit click before validation, so the channel toast appears even when
			// the form is incomplete.
			logChannelInfo();
			Logger.log("FeedBackActivity--toastTest--btn_common=");
			UserFeedBackInfo feedbackInfo = new UserFeedBackInfo();
			//请选择反馈类型
			String type = feedbackTypeView.getText().toString();
			// Each failed check leaves the switch without sending, so only the first empty field
			// in the order type, content, contact is reported.
			if(TextUtils.isEmpty(type)){
				Toast.makeText(FeedBackActivity.this, "请选择反馈类型!", Toast.LENGTH_SHORT).show();
				break;
			}
			feedbackInfo.setFeedbackType(type);
			//请输入您想反馈的内容
			String content = contentInput.getText().toString();
			if(TextUtils.isEmpty(content)){
				Toast.makeText(FeedBackActivity.this, "请输入您想反馈的内容!", Toast.LENGTH_SHORT).show();
				break;
			}
			feedbackInfo.setFeedbackContent(content);
			//请留下您的联系方式，以便我们能够及时回复您的反馈!
			String contact = contactInput.getText().toString();
			if(TextUtils.isEmpty(contact)){
				Toast.makeText(FeedBackActivity.this, "请留下您的联系方式，以便我们能够及时回复您的反馈!", Toast.LENGTH_SHORT).show();
				break;
			}
			feedbackInfo.setUserContactWay(contact);
			
			// This activity is the result listener, so the outcome comes back through
			// onTaskResult.
			sendRequest(new FeedbackRequest(feedbackInfo), this);
			break;
		}
	}

	// Returns the visible row for the position, or a freshly built one from the adapter
	public View getListItemView(int pos, ListView list){
		// Example: first visible position 5 with 3 children means positions 5 to 7 are on screen;
		// pos 6 maps to child 1, while pos 9 gets a new view from the adapter that is not attached
		// to the list.
		int firstVisiblePos = list.getFirstVisiblePosition();
		int lastVisiblePos = firstVisiblePos + list.getChildCount() - 1;
		if(pos >= firstVisiblePos && pos <= lastVisiblePos){
			return list.getChildAt(pos - firstVisiblePos);
		}else{
			return list.getAdapter().getView(pos, null, list);
		}
	}

	/**
	 * Reads the CTH_CHANNEL and UMENG_CHANNEL meta-data values and shows them with the package
	 * name in a toast and the log.
	 */
	private void logChannelInfo() {
		String cth = "";
		String umeng = "";
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Object cth_channel = info.metaData.get("CTH_CHANNEL");
			Object umeng_channel = info.metaData.get("UMENG_CHANNEL");
			// Numeric meta-data values come back as Integer, so they are turned into strings
			// before the String cast below.
			if (cth_channel instanceof Integer){
				Logger.log("FeedBackActivity--toastTest-(cth_channel instanceof Integer)");
				cth_channel = "" + cth_channel;
			}
			cth = (String)cth_channel;

			if (umeng_channel instanceof Integer){
				Logger.log("FeedBackActivity--toastTest-(umeng_channel instanceof Integer)");
				umeng_channel = "" + umeng_channel;
			}
			umeng = (String)umeng_channel;

			showToast("umeng="+umeng+",cth="+cth + ",packageName=" + info.packageName +"，info.name=" + info.name);

			Logger.log("FeedBackActivity--toastTest--umeng="+umeng+",cth="+cth + ",packageName=" + info.packageName +"，info.name=" + info.name);
		} catch (PackageManager.NameNotFoundException e) {
			showToast("NameNotFoundException="+e);
			Logger.log("FeedBackActivity--toastTest--e="+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the checked flag in the holder of every row index except checkedPos, reaching each
	 * row through getListItemView; the icons change only when the caller's notifyDataSetChanged
	 * redraws them.
	 */
	private void uncheckOthers(int checkedPos, ListView list){
		int count = list.getChildCount();
		for(int i = 0; i < count; i++){
			if(i != checkedPos){
				View itemView = getListItemView(i, list);
				CheckItemHolder holder = (CheckItemHolder) itemView.getTag();
				if(holder.checked){
					holder.checked = false;
				}
				itemView.setTag(holder);
			}
		}
	}
	
	/**
	 * Copies the label of a checked row into feedbackTypeView; if several rows are checked the
	 * last one wins, and if none is checked the text stays as it was.
	 */
	private void applySelectedType(){
		int count = checkList.getChildCount();
		for(int i = 0; i < count; i++){
			CheckItemHolder holder = (CheckItemHolder) getListItemView(i, checkList).getTag();
			if(holder.checked){
				feedbackTypeView.setText(holder.label.getText().toString());
			}
		}
	}

	/**
	 * Builds a new list and adapter on every call, so rows start unchecked each time the dialog
	 * opens.
	 */
	public void showTypeSelectDialog() {
		checkListView = LayoutInflater.from(this).inflate(R.layout.check_list_select_view, null);
		checkList = (ListView) checkListView.findViewById(R.id.check_select_list);
		typeAdapter = new FeedbackTypeAdapter(this);
		checkList.setAdapter(typeAdapter);
		checkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				CheckItemHolder holder = (CheckItemHolder) itemView.getTag();
				if(holder == null){
					holder.checked = true;
				}else{
					// Tapping a row toggles its flag; only a row that becomes checked clears the
					// others, so tapping the checked row leaves no selection.
					holder.checked = holder.checked ? false : true;
				}
				itemView.setTag(holder);
				if(holder.checked){
					uncheckOthers(position, checkList);
				}
				// Redraws the rows so that getView sets each icon from its holder's flag.
				typeAdapter.notifyDataSetChanged();
			}

		});
		// The single confirm button is registered as the negative button; it applies the selection
		// and then closes the dialog.
		selectDialog = new ThemeDialog.ThemeDialogBuilder(this).setMessage(R.string.feed_back_type_select).setCustomView(checkListView).setNegativeButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            	applySelectedType();
            	dialogInterface.dismiss();
            }
        }).show();
		selectDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				selectDialog = null;
			}
			
		});
	}

	@Override
	public void onTaskResult(int resultCode, BaseRequest request) {
		// Result codes other than 153 and 154 are ignored.
		switch(resultCode){
		case 153:
			messageHandler.sendEmptyMessage(153);
			break;
		case 154:
			messageHandler.sendEmptyMessage(154);
			break;
		}
	}

	@Override
	public void initViews() {
		
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.feed_back_title);
		titleView.setVisibility(View.VISIBLE);
		
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		feedbackTypeView = (TextView) findViewById(R.id.feedback_type);
		feedbackTypeView.setOnClickListener(this);
		
		commitButton = (TextView) findViewById(R.id.btn_common);
		commitButton.setOnClickListener(this);
		commitButton.setText(R.string.commit);
		commitButton.setVisibility(View.VISIBLE);
		
		contentInput = (EditText) findViewById(R.id.feedback_content);
		contactInput = (EditText) findViewById(R.id.contact_way);
		
		phoneView = (TextView) findViewById(R.id.my_contact_way_phone_number);
		phoneView.setOnClickListener(this);
	}

	@Override
	public void initData() {
		
	}
	
	/**
	 * Created without a Looper during activity construction, so it runs on the main thread, where
	 * the toasts and finish run.
	 */
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 153: // request succeeded
				Toast.makeText(FeedBackActivity.this, "发送成功!", Toast.LENGTH_SHORT).show();
				finish();
				FeedBackActivity.this.overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
				break;
			case 154: // request failed
				Toast.makeText(FeedBackActivity.this, "发送失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};

	/**
	 * Lists the feedback types from a string-array resource; getItem returns null beyond the end,
	 * for example at position 3 of a 3-entry array.
	 */
	class FeedbackTypeAdapter extends BaseAdapter{
		
		private Context context;
		private String[] types = null;
		
		public FeedbackTypeAdapter(Context context){
			this.context = context;
			types = context.getResources().getStringArray(R.array.feedback_types);
		}

		@Override
		public int getCount() {
			return types == null ? 0 : types.length;
		}

		@Override
		public Object getItem(int position) {
			return (types == null || types.length < position + 1) ? null : types[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.check_select_item, null);
			}
			// A reused row keeps its existing holder and its checked flag, so the selection
			// belongs to the row view rather than to the position.
			CheckItemHolder holder = (CheckItemHolder) convertView.getTag() == null ? new CheckItemHolder() : (CheckItemHolder) convertView.getTag();
			holder.icon = (ImageView) convertView.findViewById(R.id.check_select_icon);
			holder.label = (TextView) convertView.findViewById(R.id.check_select_item);
			holder.label.setText(types[position]);
			holder.icon.setBackgroundResource(holder.checked ? R.drawable.radio_button_bg_checked : R.drawable.radio_button_bg_unchecked);
			convertView.setTag(holder);
			return convertView;
		}
		
	}
	
	/**
	 * Tag object on each option row: label and icon are refreshed in getView, and checked is the
	 * selection that uncheckOthers, applySelectedType and the icon drawing read.
	 */
	class CheckItemHolder {
		TextView label;
		ImageView icon;
		boolean checked = false;
	}
	
	@Override
	public void onBackPressed() {
        super.onBackPressed();
        // Gives the system back action the same exit animation as the back button.
        FeedBackActivity.this.overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
    }

}
