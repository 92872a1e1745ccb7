package com.pridevio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pridevio.common.ShareChannel;
import com.pridevio.common.ShareItem;
import com.pridevio.model.response.news.RsNewsContentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享面板 (微信、朋友圈、QQ空间、QQ), 内容由构造参数与 setter 给出:
 * 默认分享图片 imagePath, setShareType(1) 时分享网页 (setShareUrl 的链接).
 */
public class ShareDialog extends ShareDialog2 {
	/** 分享网页链接 */
	private static final int SHARE_TYPE_WEBPAGE = 1;

	private ShareParams params = new ShareParams();
	private String description;
	private String shareUrl;
	private int shareType;
	private boolean showLink;

	public ShareDialog(Context context, Activity activity, int theme, String imagePath) {
		this(context, activity, theme, imagePath, null, null);
	}

	public ShareDialog(Context context, Activity activity, int theme, String imagePath, String title, String description) {
		super(context, theme);
		setOwnerActivity(activity);
		params.title = title;
		this.description = description;
		if (!TextUtils.isEmpty(imagePath)) {
			params.imageUrl = imagePath;
			params.useImagePath = true;
		}
		setShareParams(params);
	}

	@Override
	protected List<ShareItem> getShareItems() {
		List<ShareItem> items = new ArrayList<ShareItem>();
		items.add(ShareChannel.WECHAT);
		items.add(ShareChannel.WECHAT_MOMENTS);
		items.add(ShareChannel.QZONE);
		items.add(ShareChannel.QQ);
		return items;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setShareBitmap(Bitmap bitmap) {
		params.bitmap = bitmap;
	}

	public void setImageUrl(String imageUrl) {
		params.imageUrl = imageUrl;
		params.useImagePath = false;
	}

	/**
	 * 分享的文字是否带上链接.
	 */
	public void setShowLink(boolean showLink) {
		this.showLink = showLink;
	}

	public void setNewsModel(RsNewsContentModel newsModel) {
		if (newsModel != null) {
			params.title = newsModel.getTitle();
			description = newsModel.getDesc();
			shareUrl = newsModel.getShare_url();
		}
	}

	@Override
	public void show() {
		params.targetUrl = shareType == SHARE_TYPE_WEBPAGE ? shareUrl : null;
		params.content = showLink && !TextUtils.isEmpty(shareUrl) ? description + "\n" + shareUrl : description;
		super.show();
	}
}
