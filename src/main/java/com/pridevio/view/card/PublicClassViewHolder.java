/*
 * Binds a public-class card: with no data it shows a placeholder image and hides the detail block;
 * otherwise it loads the cover image through the shared image loader and fills in the title and
 * student count. Tapping the image opens the activity list, or, when clicks are disabled, asks a
 * MainActivity host to show login.
 */
package com.pridevio.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.ActiveListActivity;
import com.pridevio.activity.MainActivity;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.AppConfig;
import com.pridevio.cuotiben.R;

/**
 * 公开课
 *
 */
public class PublicClassViewHolder extends BaseViewHolder implements View.OnClickListener {

	private ImageView iconView;
	private RelativeLayout classLayout;
	
	private TextView titleView;
	private TextView studentNumView;
	
	private DisplayImageOptions imageOptions;
	
	/**
	 * When false, a tap on the icon does not navigate; see onClick.
	 */
	private boolean clickEnabled = true;	//默认可以点击
	
	public PublicClassViewHolder(View itemView, Context context) {
		super(itemView, context);
		iconView = (ImageView) itemView.findViewById(R.id.iv_public_class_icon);
		// Only the icon listens for clicks; the title and the count are not clickable.
		iconView.setOnClickListener(this);
		
		classLayout = (RelativeLayout) itemView.findViewById(R.id.rl_public_class_layout);
		titleView = (TextView) itemView.findViewById(R.id.tv_public_class_title);
		studentNumView = (TextView) itemView.findViewById(R.id.tv_class_stu_num);
		
		// Built once per holder and reused on every bind: images are cached in memory and on disk,
		// failed loads show the fallback drawable, and corners are rounded with radius 10.
		this.imageOptions = new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.showImageOnFail(R.drawable.image_load_fail)
								.considerExifParams(true)
								.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
								.build();
	}
	
	/**是否可以点击*/
	public void setClickEnabled(boolean clickEnabled){
		this.clickEnabled = clickEnabled;
	}

	@Override
	public void bindData(Object data) {
		super.bindData(data);
		// A null item means there is no class to show, so the detail block is collapsed with GONE
		// and takes no space.
		if(data == null){
			iconView.setImageResource(R.drawable.bg_no_open_course);
			classLayout.setVisibility(View.GONE);
		}else{
			PublicClassInfo info = (PublicClassInfo) data;
			// Needed because a recycled holder may have hidden the block on an earlier null bind.
			classLayout.setVisibility(View.VISIBLE);
			
			// The cover is fetched by its file id passed as a query parameter, e.g. cover 42 gives
			// FILE_DOWNLOAD_URL?file_id=42.
			String url = AppConfig.FILE_DOWNLOAD_URL + "?file_id=" + info.cover;
			ImageLoader.getInstance().displayImage(url, iconView, imageOptions);
			
			titleView.setText(info.name);
			// String.valueOf keeps a numeric count away from the setText(int) overload, which
			// reads its argument as a resource id.
			studentNumView.setText(String.valueOf(info.studentNum));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_public_class_icon:
			// With clicks disabled, the tap redirects to login only when the host is MainActivity;
			// in any other context it does nothing.
			if(!clickEnabled){
				if(context instanceof MainActivity){
					MainActivity ac = (MainActivity) context;
					ac.showLogin();
				}
				
				return;
			}
			ActiveListActivity.start(context, false);
			break;

		default:
			break;
		}
	}
}
