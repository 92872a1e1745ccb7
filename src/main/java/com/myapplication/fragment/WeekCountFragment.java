/*
 * Fetches the pupil's week statistics from weekUrl and shows them as three summary figures, two
 * line charts and a subject bar chart. onCreateView binds the views, reads the session's UserInfo
 * and, if one exists, calls loadWeekData. Its success callback parses a WeekInfo and passes it to
 * renderWeekData. That method fills the summary texts and looks up the groups by the fixed keys
 * "week_time", "week_interrupt" and "week_subject", handing each to its render method. A missing
 * or empty group leaves its chart untouched. onActivityResult repeats the load after a successful
 * request code 0.
 */
package com.myapplication.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.myapplication.model.KeyValuePoint;
import com.myapplication.model.WeekInfo;
import com.myapplication.parser.WeekInfoParser;
import com.myapplication.util.ServerUrls;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeekCountFragment extends Fragment {

    private static final String TAG = "info";
    private LineChart studyTimeChart;  // 学习时间
    private LineChart interruptChart;
    private BarChart barChart;
    private TextView totalTimeView;
    private TextView sumInterruptView;
    private TextView avgTimeView;

    /**
     * Session user, read in onCreateView. While it is null nothing is fetched; its pupilId becomes
     * the uid query value.
     */
    private UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_week_count, null);
        // renderStudyTimeChart draws on interruptChart and renderInterruptChart on studyTimeChart
        studyTimeChart = (LineChart) view.findViewById(R.id.line_chart_interrupt_count);
        interruptChart = (LineChart) view.findViewById(R.id.line_chart_study_time);
        barChart = (BarChart) view.findViewById(R.id.bar_chart);
        totalTimeView = (TextView) view.findViewById(R.id.total_time);
        sumInterruptView = (TextView) view.findViewById(R.id.sum_interrupt_times);
        avgTimeView = (TextView) view.findViewById(R.id.avg_time_day);

        ClientApplication client = ClientApplication.getInstance();

        // The views are bound above before this point because the response callback writes into
        // them. With no user, no request is made and the summaries keep their layout text.
        userInfo = client.getSessionManager().getUserInfo(getActivity());
        if (userInfo != null) {
            loadWeekData();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent _data) {
        super.onActivityResult(requestCode, resultCode, _data);
        // Reloads only for request code 0 with RESULT_OK and a known user, because loadWeekData
        // reads userInfo.pupilId.
        if (Activity.RESULT_OK == resultCode && requestCode == 0 && userInfo != null) {
            loadWeekData();
        }
    }

    /**
     * Sends a GET to weekUrl with the pupil's uid as the only query parameter. For pupilId 42 this
     * is weekUrl + "?uid=42".
     */
    private void loadWeekData() {
        HttpUtils httpUtils = new HttpUtils();
        String query = "?uid=" + userInfo.pupilId;
        String url = ServerUrls.weekUrl + query;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.d(TAG, "--------week----result = " + result);
                // The parser result is cast to WeekInfo. A null result ends here and leaves every
                // view as it was.
                WeekInfo weekInfo = (WeekInfo) new WeekInfoParser().parse(result);
                if (weekInfo == null) {
                    return;
                }
                renderWeekData(weekInfo);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure is only logged, so the views keep what they last showed.
                Log.i(TAG, "--------week-onFailure ---" + error);
            }
        });
    }

    private void renderWeekData(WeekInfo weekInfo) {
        String total = weekInfo.getTotalTime();
        String interruptTimes = weekInfo.getInterruptTimes();
        String avg = weekInfo.getAvgTime();
        totalTimeView.setText(total);
        sumInterruptView.setText(interruptTimes);
        avgTimeView.setText(avg);
        // The three groups are looked up by fixed key. A key absent from the map yields null,
        // which each render method treats like an empty series and skips.
        Map<String, List<KeyValuePoint>> groups = weekInfo.getGroups();
        List<KeyValuePoint> studyTimePoints = groups.get("week_time");
        List<KeyValuePoint> interruptPoints = groups.get("week_interrupt");
        List<KeyValuePoint> weekSubjectPoints = groups.get("week_subject");

        // Each render call works on its own chart field, so no call depends on the output of
        // another.
        renderStudyTimeChart(studyTimePoints);
        renderInterruptChart(interruptPoints);
        renderSubjectChart(weekSubjectPoints);
    }

    /**
     * 绘制学习时间折线图
     */
    private void renderStudyTimeChart(List<KeyValuePoint> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        // Touch stays enabled for highlighting, while scaling, dragging, double-tap zoom and pinch
        // zoom are all switched off below.
        interruptChart.setTouchEnabled(true);
        interruptChart.setDescriptionColor(Color.parseColor("#c2c2c2"));
        interruptChart.setDescription("");
        interruptChart.setNoDataTextDescription("No Data.");
        interruptChart.setScaleEnabled(false);
        interruptChart.setGridBackgroundColor(0x70FFFFFF);
        interruptChart.setDragEnabled(false);
        interruptChart.setDoubleTapToZoomEnabled(false);
        interruptChart.setPinchZoom(false);
        interruptChart.setDrawGridBackground(false);

        interruptChart.setBackgroundColor(Color.WHITE);
        XAxis xAxis = interruptChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#c2c2c2"));
        xAxis.setGridColor(Color.parseColor("#efefef"));
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);

        YAxis leftYAxis = interruptChart.getAxisLeft();
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(true);
        leftYAxis.setTextColor(Color.parseColor("#c2c2c2"));
        leftYAxis.setTextSize((float) CommonUtils.dpToPx(6));
        leftYAxis.setGridColor(Color.parseColor("#efefef"));

        // The right axis is hidden completely, so the left axis alone shows values and grid lines.
        YAxis rightYAxis = interruptChart.getAxisRight();
        rightYAxis.setDrawLabels(false);
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawGridLines(false);

        interruptChart.getLegend().setEnabled(false);

        // Animation durations are in milliseconds: 2000 along X and 1000 along Y.
        interruptChart.animateX(2000);
        interruptChart.animateY(1000);
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int size = points.size();

        // Point i gives the i-th X label and an Entry at x index i. Values with no dot go through
        // Integer.parseInt ("45" gives 45), and values with a dot go through Float.parseFloat
        // ("1.5" gives 1.5).
        for (int i = 0; i < size; i++) {
            // add(i, ...) appends in order, because the list already holds exactly i labels.
            xVals.add(i, points.get(i).getKey());
            String str = points.get(i).getValue();
            if (!str.contains(".")) {
                yVals.add(new Entry(Integer.parseInt(str), i));
            } else {
                yVals.add(new Entry(Float.parseFloat(str), i));
            }
        }

        // The data set label never appears, because the legend was disabled above.
        LineDataSet set1 = new LineDataSet(yVals, "测试折线图");
        set1.setLineWidth(1.75f);
        set1.setCircleSize(4.5f);
        set1.setColor(Color.parseColor("#3391ea"));
        set1.setCircleColor(Color.parseColor("#3391ea"));
        set1.setFillColor(Color.parseColor("#3391ea"));
        // Draws straight segments between points rather than a smoothed curve.
        set1.setDrawCubic(false);
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircles(true);

        LineData data = new LineData(xVals, set1);
        data.setDrawValues(false);

        // setData replaces whatever this chart showed before.
        interruptChart.setData(data);
    }

    /**
     * 绘制打断时间折线图
     */
    private void renderInterruptChart(List<KeyValuePoint> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        studyTimeChart.setTouchEnabled(true);
        // 设置描述文本的颜色
        studyTimeChart.setDescriptionColor(Color.parseColor("#c2c2c2"));
        studyTimeChart.setDescription("");
        // 如果图表中没有数据的话，就会显示"没有数据."
        studyTimeChart.setNoDataTextDescription("No Data");

        // 设置是否允许扩大和缩小图表
        studyTimeChart.setScaleEnabled(false);
        studyTimeChart.setGridBackgroundColor(0x70FFFFFF);
        /** 启用和禁用x轴y轴上的滚动*/
        studyTimeChart.setDragEnabled(false);
        studyTimeChart.setDoubleTapToZoomEnabled(false);
        studyTimeChart.setPinchZoom(false);

        studyTimeChart.setDrawGridBackground(false);
        studyTimeChart.setBackgroundColor(Color.WHITE);

        XAxis xAxis = studyTimeChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#c2c2c2"));
        xAxis.setGridColor(Color.parseColor("#efefef"));
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);

        YAxis leftAxis = studyTimeChart.getAxisLeft();
        leftAxis.setTextColor(Color.parseColor("#c2c2c2"));
        leftAxis.setTextSize((float) CommonUtils.dpToPx(6));
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.parseColor("#efefef"));

        YAxis rightAxis = studyTimeChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        studyTimeChart.getLegend().setEnabled(false);
        studyTimeChart.animateX(2000);
        studyTimeChart.animateY(1000);

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int size = points.size();

        // Every value must be a whole-number string, since each goes through Integer.parseInt. "6"
        // gives 6, while "6.0" throws NumberFormatException.
        for (int i = 0; i < size; i++) {
            xVals.add(points.get(i).getKey());
            yVals.add(new Entry(Integer.parseInt(points.get(i).getValue()), i));
        }

        LineDataSet set1 = new LineDataSet(yVals, "测试折线图");

        // The line width comes from dpToPx(1), and the circle size is 4, where the study-time
        // chart uses 1.75 and 4.5.
        set1.setLineWidth((float) CommonUtils.dpToPx(1)); // 线宽
        set1.setCircleSize(4f);//圆点的大小
        set1.setColor(Color.parseColor("#3391ea"));//值线的颜色：蓝色
        set1.setCircleColor(Color.parseColor("#3391ea"));
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircles(true);//显示实心的圆点
        set1.setFillColor(Color.parseColor("#3391ea"));
        set1.setDrawCubic(false);

        LineData data = new LineData(xVals, set1);
        data.setDrawValues(false);//不显示具体的数值,为true时显示数值
        studyTimeChart.setData(data);
    }

    /**
     * 绘制每周科目统计条形图
     */
    private void renderSubjectChart(List<KeyValuePoint> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        int size = points.size();

        // Values must be whole-number strings, parsed by Integer.parseInt. For example, "30" gives
        // a bar of height 30.
        for (int i = 0; i < size; i++) {
            xVals.add(points.get(i).getKey());
            yVals.add(new BarEntry(Integer.parseInt(points.get(i).getValue()), i));
        }

        BarDataSet barDataSet = new BarDataSet(yVals, "");

        // The formatter prints each value with no fraction digits, so a bar of 30.0 is labelled
        // "30".
        barDataSet.setValueFormatter(new ValueFormatter() {

            DecimalFormat decimalFormat;

            {
                // One DecimalFormat is built per data set by this initializer and reused for every
                // bar label.
                decimalFormat = new DecimalFormat("##");
            }

            @Override
            public String getFormattedValue(float value) {
                return decimalFormat.format(value);
            }
        });

        barDataSet.setColor(Color.rgb(114, 188, 223));
        barDataSet.setValueTextColor(Color.WHITE);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barDataSet); // add the datasets
        BarData data = new BarData(xVals, dataSets);

        // The bar chart takes no touch input, so the zoom and drag flags below only matter if
        // touch is turned back on.
        barChart.setTouchEnabled(false);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("You need to provide data for the chart.");
        barChart.setScaleEnabled(false);
        barChart.setGridBackgroundColor(0x70FFFFFF);

        barChart.setDragEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setData(data);

        barChart.getLegend().setEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(10f);

        // Both Y axes hide their line, grid and labels, so bar heights are read only from the
        // value text above each bar.
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = barChart.getAxisRight();

        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);

        // The bar chart uses a 2500 ms horizontal animation and no vertical one.
        barChart.animateX(2500);
    }

}
