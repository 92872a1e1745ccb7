package com.pridevio.fragment;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.TaskCallback;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogHelper;

/**
 * 页面碎片基类：发送网络请求并接收回调
 */
public abstract class BaseFragment extends Fragment implements TaskCallback {

	private Dialog loadingDialog;
	protected Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	public void sendRequest(BaseRequest request, TaskCallback callback) {
		request.addListener(callback);
		ThreadPoolManager.getInstance().execute(request);
	}

	public void executeRequest(BaseRequest request, TaskCallback callback) {
		sendRequest(request, callback);
	}

	public void addTask(BaseRequest request, TaskCallback callback) {
		sendRequest(request, callback);
	}

	public void startRequest(BaseRequest request, TaskCallback callback) {
		sendRequest(request, callback);
	}

	public void submitRequest(BaseRequest request, TaskCallback callback) {
		sendRequest(request, callback);
	}

	@Override
	public void onTaskResult(int code, BaseRequest request) {
		onRequestResult(code, request);
	}

	public void onRequestResult(int code, BaseRequest request) {
		onRequestFinished(code, request);
	}

	public void onRequestFinished(int code, BaseRequest request) {
		onDataLoaded(code, request);
	}

	public void onDataLoaded(int code, BaseRequest request) {
		onUpdate(code, request);
	}

	public void onUpdate(int code, BaseRequest request) {
	}

	public void showToast(String message) {
		if (getActivity() != null && !CommonUtils.isNullString(message)) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	public void showLoading(boolean show) {
		if (loadingDialog == null) {
			loadingDialog = DialogHelper.createProgressDialog(getActivity());
		}
		if (show) {
			loadingDialog.show();
		} else {
			loadingDialog.dismiss();
		}
	}

	protected UserInfo getUserInfo() {
		return ClientApplication.getInstance().getSessionManager().getLoginedUser(getActivity());
	}
}
