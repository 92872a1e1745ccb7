/*
 * Shows how the user's topics split across fault types as a pie chart, with each slice a
 * percentage of all topics. initData asks the session's TopicLoader for the total topic count.
 * When that count is positive, countCallback starts one load per fault type named in a resource
 * array. infoCallback then adds each non-empty result to pieData on the UI thread and redraws the
 * pie from the whole map. initViews must run before initData, because the loader and the
 * fault-type list are both set there.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.BaseInfo;
import com.pridevio.common.CountCallback;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.InfoCallback;
import com.pridevio.common.SubjectInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.db.TopicLoader;
import com.pridevio.request.BaseRequest;
import com.pridevio.view.PieView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ErrorAnalysisActivity extends BaseActivity {

    private TextView titleView;
    private TextView backButton;
    /**
     * The session's TopicLoader, which serves both the total count and the loads for each fault
     * type.
     */
    private TopicLoader analysisManager;
    /**
     * Total number of topics, which is the divisor for every slice; it is assigned before any load
     * for a fault type is started.
     */
    private int allCount = 0;
    private PieView pieView;
    /**
     * Maps a fault type to its percentage and grows as each load returns; the full map is handed
     * to the pie each time.
     */
    private HashMap<String, Float> pieData = new HashMap<>();
    private float[] sampleScores = {14f,9f,18f,12f,10f,12f,8f,17f};

    private String[] faultTypes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_analysis_activity);
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onTaskResult(int resultCode, BaseRequest request) {

    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(R.string.error_analysis);
        titleView.setVisibility(View.VISIBLE);

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // Both assignments here must precede initData, which uses analysisManager at once and
        // whose callback walks faultTypes.
        analysisManager = ClientApplication.getInstance().getSessionManager();
        faultTypes = getResources().getStringArray(R.array.fault_anilysis);

        pieView = (PieView) this.findViewById(R.id.error_analysis);


    }

    private CountCallback countCallback = new CountCallback(){

        @Override
        public void onCount(int count){
            allCount = count;
            Log.d("devuser", "----------all count:" + allCount);
            // With a total of zero no load for any fault type is started, so the pie stays empty
            // and the percentage never divides by zero.
            if(count > 0){
                // Load the topics of every fault type once the total is known
                for(int i = 0; i < faultTypes.length; i++){
                    analysisManager.loadByFaultAnalysis(ErrorAnalysisActivity.this, faultTypes[i], infoCallback);
                }
            }
        }

    };

    private InfoCallback infoCallback = new InfoCallback(){

        @Override
        public void onTopicsLoaded(List<CreateTopicInfo> infos){}

        @Override
        public void onTopicsLoaded(List<BaseInfo> infos, Calendar currentCal, SubjectInfo sub, HashMap<Calendar, List<BaseInfo>> dateMap){}

        @Override
        public void onFaultAnalysisLoaded(final List<CreateTopicInfo> infos, final String key){
            Log.d("devuser", "-----------infos size:" + infos.size());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fault types with no topics get no slice and no entry in pieData.
                    if(infos.size() > 0){
                        // Share of all topics in percent, rounded to two decimals
                        float percent = (float)infos.size() / (float)allCount * 100f;
                        pieData.put(key, Math.round(percent * 100f) / 100f);
                        pieView.setValuesFromMap(pieData);
                    }

                }
            });
        }

    };

    @Override
    public void initData() {
        // Starts the chain; the per-type loads and pie updates follow from countCallback.
        analysisManager.loadTopicCount(this, countCallback);
    }
}
