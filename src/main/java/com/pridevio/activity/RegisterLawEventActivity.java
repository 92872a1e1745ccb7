/*
 * Displays a fixed page with a title taken from a string resource and a back button that closes
 * the activity.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;

public class RegisterLawEventActivity extends BaseActivity {
    private TextView backButton = null;
    private TextView titleView  = null;

    private TextView lawEventContent = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_law_event_activity);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The back button only closes this screen; no result is returned to the caller.
                finish();
                break;
        }
    }

    @Override
    public void onTaskResult(int resultCode, BaseRequest result) {

    }

    @Override
    public void initViews() {
        // The title text comes from the string resource rather than a literal.
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setText(R.string.law_event_title);
        titleView.setVisibility(View.VISIBLE);

        // The activity itself listens for clicks, so they arrive in onClick above.
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        lawEventContent = (TextView)findViewById(R.id.law_event_content);
    }

    @Override
    public void initData() {
    }
}
