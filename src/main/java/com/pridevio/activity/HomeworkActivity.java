/*
 * Shows homework in two tabs, each backed by a HomeworkFragment held by an inner
 * FragmentPagerAdapter, with the starting tab taken from the "position" extra. A local broadcast
 * with action "refresh_hw_list" makes the fragments reload: a dataType of 1 reloads only the
 * unsubmitted tab, and 0 reloads both. filterFragments pushes a subject filter to every fragment,
 * and the toolbar's confirm button opens a FilterPopup below the toolbar. onCreate calls initViews
 * before initData, so the adapter the receiver reads already exists when the receiver is
 * registered; onDestroy unregisters it.
 */
package com.pridevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.fragment.HomeworkFragment;
import com.pridevio.utils.FilterPopup;

import java.util.ArrayList;
import java.util.List;

public class HomeworkActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Tab indices, which also index the adapter's fragments list, so they must match the order in
     * which the constructor adds fragments.
     */
    public static final int TAB_UNSUBMITTED = 0;
    public static final int TAB_SUBMITTED = 1;
    @BindView(R.id.toolbar_title)
    TextView title;
    @BindView(R.id.toolbar_confirm)
    TextView toolbarConfirm;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    HomeworkPagerAdapter adapter;

    private FilterPopup popup;

    /**
     * The position is read back in initViews; 0 keeps the default first tab.
     */
    public static void start(Context context, int position) {
        Intent intent = new Intent(context, HomeworkActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        ButterKnife.bind(this);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        title.setText(R.string.homework);
        toolbarConfirm.setText("筛选");
        toolbarConfirm.setVisibility(View.VISIBLE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewpager);
        adapter = new HomeworkPagerAdapter(getSupportFragmentManager());
        viewpager.setAdapter(adapter);

        Intent data = getIntent();
        if (data != null) {
            int position = data.getIntExtra("position", TAB_UNSUBMITTED);
            // The pager already opens on page 0, so only other positions need an explicit switch.
            if (position != TAB_UNSUBMITTED) {
                viewpager.setCurrentItem(position);
            }
        }
    }


    @Override
    public void initData() {
        IntentFilter intentFilter = new IntentFilter("refresh_hw_list");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Applies the filter to the instances held in adapter.fragments, which instantiateItem keeps
     * pointing at the fragments the pager actually attached.
     */
    public void filterFragments(String mSelectedSubjectId) {
        for (HomeworkFragment fragment : adapter.fragments) {
            fragment.setSubjectFilter(mSelectedSubjectId);
        }
    }

    @Override
    public void onTaskResult(int requestCode, BaseRequest request) {

    }

    @OnClick(R.id.toolbar_confirm)
    public void onViewClicked() {
        showFilterPopup();
    }

    /**
     * The popup is built once on first use and then reused; showing is skipped while it is open,
     * so repeated taps don't show it twice.
     */
    private void showFilterPopup() {
        if (popup == null) {
            popup = new FilterPopup(this);
        }
        if (!popup.isOpen()) {
            popup.showBelow(toolbar);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    private class HomeworkPagerAdapter extends FragmentPagerAdapter {
        private String[] titles = new String[]{"未交作业", "已交作业"};
        /**
         * A list index equals the tab position, so entries must stay in the same order as titles.
         */
        private List<HomeworkFragment> fragments = new ArrayList<>(titles.length);

        public HomeworkPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(HomeworkFragment.newInstance(2));
            fragments.add(HomeworkFragment.newInstance(1));
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case TAB_UNSUBMITTED:
                    fragment = fragments.get(TAB_UNSUBMITTED);
                    break;
                case TAB_SUBMITTED:
                    fragment = fragments.get(TAB_SUBMITTED);
                    break;
                // Any position outside 0 and 1 falls back to the unsubmitted fragment rather than
                // throwing.
                default:
                    fragment = fragments.get(TAB_UNSUBMITTED);
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When a fragment with this page's tag already exists in the FragmentManager, for
            // example after recreation, the base class returns it without calling getItem. Storing
            // it here makes filterFragments and the receiver act on the attached fragment instead
            // of the unused one made in the constructor.
            HomeworkFragment fragment = (HomeworkFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without dataType defaults to 0 and reloads both tabs; any value other
            // than 0 or 1 is ignored.
            int dataType = intent.getIntExtra("dataType", 0);
            Logger.debug("--------------dataType = " + dataType);
            switch (dataType) {
                case 1:
                    Logger.debug("------------refresh-------data");
                    HomeworkFragment unsubmittedFragment = adapter.fragments.get(TAB_UNSUBMITTED);
                    unsubmittedFragment.reloadHomework();
                    break;
                case 0:
                    for (HomeworkFragment fragment : adapter.fragments) {
                        fragment.reloadHomework();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
        popup = null;
        // Pairs with the registration in initData, so refresh broadcasts stop reaching this
        // activity once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
}
