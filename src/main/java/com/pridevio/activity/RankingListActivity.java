/*
 * Shows a ranking screen whose radio group switches between two RankingDataFragment instances held
 * in the R.id.ll_ranking container. Each fragment is created on first selection with a
 * "ranking_type" argument of 1 or 2. Later selections hide both fragments and show the chosen one
 * in a single transaction. The on-screen back button and the system back key share one rule: the
 * screen closes only when the class fragment does not consume the back step.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.fragment.RankingDataFragment;

public class RankingListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView backButton = null;
    private TextView titleView  = null;

    private RadioGroup rankingGroup = null;

    /**
     * Both fragments stay null until their radio button is first checked; hideFragments and the
     * back handling rely on that null check.
     */
    private Fragment wholeCountryFragment = null;
    private Fragment     classFragment    = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);

        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Back only closes the screen when the class fragment is absent, hidden, or
                // restoreClassAdapter returns false; when it returns true, item clicks are
                // re-enabled and the activity stays open.
                if (classFragment != null && classFragment.isVisible()
                    && ((RankingDataFragment)classFragment).restoreClassAdapter()) {
                    ((RankingDataFragment)classFragment).enableItemClick();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onTaskResult(int resultCode, BaseRequest result) {

    }

    @Override
    public void initViews() {
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("排行榜");

        rankingGroup = (RadioGroup)findViewById(R.id.rg_ranking);
        rankingGroup.setOnCheckedChangeListener(this);

        // Shows the fragment for whichever button the layout starts checked; if none is checked,
        // getCheckedRadioButtonId returns -1, no case matches, the transaction is never committed
        // and nothing is shown.
        showRankingFragment(rankingGroup.getCheckedRadioButtonId());
    }

    @Override
    public void initData() {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showRankingFragment(checkedId);
    }

    private void showRankingFragment(int checkedId) {
        //开启事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //隐藏所有fragment
        hideFragments(transaction);

        // hideFragments has already queued a hide for every created fragment, so showing one here
        // leaves exactly that one visible after commit.
        switch (checkedId) {
            case R.id.rb_whole_country_ranking:
                // The first selection adds a new fragment; later selections only show it again, so
                // each ranking keeps its state across switches.
                if (wholeCountryFragment == null) {
                    wholeCountryFragment = new RankingDataFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("ranking_type", 1);
                    wholeCountryFragment.setArguments(bundle);
                    transaction.add(R.id.ll_ranking, wholeCountryFragment);
                } else {
                    transaction.show(wholeCountryFragment);
                }
                transaction.commit(); //提交事务
                break;

            case R.id.rb_class_ranking:
                if (classFragment == null) {
                    classFragment = new RankingDataFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("ranking_type", 2);
                    classFragment.setArguments(bundle);
                    transaction.add(R.id.ll_ranking, classFragment);
                } else {
                    transaction.show(classFragment);
                }
                transaction.commit(); //提交事务
                break;
        }
    }

    /**
     * Queues a hide for each fragment created so far; nothing is applied until the caller commits.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (wholeCountryFragment != null) {
            transaction.hide(wholeCountryFragment);
        }
        if (classFragment != null) {
            transaction.hide(classFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button in onClick, so both ways of going back behave alike.
        if (classFragment != null && classFragment.isVisible()
            && ((RankingDataFragment)classFragment).restoreClassAdapter()) {
            ((RankingDataFragment)classFragment).enableItemClick();
        } else {
            finish();
        }
    }
}
