package com.pridevio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.pridevio.adapter.ShareGridAdapter;
import com.pridevio.common.ShareChannel;
import com.pridevio.common.ShareItem;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;

import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 分享面板: 底部弹出的渠道网格 (渠道由子类的 getShareItems() 给出), 点击一项即把分享内容交给 ShareSDK 分享到该渠道.
 */
public abstract class ShareDialog2 extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener,
		PlatformActionListener {

	/**
	 * 分享内容.
	 */
	public static class ShareParams {
		public String title;
		/** 分享者用户名 (分享题目时, 没有 title 则以它拼出标题) */
		public String userName;
		public String content;
		/** 点开分享后打开的网页; 为空则只分享图片 */
		public String targetUrl;
		/** 图片的网址, useImagePath 为 true 时是本地文件路径 */
		public String imageUrl;
		public boolean useImagePath;
		/** 缩略图 */
		public Bitmap bitmap;
	}

	private ShareParams shareParams = new ShareParams();
	private List<ShareItem> shareItems;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ShareDialog2(Context context) {
		this(context, R.style.shareDialogTheme);
	}

	public ShareDialog2(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 面板中列出的分享渠道.
	 */
	protected abstract List<ShareItem> getShareItems();

	public void setShareParams(ShareParams shareParams) {
		this.shareParams = shareParams;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		shareItems = getShareItems();
		GridView gridView = (GridView) findViewById(R.id.gv_share);
		gridView.setAdapter(new ShareGridAdapter(getContext(), shareItems));
		gridView.setOnItemClickListener(this);
		findViewById(R.id.tv_share_cancel).setOnClickListener(this);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_share_cancel) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		share((ShareChannel) shareItems.get(position));
	}

	private void share(ShareChannel channel) {
		Platform.ShareParams sp = new Platform.ShareParams();
		String title = shareParams.title;
		if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(shareParams.userName)) {
			title = shareParams.userName + "分享了一道错题";
		}
		sp.setTitle(title);
		sp.setText(shareParams.content);
		if (!TextUtils.isEmpty(shareParams.targetUrl)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setUrl(shareParams.targetUrl);
			sp.setTitleUrl(shareParams.targetUrl);
		} else {
			sp.setShareType(Platform.SHARE_IMAGE);
		}
		sp.setImageData(shareParams.bitmap);
		if (!TextUtils.isEmpty(shareParams.imageUrl)) {
			if (shareParams.useImagePath) {
				sp.setImagePath(shareParams.imageUrl);
			} else {
				sp.setImageUrl(shareParams.imageUrl);
			}
		}
		Platform platform = ShareSDK.getPlatform(getPlatformName(channel));
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	private static String getPlatformName(ShareChannel channel) {
		switch (channel) {
		case WECHAT:
			return "Wechat";
		case WECHAT_MOMENTS:
			return "WechatMoments";
		case QQ:
			return "QQ";
		case QZONE:
			return "QZone";
		default:
			return "SinaWeibo";
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		showToast("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Logger.error("ShareDialog2--share--" + platform.getName() + "--failed", t);
		showToast("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		showToast("分享已取消");
	}

	// ShareSDK 在它自己的线程上回调
	private void showToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
