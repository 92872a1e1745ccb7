package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.common.ChargeClass;
import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.ChargeClassListRequest;
import com.pridevio.fragment.ChargeClassListFragment;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen with two tabbed pages of charge classes: page 0 shows all classes, page 1 shows
 * favourites. The back button closes it.
 */
public class ChargeClassActivity extends BaseActivity {

    public List<ChargeClassListFragment> fragments = new ArrayList<ChargeClassListFragment>(2);

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TextView backButton;
    private TextView titleView;
    private ChargeClassListFragment allClassesFragment;
    private ChargeClassListFragment favoritesFragment;
    private List<ChargeClass> allClasses;
    private List<ChargeClass> favoriteClasses;
    private List<ChargeClass> recommendedClasses;
    private String chargeClassName;

    /**
     * Created as a field without a Looper, so it binds to the thread that builds the activity,
     * which is the main thread. onTaskResult posts here so the fragments are only touched on the
     * UI thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every message ends the loading state first, whatever its code.
            showLoading(false);
            switch (msg.what) {
            case 278: // class lists loaded
                fragments.get(0).setChargeClasses(allClasses);
                fragments.get(1).setChargeClasses(favoriteClasses);
                fragments.get(2).setChargeClasses(recommendedClasses);
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_class);
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.text_the_latest_charge_class);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_charge_class_title);
        viewPager = (ViewPager) findViewById(R.id.view_pager_charge_list);
    }

    @Override
    public void initData() {
        viewPager.setAdapter(new ChargeClassPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onTaskResult(int resultFlag, BaseRequest request) {
        switch (resultFlag) {
        case 278:
            if (request instanceof ChargeClassListRequest) {
                allClasses = ((ChargeClassListRequest) request).getCollectedClasses();
                favoriteClasses = ((ChargeClassListRequest) request).getAvailableClasses();
                recommendedClasses = ((ChargeClassListRequest) request).getRecommendedClasses();
            }
            // The message is sent even when the request is not a ChargeClassListRequest; the
            // fields then keep their earlier values.
            messageHandler.sendEmptyMessage(278);
            break;
        case 279:
            if (request instanceof ChargeClassListRequest) {
                chargeClassName = ((ChargeClassListRequest) request).getErrorMsg();
            }
            // The handler only ends the loading state for 279; the error text stays in
            // chargeClassName.
            messageHandler.sendEmptyMessage(279);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both fields are set in the adapter constructor, which initData runs from onCreate, so
        // they are non-null by the time results arrive.
        allClassesFragment.onActivityResult(requestCode, resultCode, data);
        favoritesFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Page order must match across titles, the fragments list and the ":0"/":1" tag suffixes.
     */
    class ChargeClassPagerAdapter extends FragmentPagerAdapter {
        String[] titles = new String[] { "全部", "我的收藏" };

        public ChargeClassPagerAdapter(FragmentManager fm) {
            super(fm);
            // Splits the strip width minus 80 dp evenly among the tabs. For example, if dpToPx(80)
            // gives 240 on a 1080 px screen, each tab is (1080 - 240) / 2 = 420 px wide.
            int titleWidth = (app.getScreenWidth() - CommonUtils.dpToPx(80)) / titles.length;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(titleWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            tabStrip.setTabLayoutParams(params);
            // after a re-creation the FragmentManager already holds the pages: keep those, not new unattached ones
            allClassesFragment = (ChargeClassListFragment) fm.findFragmentByTag("android:switcher:" + R.id.view_pager_charge_list + ":0");
            if (allClassesFragment == null) {
                allClassesFragment = ChargeClassListFragment.newInstance(10);
            }
            // getItem indexes this list by position, so it must be filled in page order.
            fragments.add(allClassesFragment);
            favoritesFragment = (ChargeClassListFragment) fm.findFragmentByTag("android:switcher:" + R.id.view_pager_charge_list + ":1");
            if (favoritesFragment == null) {
                favoritesFragment = ChargeClassListFragment.newInstance(12);
            }
            fragments.add(favoritesFragment);
        }

        @Override
        public int getCount() {
            // The fragments list must hold at least this many entries.
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
