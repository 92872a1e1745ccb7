/*
 * Settings screen that wires its title, back button, version-check row and logout controls to one
 * onClick dispatcher. onCreate sets the layout and then calls initViews, which looks up every view
 * and registers the activity as its listener, so those fields are filled before any click, back
 * press or pause reads them. The logout row toggles a confirmation panel with fade animations.
 * Back, cancel, a tap on the panel and pausing the activity all hide that panel again. Confirming
 * logout opens the login screen, clears the saved session and closes open activities through the
 * shared app object.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.BaseRequest;
import com.pridevio.version.VersionCheckTask;

/**
 * 设置活动
 *
 */
public class SettingsActivity extends BaseActivity
{

    private TextView titleView;
    private TextView backView;

    private TextView exitTipsView;
    private RelativeLayout updateVersionContainer;
    private RelativeLayout exitLoginContainer;
    /**
     * Confirmation panel for logging out; its visibility is the only state this screen tracks, and
     * the click, back and pause handlers read it through isShown.
     */
    private RelativeLayout exitLoginSelector;
    private Button cancelSelectButton;
    private Button exitLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initViews();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
            {
                finish();
                break;
            }

            case R.id.update_version_container:
            {
                new VersionCheckTask(this, false).execute();
                break;
            }

            case R.id.exit_login:
            {
                // The logout row works as a toggle: a visible panel fades out and a hidden one
                // fades in.
                if (exitLoginSelector.isShown())
                {
                    Animation anim = AnimationUtils.loadAnimation(this,
                            R.anim.anim_fade_out);
                    exitLoginSelector.startAnimation(anim);
                    // The fade is started before the view is set to GONE, so the parent keeps
                    // drawing it until the animation ends instead of it vanishing at once.
                    exitLoginSelector.setVisibility(View.GONE);
                } else
                {
                    // The panel is made visible before the fade-in starts so the animation runs on
                    // a view that is laid out and drawn.
                    exitLoginSelector.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this,
                            R.anim.anim_fade_in);
                    exitLoginSelector.startAnimation(anim);
                }
                break;
            }

            case R.id.btn_cancel_select:
            {
                if (exitLoginSelector.isShown())
                {
                    Animation anim = AnimationUtils.loadAnimation(this,
                            R.anim.anim_fade_out);
                    exitLoginSelector.startAnimation(anim);
                    exitLoginSelector.setVisibility(View.GONE);
                }
                break;
            }

            // Tapping the panel's own background dismisses it, the same way the cancel button
            // does.
            case R.id.exit_login_selector:
            {
                if (exitLoginSelector.isShown())
                {
                    Animation anim = AnimationUtils.loadAnimation(this,
                            R.anim.anim_fade_out);
                    exitLoginSelector.startAnimation(anim);
                    exitLoginSelector.setVisibility(View.GONE);
                }
                break;
            }

            case R.id.btn_exit_login:
            {
                // The login screen is requested first. Then the saved login is cleared for this
                // context, and the app object closes the open activities and applies its
                // transition.
                startActivity(new Intent(this, LoginActivity.class));
                app.getSessionManager().clearLoginStatus(this);

                app.finishAllActivities();
                app.applySwitchAnimation(this);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onTaskResult(int action, BaseRequest response)
    {

    }

    @Override
    public void initViews()
    {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(R.string.settings);
        titleView.setVisibility(View.VISIBLE);
        backView = (TextView) findViewById(R.id.btn_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);

        exitLoginContainer = (RelativeLayout) findViewById(R.id.exit_login);
        exitLoginContainer.setOnClickListener(this);
        exitLoginSelector = (RelativeLayout) findViewById(R.id.exit_login_selector);
        exitLoginSelector.setOnClickListener(this);
        cancelSelectButton = (Button) findViewById(R.id.btn_cancel_select);
        cancelSelectButton.setOnClickListener(this);
        // Setting a listener makes the tips text consume taps instead of passing them to views
        // beneath it; onClick has no case for it, so such a tap does nothing.
        exitTipsView = (TextView) findViewById(R.id.exit_tips);
        exitTipsView.setOnClickListener(this);
        exitLoginButton = (Button) findViewById(R.id.btn_exit_login);
        exitLoginButton.setOnClickListener(this);

        updateVersionContainer = (RelativeLayout) findViewById(R.id.update_version_container);
        updateVersionContainer.setOnClickListener(this);

    }

    @Override
    public void initData()
    {

    }

    @Override
    public void onBackPressed()
    {
        // 点击后退键时也要消失掉退出提示选择
        if (exitLoginSelector.isShown())
        {
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.anim_fade_out);
            exitLoginSelector.startAnimation(anim);
            exitLoginSelector.setVisibility(View.GONE);
        } else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Hiding the panel on pause means the confirmation is no longer open when the user returns
        // to this screen.
        if (exitLoginSelector.isShown())
        {
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.anim_fade_out);
            exitLoginSelector.startAnimation(anim);
            exitLoginSelector.setVisibility(View.GONE);
        }
    }

}
