package com.pridevio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridevio.activity.ClientApplication;
import com.pridevio.cuotiben.R;

/**
 * 公开课: "全部" 和 "我的" 两页 PublicClassListFragment; 参数 isPupilin 为 true 时先显示 "我的"
 */
public class ActiveListFragment extends Fragment {

	public ViewPager viewPager;

	public static ActiveListFragment newInstance(boolean isPupilin) {
		ActiveListFragment fragment = new ActiveListFragment();
		Bundle args = new Bundle();
		args.putBoolean(PublicClassListFragment.IS_PUPILIN_ARG, isPupilin);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_active_list, container, false);
		viewPager = (ViewPager) root.findViewById(R.id.my_class_view_pager);
		final String[] titles = getResources().getStringArray(R.array.public_class_tabs);
		final int pupilId = ClientApplication.getInstance().getSessionManager().getLoginedUser(getActivity()).pupilId;
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				PublicClassListFragment list = new PublicClassListFragment();
				Bundle args = new Bundle();
				args.putInt(PublicClassListFragment.PUPIL_ID_ARG, pupilId);
				args.putBoolean(PublicClassListFragment.IS_PUPILIN_ARG, position == 1);
				list.setArguments(args);
				return list;
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		if (getArguments() != null && getArguments().getBoolean(PublicClassListFragment.IS_PUPILIN_ARG)) {
			viewPager.setCurrentItem(1);
		}
		return root;
	}
}
