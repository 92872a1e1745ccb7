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
import com.github.mikephil.charting.g.n;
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

    private TextView totalTimeView;
    private TextView sumInterruptView;
    private TextView avgTimeView;
    private TextView nearYearView;
    private TextView fareYearView;

    private ImageView nearYearIcon;
    private ImageView fareYearIcon;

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

        userInfo = client.getSessionManager().getUserInfo(getActivity());
        if (userInfo != null) {
            loadYearData();
        }
        return view;
    }

    private void showStudyTimeViews() {
        studyTimeChart.setVisibility(View.VISIBLE);
        nearYearIcon.setVisibility(View.VISIBLE);
        nearYearView.setVisibility(View.VISIBLE);
    }

    private void showInterruptViews() {
        interruptChart.setVisibility(View.VISIBLE);
        fareYearIcon.setVisibility(View.VISIBLE);
        fareYearView.setVisibility(View.VISIBLE);
    }

    private void loadYearData() {
        HttpUtils httpUtils = new HttpUtils();
        Log.i(TAG, "year url : " + ServerUrls.allUrl);
        String query = "?uid=" + userInfo.pupilId;
        final String url = ServerUrls.allUrl + query;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.i(TAG, "week data : " + json);
                YearInfo info = (YearInfo) new YearInfoParser().parse(json);
                if (info != null) {
                    renderYearData(info);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG, "--- onFailure ---");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent _data) {
        super.onActivityResult(requestCode, resultCode, _data);
        if (Activity.RESULT_OK == resultCode && requestCode == 0 && userInfo != null) {
            Log.d("info", "-----------loadData _data");
            loadYearData();
        }
    }

    private void renderYearData(YearInfo info) {
        String total = info.getTotalTime();
        String interruptTimes = info.getInterruptTimes();
        String avg = info.getAvgTime();

        totalTimeView.setText(total);
        sumInterruptView.setText(interruptTimes);
        avgTimeView.setText(avg);

        Map<String, List<KeyValuePoint>> groups = info.getGroups();
        String[] keys = info.getTimeLabels();
        if (keys == null) {
            Log.i(TAG, "keys == null");
            return;
        }
        TextView[] views = new TextView[]{nearYearView, fareYearView};

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            List<KeyValuePoint> points = groups.get(key);
            Log.i(TAG, "size : " + points.size());
            if (key.equals("subject")) {  // 绘制 柱形图
                Log.w(TAG, "key = " + key);
                renderSubjectChart(points);
            } else {
                if (i == 0) { // 绘制折线图
                    Log.w(TAG, "key = " + key);
                    renderStudyTimeChart(points);
                } else if (i == 1) {
                    renderInterruptChart(points);
                }
                views[i].setText(key);
            }
        }
    }

    /**
     * 绘制打断次数的折线图
     */
    private void renderInterruptChart(List<KeyValuePoint> points) {
        if (points == null || points.size() == 0) {
            Log.i(TAG, "points == null || points.size() == 0");
            return;
        }
        showInterruptViews();
        interruptChart.m(true);
        // 设置数据描述的内容
        interruptChart.b("");
        // 设置描述文本的颜色
        interruptChart.c(Color.parseColor("#c2c2c2"));
        // 如果图表中没有数据的话，就会显示"没有数据."
        interruptChart.d("No Data.");
        // 设置是否允许扩大和缩小图表
        interruptChart.l(false);
        interruptChart.b(0x70FFFFFF);
        // 启用和禁用x轴y轴上的滚动
        interruptChart.r(false);
        // 是否可以双击放大缩小（x轴，y轴放大缩小）
        interruptChart.g(false);
        //focus 是否可以沿x轴进行放大缩小 （只是x轴的放大缩小）
        interruptChart.h(false);
        interruptChart.n(false);
        interruptChart.setBackgroundColor(Color.WHITE);
        /** xAis 设置*/
        XAxis xAxis = interruptChart.D();
        /**设置x轴的位置*/
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.c(Color.parseColor("#c2c2c2"));
        /** 设置栅格线 的颜色*/
        xAxis.a(Color.parseColor("#efefef"));
        xAxis.b(false);
        /** 设置是否显示栅格线*/
        xAxis.a(true);
        /** right and left Axis,y轴的左右坐标值 设置 */
        YAxis leftAxis = interruptChart.B();
        leftAxis.b(false);
        /**是否显示栅格*/
        leftAxis.a(true);
        /**设置y轴文本的颜色*/
        leftAxis.c(Color.parseColor("#c2c2c2"));
        /**设置y轴标签文本大小*/
        leftAxis.e((float) CommonUtils.dpToPx(6));
        /**设置 栅格 的颜色*/
        leftAxis.a(Color.parseColor("#efefef"));

        YAxis rightAxis = interruptChart.C();
        rightAxis.c(false);
        rightAxis.b(false);
        rightAxis.a(false);

        /** 禁用图表的传说*/
        interruptChart.al().e(false);
        /**
         *  动画时间
         */
        interruptChart.f(2000);
        interruptChart.g(1000);

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int size = points.size();

        for (int i = 0; i < size; i++) {
            xVals.add(points.get(i).getKey());
            yVals.add(new Entry(Float.parseFloat(points.get(i).getValue()), i));
        }
        LineDataSet set1 = new LineDataSet(yVals, "测试折线图");
        set1.d(1.75f); // 线宽
        set1.b(4.5f);//圆点的大小
        set1.k(Color.parseColor("#3391ea"));
        set1.b(Color.parseColor("#3391ea"));
        set1.n(Color.parseColor("#3391ea"));
        set1.c(Color.rgb(244, 117, 117));
        set1.f(true);//显示实心的圆点
        LineData data = new LineData(xVals, set1);
        data.a(false);//不显示具体的数值,为true时显示数值
        interruptChart.setData(data);
    }

    /**
     * 绘制学习时间的折线图
     *
     * @param points 点
     */
    private void renderStudyTimeChart(List<KeyValuePoint> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        showStudyTimeViews();
        studyTimeChart.m(true);

        /**设置数据描述的内容*/
        studyTimeChart.b("");
        /** 设置描述文本的颜色*/
        studyTimeChart.c(Color.parseColor("#c2c2c2"));
        /**如果图表中没有数据的话，就会显示"没有数据."*/
        studyTimeChart.d("No Data");

        /**设置是否允许扩大和缩小图表*/
        studyTimeChart.l(false);
        studyTimeChart.b(0x70FFFFFF);
        /** 启用和禁用x轴y轴上的滚动*/
        studyTimeChart.r(false);
        /*** 是否可以双击放大缩小（x轴，y轴放大缩小）*/
        studyTimeChart.g(false);
        /**focus 是否可以沿x轴进行放大缩小 （只是x轴的放大缩小）*/
        studyTimeChart.h(false);

        studyTimeChart.n(false);
        studyTimeChart.setBackgroundColor(Color.WHITE);

        XAxis xAxis = studyTimeChart.D();
        /**设置x轴的位置*/
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.c(Color.parseColor("#c2c2c2"));
        /**设置栅格线 的颜色*/
        xAxis.a(Color.parseColor("#efefef"));
        xAxis.b(false);
        /**设置是否显示栅格线*/
        xAxis.a(true);

        /** right and left Axis,y轴的左右坐标值
         设置 */
        YAxis leftAxis = studyTimeChart.B();
        leftAxis.b(false);
        /**是否显示栅格*/
        leftAxis.a(true);
        /**设置y轴文本的颜色*/
        leftAxis.c(Color.parseColor("#c2c2c2"));
        /**设置 y轴 标签文本大小*/
        leftAxis.e((float) CommonUtils.dpToPx(6));
        /**设置 栅格 的颜色*/
        leftAxis.a(Color.parseColor("#efefef"));

        YAxis rightAxis = studyTimeChart.C();
        rightAxis.c(false);
        rightAxis.b(false);
        rightAxis.a(false);

        /** 禁用图表的传说*/
        studyTimeChart.al().e(false);


        /**
         *  动画时间
         */
        studyTimeChart.f(2000);
        studyTimeChart.g(1000);

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int size = points.size();

        for (int i = 0; i < size; i++) {
            xVals.add(i, points.get(i).getKey());
            String str = points.get(i).getValue();
            if (!str.contains(".")) {
                yVals.add(new Entry(Integer.parseInt(str), i));
            } else {
                yVals.add(new Entry(Float.parseFloat(str), i));
            }
        }

        LineDataSet set1 = new LineDataSet(yVals, "测试折线图");

        set1.d(1.75f); // 线宽
        set1.b(4.5f);//圆点的大小
        set1.k(Color.parseColor("#3391ea"));
        set1.b(Color.parseColor("#3391ea"));
        set1.n(Color.parseColor("#3391ea"));
        set1.c(Color.rgb(244, 117, 117));
        set1.f(true);//显示实心的圆点
        set1.e(false);
        LineData data = new LineData(xVals, set1);
        data.a(false);//不显示具体的数值,为true时显示数值
        studyTimeChart.setData(data);
    }

    /**
     * 绘制科目统计条形图
     */
    private void renderSubjectChart(List<KeyValuePoint> points) {
        Log.w(TAG, "--- showBarChart ---");
        if (points == null || points.size() == 0) {
            return;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        int size = points.size();

        for (int i = 0; i < size; i++) {
            xVals.add(points.get(i).getKey());
            if (!points.get(i).getValue().contains(".")) {
                yVals.add(new BarEntry(Integer.parseInt(points.get(i).getValue()), i));
            } else {
                yVals.add(new BarEntry(Float.parseFloat(points.get(i).getValue()), i));
            }
        }

        BarDataSet barDataSet = new BarDataSet(yVals, "");

        barDataSet.a(new n() {

            DecimalFormat decimalFormat;

            {
                decimalFormat = new DecimalFormat("##");
            }

            @Override
            public String a(float value) {
                return decimalFormat.format(value);
            }
        });

        barDataSet.k(Color.rgb(114, 188, 223));
        barDataSet.a(Color.WHITE);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barDataSet); // add the datasets
        BarData data = new BarData(xVals, dataSets);

        barChart.D().e(0);
        barChart.m(false);
        barChart.b("");
        barChart.d("You need to provide data for the chart.");

        barChart.l(false);
        barChart.b(0x70FFFFFF);
        barChart.r(false);
        barChart.g(false);
        barChart.h(false);
        barChart.n(false);

        barChart.d(true);
        barChart.setData(data);
        barChart.al().e(false);

        XAxis xAxis = barChart.D();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.a(false);
        xAxis.e(10f);
        YAxis leftAxis = barChart.B();
        leftAxis.b(false);
        leftAxis.a(false);
        leftAxis.c(false);

        YAxis rightAxis = barChart.C();
        rightAxis.b(false);
        rightAxis.a(false);
        rightAxis.c(false);
        barChart.f(2500);
    }
}
