/*
 * Handles taps on three main-menu images. Two of them open the news list with a title and a type
 * number of 1 or 2; the third opens the topic screen with dataType 257, but only for a logged-in
 * user and with a network connection. setUserInfo supplies the user, and while it is null that
 * entry shows the login prompt instead. The context must be a MainActivity, because the news and
 * login paths cast it to that class.
 */
package com.pridevio.view.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.pridevio.activity.MainActivity;
import com.pridevio.activity.TodayTopicOrMicroCourseActivity;
import com.pridevio.activity.news.NewsListActivity;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.ui.ActivityLauncher;

public class MainMenuViewHolder extends BaseViewHolder implements
        View.OnClickListener {

    private Context context3;
    private UserInfo userInfo;

    public void setUserInfo(UserInfo userInfo){
        this.userInfo = userInfo;
    }
    
    public MainMenuViewHolder(View itemView, Context context) {
        super(itemView, context);
        this.context3 = context;
        // Listeners are set once, at construction; all three ids must exist in the item layout.
        bindClickListeners(itemView);
    }

    private void bindClickListeners(View layout) {
        layout.findViewById(R.id.iv_buluo).setOnClickListener(this);
        layout.findViewById(R.id.iv_high_frequency_topic).setOnClickListener(this);
        layout.findViewById(R.id.iv_gonglue).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Both news entries open the same list screen and differ only in the title and the "type"
        // extra: 1 here, 2 for the other entry.
        case R.id.iv_buluo:
            Bundle args = new Bundle();
            args.putString("title", context3.getString(R.string.news_one_title));
            args.putInt("type", 1);
            ActivityLauncher.start((MainActivity) context3, NewsListActivity.class,
                    args);
            break;
        case R.id.iv_high_frequency_topic:
            if(userInfo == null){
                ((MainActivity)context3).showLoginPrompt();
                // Returns at once, so a guest gets the prompt and neither the network check nor
                // the launch runs.
                return;
            }
            
            if (NetworkUtils.isNetworkAvailable(context3)) {
                Intent intent = new Intent(context3,
                        TodayTopicOrMicroCourseActivity.class);
                intent.putExtra("dataType", 257);
                context3.startActivity(intent);
            } else {
                // Without a network connection only a short toast is shown and nothing is
                // launched.
                Toast.makeText(
                        context3,
                        context3.getResources().getString(R.string.dlConnectError),
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.iv_gonglue:
            Bundle args2 = new Bundle();
            args2.putString("title", context3.getString(R.string.news_two_title));
            args2.putInt("type", 2);
            ActivityLauncher.start((MainActivity) context3, NewsListActivity.class,
                    args2);
            break;
        }
    }
}
