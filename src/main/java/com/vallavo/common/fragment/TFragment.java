package com.vallavo.common.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 基础 Fragment：记住它所在的容器 id
 */
public abstract class TFragment extends Fragment {

	private int containerId;

	public int getContainerId() {
		return containerId;
	}

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int resId) {
		return (T) getView().findViewById(resId);
	}
}
