package com.pridevio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pridevio.activity.MainActivity;
import com.pridevio.common.AppPreferences;

import java.util.List;

/**
 * 引导页适配器：点击一页进入下一页，点击最后一页进入主界面
 */
public class CustomViewPagerAdapter extends PagerAdapter {

	private List<View> pages;
	private Activity activity;

	public CustomViewPagerAdapter(List<View> pages, Activity activity) {
		this.pages = pages;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		if (position < pages.size() - 1) {
			page.setTag(position + 1);
			page.setOnClickListener((View.OnClickListener) activity);
		} else {
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppPreferences.getInstance().setFirstLogin(false);
					activity.startActivity(new Intent(activity, MainActivity.class));
					activity.finish();
				}
			});
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
