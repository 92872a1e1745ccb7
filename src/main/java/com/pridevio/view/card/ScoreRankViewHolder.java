/*
 * Shows an overall score and ranking from an AnalyseSummary and opens the analysis report when the
 * card is tapped. The click handler reads userInfo when the tap happens, so setUserInfo may be
 * called at any time after construction; while it is null the tap shows the login prompt. The
 * context must be a MainActivity, because the handler casts it before it checks the user.
 */
package com.pridevio.view.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pridevio.activity.AnalyseReportActivity;
import com.pridevio.activity.MainActivity;
import com.pridevio.common.AnalyseSummary;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;

public class ScoreRankViewHolder extends BaseViewHolder {
    
    TextView rankView;
    private UserInfo userInfo;
    
    public void setUserInfo(UserInfo userInfo){
        this.userInfo = userInfo;
    }
    
    TextView scoreView;
    public ScoreRankViewHolder(View itemView, final Context context) {
        super(itemView, context);
        rankView = (TextView)itemView.findViewById(R.id.analyse_report_main_pager_all_rank);
        scoreView = (TextView)itemView.findViewById(R.id.analyse_report_main_pager_all_score);
        // The listener is set once per holder and outlives rebinding, which is why the user is
        // read from the field rather than captured.
        itemView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity)context;
                if(userInfo == null){
                    mainActivity.showLoginPrompt();
                    
                }else{
                
                    Intent intent = new Intent(context, AnalyseReportActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void bindData(Object data) {
        super.bindData(data);
        AnalyseSummary analyseSummary = (AnalyseSummary) data;
        
        // A null summary leaves whatever text a recycled view showed before.
        if(analyseSummary != null){
            scoreView.setText("综合得分："+String.valueOf(analyseSummary.score));
            rankView.setText("综合排名："+String.valueOf(analyseSummary.ranking));
        }
    }

    @Override
    public View getRootView() {
        return super.getRootView();
    }
}
