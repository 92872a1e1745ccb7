/*
 * Shows one item passed in the Intent under "secret_info": its cover image, loaded through
 * BitmapCache with a set cache directory, and its text. Tapping the comment icon shows or hides
 * the comment container with a fade animation. All setup happens in initViews; initData and
 * onTaskResult do nothing.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.common.Event;
import com.pridevio.common.SecretInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.utils.BitmapCache;

public class SecretDetailActivity extends BaseActivity {
	
	private ImageView coverImage, commentButton;
	
	private TextView contentText;
	
	private LinearLayout commentContainer;
	
	private BitmapCache imageHelper;
	
	private SecretInfo secretInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secret_detail_activity);
		initViews();
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.comment_img:
			// isShown also returns false when an ancestor view is hidden, and in that case the tap
			// shows the container. In both branches the animation starts after the visibility
			// change.
			if (commentContainer.isShown()) {
				commentContainer.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.comment_fade_out);
				commentContainer.startAnimation(animation);
			} else {
				commentContainer.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.comment_fade_in);
				commentContainer.startAnimation(animation);
			}
			break;
		}
	}

	@Override
	public void onTaskResult(int taskId, BaseRequest response) {
		
	}

	@Override
	public void initViews() {
		coverImage = (ImageView) findViewById(R.id.secret_cover);
		contentText = (TextView) findViewById(R.id.secret_content);
		
		imageHelper = new BitmapCache(this);
		// The cache directory is set before any bitmap is requested below.
		imageHelper.setCacheDir(Event.SECRET_CACHE_DIR);
		
		Intent intent = getIntent();
		if (intent != null) {
			secretInfo = (SecretInfo) intent.getSerializableExtra("secret_info");
			// A missing or null extra leaves the cover and the text empty, but the comment views
			// are still wired.
			if (null != secretInfo) {
				imageHelper.setScaledBitmap(secretInfo.cover, coverImage);
				contentText.setText(secretInfo.secretContent);
			}
		}
		
		commentButton = (ImageView) findViewById(R.id.comment_img);
		commentButton.setOnClickListener(this);
		commentContainer = (LinearLayout) findViewById(R.id.comment_container);
	}

	@Override
	public void initData() {
		
	}

}
