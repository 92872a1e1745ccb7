/*
 * Fetches a pupil's statistics from allUrl and shows them as three summary figures, two line
 * charts and a subject bar chart. onCreateView binds every view, reads the session's UserInfo and,
 * if one exists, calls loadYearData. Its success callback parses a YearInfo and passes it to
 * renderYearData. That method fills the summary TextViews, then walks the label keys: the
 * "subject" group goes to renderSubjectChart, and the groups at positions 0 and 1 go to
 * renderStudyTimeChart and renderInterruptChart. Each line chart, with its icon and caption, is
 * made visible only when its series is non-empty. onActivityResult repeats the load after a
 * successful request code 0.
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
import android.widget.ImageView;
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
import com.myapplication.model.YearInfo;
import com.myapplication.parser.YearInfoParser;
import com.myapplication.util.ServerUrls;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TotalCountFragment extends Fragment {
    private static final String TAG = "TotalCountFragment";

    private LineChart studyTimeChart;  // 学习时间
    private LineChart interruptChart;
    private BarChart barChart;

    /**
     * Summary TextViews are filled straight from YearInfo's total time, interrupt count and
     * average strings. They are set even when the chart label keys turn out to be missing.
     */
    private TextView totalTimeView;
    private TextView sumInterruptView;
    private TextView avgTimeView;
    private TextView nearYearView;
    /**
     * nearYearView gets the key text at position 0 and fareYearView the key at position 1, so each
     * line chart is captioned by the key of its own group.
     */
    private TextView fareYearView;

    /**
     * These icons are revealed together with their chart and caption by showStudyTimeViews and
     * showInterruptViews.
     */
    private ImageView nearYearIcon;
    private ImageView fareYearIcon;

    /**
     * Session user, read once in onCreateView. While it is null no request is ever sent; its
     * pupilId is the uid passed to the server.
     */
    private UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_total_count, null);
        studyTimeChart = (LineChart) view.findViewById(R.id.line_chart_study_time);
        interruptChart = (LineChart) view.findViewById(R.id.line_chart_interrupt_count);
        barChart = (BarChart) view.findViewById(R.id.bar_chart);
        totalTimeView = (TextView) view.findViewById(R.id.total_time);
        sumInterruptView = (TextView) view.findViewById(R.id.sum_interrupt_times);
        avgTimeView = (TextView) view.findViewById(R.id.avg_time_day);
        nearYearView = (TextView) view.findViewById(R.id.near_year);
        fareYearView = (TextView) view.findViewById(R.id.fare_year);

        nearYearIcon = (ImageView) view.findViewById(R.id.near_iv);
        fareYearIcon = (ImageView) view.findViewById(R.id.fare_iv);

        ClientApplication client = ClientApplication.getInstance();

        // The views are bound above before the load starts because the response callback writes
        // into them. With no user, no request is made and the screen keeps its layout content.
        userInfo = client.getSessionManager().getUserInfo(getActivity());
        if (userInfo != null) {
            loadYearData();
        }
        return view;
    }

    /**
     * Reveals the study-time chart with its near-year icon and caption. It is called only once a
     * non-empty series is about to be drawn, so with no data these views keep the visibility the
     * layout gives them.
     */
    private void showStudyTimeViews() {
        studyTimeChart.setVisibility(View.VISIBLE);
        nearYearIcon.setVisibility(View.VISIBLE);
        nearYearView.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the interrupt chart with its far-year icon and caption, under the same non-empty
     * rule as showStudyTimeViews.
     */
    private void showInterruptViews() {
        interruptChart.setVisibility(View.VISIBLE);
        fareYearIcon.setVisibility(View.VISIBLE);
        fareYearView.setVisibility(View.VISIBLE);
    }

    /**
     * Each call sends its own GET through a new HttpUtils, and each successful answer is rendered
     * in full over whatever the views held before.
     */
    private void loadYearData() {
        HttpUtils httpUtils = new HttpUtils();
        Log.i(TAG, "year url : " + ServerUrls.allUrl);
        // The uid is appended as the only query parameter, so allUrl is expected to carry no query
        // string of its own. For pupilId 42 the request goes to allUrl + "?uid=42".
        String query = "?uid=" + userInfo.pupilId;
        final String url = ServerUrls.allUrl + query;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.i(TAG, "week data : " + json);
                // The parser result is cast to YearInfo. A null result stops here and leaves every
                // view as it was.
                YearInfo info = (YearInfo) new YearInfoParser().parse(json);
                if (info != null) {
                    renderYearData(info);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure is only logged, so the summary texts and charts keep whatever they
                // showed before.
                Log.i(TAG, "--- onFailure ---");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent _data) {
        super.onActivityResult(requestCode, resultCode, _data);
        // Reloads only for request code 0 with RESULT_OK, and only if a user was found in
        // onCreateView, since loadYearData reads userInfo.pupilId.
        if (Activity.RESULT_OK == resultCode && requestCode == 0 && userInfo != null) {
            Log.d("info", "-----------loadData _data");
            loadYearData();
        }
    }

    /**
     * Sets the three summary texts first, then sends each group named in getTimeLabels to a
     * renderer chosen by its key and its position in the label array.
     */
    private void renderYearData(YearInfo info) {
        String total = info.getTotalTime();
        String interruptTimes = info.getInterruptTimes();
        String avg = info.getAvgTime();

        totalTimeView.setText(total);
        sumInterruptView.setText(interruptTimes);
        avgTimeView.setText(avg);

        Map<String, List<KeyValuePoint>> groups = info.getGroups();
        String[] keys = info.getTimeLabels();
        // Without labels no chart is drawn, but the summary texts set above stay in place.
        if (keys == null) {
            Log.i(TAG, "keys == null");
            return;
        }
        // The captions are indexed like keys: position 0 captions the study-time chart and
        // position 1 captions the interrupt chart.
        TextView[] views = new TextView[]{nearYearView, fareYearView};

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            List<KeyValuePoint> points = groups.get(key);
            Log.i(TAG, "size : " + points.size());
            // The "subject" key is matched by name at any position and goes to the bar chart, with
            // no caption. If it sits at position 0 or 1, the line chart for that slot is not
            // drawn. For keys [x, "subject"], only the study-time chart and the bar chart are
            // rendered.
            if (key.equals("subject")) {  // 绘制 柱形图
                Log.w(TAG, "key = " + key);
                renderSubjectChart(points);
            } else {
                // Only positions 0 and 1 draw a line chart; any later non-subject key only sets a
                // caption.
                if (i == 0) { // 绘制折线图
                    Log.w(TAG, "key = " + key);
                    renderStudyTimeChart(points);
                } else if (i == 1) {
                    renderInterruptChart(points);
                }
                // The caption text is set even when the chart returns early on an empty series. In
                // that case the caption is not made visible by this code.
                views[i].setText(key);
            }
        }
    }

    /**
     * 绘制打断次数的折线图
     */
    private void renderInterruptChart(List<KeyValuePoint> points) {
        // An empty or missing series leaves the chart, its icon and its caption untouched.
        if (points == null || points.size() == 0) {
            Log.i(TAG, "points == null || points.size() == 0");
            return;
        }
        showInterruptViews();
        interruptChart.setTouchEnabled(true);
        // 设置数据描述的内容
        interruptChart.setDescription("");
        // 设置描述文本的颜色
        interruptChart.setDescriptionColor(Color.parseColor("#c2c2c2"));
        // 如果图表中没有数据的话，就会显示"没有数据."
        interruptChart.setNoDataTextDescription("No Data.");
        // 设置是否允许扩大和缩小图表
        interruptChart.setScaleEnabled(false);
        interruptChart.setGridBackgroundColor(0x70FFFFFF);
        // 启用和禁用x轴y轴上的滚动
        interruptChart.setDragEnabled(false);
        // 是否可以双击放大缩小（x轴，y轴放大缩小）
        interruptChart.setDoubleTapToZoomEnabled(false);
        //focus 是否可以沿x轴进行放大缩小 （只是x轴的放大缩小）
        interruptChart.setPinchZoom(false);
        interruptChart.setDrawGridBackground(false);
        interruptChart.setBackgroundColor(Color.WHITE);
        /** xAis 设置*/
        XAxis xAxis = interruptChart.getXAxis();
        /**设置x轴的位置*/
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#c2c2c2"));
        /** 设置栅格线 的颜色*/
        xAxis.setGridColor(Color.parseColor("#efefef"));
        xAxis.setDrawAxisLine(false);
        /** 设置是否显示栅格线*/
        xAxis.setDrawGridLines(true);
        /** right and left Axis,y轴的左右坐标值 设置 */
        YAxis leftAxis = interruptChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        /**是否显示栅格*/
        leftAxis.setDrawGridLines(true);
        /**设置y轴文本的颜色*/
        leftAxis.setTextColor(Color.parseColor("#c2c2c2"));
        /**设置y轴标签文本大小*/
        leftAxis.setTextSize((float) CommonUtils.dpToPx(6));
        /**设置 栅格 的颜色*/
        leftAxis.setGridColor(Color.parseColor("#efefef"));

        // The right axis is hidden completely, so only the left axis carries value labels and grid
        // lines.
        YAxis rightAxis = interruptChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        /** 禁用图表的传说*/
        interruptChart.getLegend().setEnabled(false);
        /**
         *  动画时间
         */
        interruptChart.animateX(2000);
        // Animation durations are in milliseconds: 2000 along X and 1000 along Y.
        interruptChart.animateY(1000);

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int size = points.size();

        // Entries are tied to labels by list position: point i supplies the i-th X label and an
        // Entry at x index i. Every value goes through Float.parseFloat, so "7" becomes 7.0 and
        // "2.5" stays 2.5. A non-numeric value throws NumberFormatException.
        for (int i = 0; i < size; i++) {
            xVals.add(points.get(i).getKey());
            yVals.add(new Entry(Float.parseFloat(points.get(i).getValue()), i));
        }
        // The data set label never appears, because the legend was disabled above.
        LineDataSet set1 = new LineDataSet(yVals, "测试折线图");
        set1.setLineWidth(1.75f); // 线宽
        set1.setCircleSize(4.5f);//圆点的大小
        set1.setColor(Color.parseColor("#3391ea"));
        set1.setCircleColor(Color.parseColor("#3391ea"));
        set1.setFillColor(Color.parseColor("#3391ea"));
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircles(true);//显示实心的圆点
        // LineData pairs the X labels with this single data set, and setData replaces whatever the
        // chart showed before.
        LineData data = new LineData(xVals, set1);
        data.setDrawValues(false);//不显示具体的数值,为true时显示数值
        interruptChart.setData(data);
    }

    /**
     * 绘制学习时间的折线图
     *
     * @param points 点
     */
    private void renderStudyTimeChart(List<KeyValuePoint> points) {
        // Returns without logging, and the chart and its near-year views stay as they were.
        if (points == null || points.size() == 0) {
            return;
        }
        showStudyTimeViews();
        studyTimeChart.setTouchEnabled(true);

        /**设置数据描述的内容*/
        studyTimeChart.setDescription("");
        /** 设置描述文本的颜色*/
        studyTimeChart.setDescriptionColor(Color.parseColor("#c2c2c2"));
        /**如果图表中没有数据的话，就会显示"没有数据."*/
        studyTimeChart.setNoDataTextDescription("No Data");

        /**设置是否允许扩大和缩小图表*/
        studyTimeChart.setScaleEnabled(false);
        studyTimeChart.setGridBackgroundColor(0x70FFFFFF);
        /** 启用和禁用x轴y轴上的滚动*/
        studyTimeChart.setDragEnabled(false);
        /*** 是否可以双击放大缩小（x轴，y轴放大缩小）*/
        studyTimeChart.setDoubleTapToZoomEnabled(false);
        /**focus 是否可以沿x轴进行放大缩小 （只是x轴的放大缩小）*/
        studyTimeChart.setPinchZoom(false);

        studyTimeChart.setDrawGridBackground(false);
        studyTimeChart.setBackgroundColor(Color.WHITE);

        XAxis xAxis = studyTimeChart.getXAxis();
        /**设置x轴的位置*/
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#c2c2c2"));
        /**设置栅格线 的颜色*/
        xAxis.setGridColor(Color.parseColor("#efefef"));
        xAxis.setDrawAxisLine(false);
        /**设置是否显示栅格线*/
        xAxis.setDrawGridLines(true);

        /** right and left Axis,y轴的左右坐标值
         设置 */
        YAxis leftAxis = studyTimeChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        /**是否显示栅格*/
        leftAxis.setDrawGridLines(true);
        /**设置y轴文本的颜色*/
        leftAxis.setTextColor(Color.parseColor("#c2c2c2"));
        /**设置 y轴 标签文本大小*/
        leftAxis.setTextSize((float) CommonUtils.dpToPx(6));
        /**设置 栅格 的颜色*/
        leftAxis.setGridColor(Color.parseColor("#efefef"));

        YAxis rightAxis = studyTimeChart.getAxisRight();
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        /** 禁用图表的传说*/
        studyTimeChart.getLegend().setEnabled(false);


        /**
         *  动画时间
         */
        studyTimeChart.animateX(2000);
        studyTimeChart.animateY(1000);

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int size = points.size();

        // Each value is parsed by its format. With no dot it goes through Integer.parseInt, so
        // "45" gives 45. With a dot it goes through Float.parseFloat, so "1.5" gives 1.5. Both
        // branches end up as a float Entry value at x index i.
        for (int i = 0; i < size; i++) {
            // add(i, ...) appends in order, because the list already holds exactly i labels at
            // this point.
            xVals.add(i, points.get(i).getKey());
            String str = points.get(i).getValue();
            if (!str.contains(".")) {
                yVals.add(new Entry(Integer.parseInt(str), i));
            } else {
                yVals.add(new Entry(Float.parseFloat(str), i));
            }
        }

        LineDataSet set1 = new LineDataSet(yVals, "测试折线图");

        set1.setLineWidth(1.75f); // 线宽
        set1.setCircleSize(4.5f);//圆点的大小
        set1.setColor(Color.parseColor("#3391ea"));
        set1.setCircleColor(Color.parseColor("#3391ea"));
        set1.setFillColor(Color.parseColor("#3391ea"));
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircles(true);//显示实心的圆点
        // Draws straight segments between points rather than a smoothed curve.
        set1.setDrawCubic(false);
        LineData data = new LineData(xVals, set1);
        data.setDrawValues(false);//不显示具体的数值,为true时显示数值
        studyTimeChart.setData(data);
    }

    /**
     * 绘制科目统计条形图
     */
    private void renderSubjectChart(List<KeyValuePoint> points) {
        Log.w(TAG, "--- showBarChart ---");
        // An empty or missing subject group leaves the bar chart as it was.
        if (points == null || points.size() == 0) {
            return;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        int size = points.size();

        // Values follow the same dot rule as the study-time chart: "30" goes through
        // Integer.parseInt and "30.5" through Float.parseFloat. Each bar takes index i, matching
        // the i-th subject label.
        for (int i = 0; i < size; i++) {
            xVals.add(points.get(i).getKey());
            if (!points.get(i).getValue().contains(".")) {
                yVals.add(new BarEntry(Integer.parseInt(points.get(i).getValue()), i));
            } else {
                yVals.add(new BarEntry(Float.parseFloat(points.get(i).getValue()), i));
            }
        }

        BarDataSet barDataSet = new BarDataSet(yVals, "");

        // The formatter prints each bar value with no fraction digits: DecimalFormat("##") turns
        // 12.0 into "12" and 12.7 into "13".
        barDataSet.setValueFormatter(new ValueFormatter() {

            DecimalFormat decimalFormat;

            {
                // The instance initializer builds one DecimalFormat per data set, and it is reused
                // for every bar label.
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
        // The single data set is wrapped in a list and matched to xVals by index, as in the line
        // charts.
        BarData data = new BarData(xVals, dataSets);

        barChart.getXAxis().setSpaceBetweenLabels(0);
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
