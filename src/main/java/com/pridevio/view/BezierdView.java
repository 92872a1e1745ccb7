/*
 * Draws a line chart of two value series that share one x axis. setData stores the lists and the
 * scale, onSizeChanged fixes the pixel geometry once, and onDraw lays out the x positions, maps
 * the values to points and strokes them. drawXLabels must run before the point builders, because
 * it fills xPositions and both builders index into it. In curve mode both series are drawn, the
 * primary in white and the secondary in orange. In line mode only the primary series is drawn, and
 * a dot bitmap marks the last primary point.
 */
package com.pridevio.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.pridevio.log.Logger;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;

import java.util.ArrayList;

public class BezierdView extends View {
    private static final int DEFAULT_OFFSET = 10;

    private DisplayMetrics displayMetrics;

    private Context context;

    private int viewWidth; //视图宽度

    private int viewHeight; //视图高度

    private int horizontalMargin; //水平边距

    private int gridSpacing; //网格行数

    private Resources resources;

    private Paint paint;

    private Linestyle lineStyle = Linestyle.Curve; // 默认曲线

    private ArrayList<Double> primaryValues;

    private ArrayList<String> xLabels;

    private int maxValue;

    private int averageValue;

    /**
     * Every plotted y is shifted down by this amount, so a value equal to maxValue lands at
     * topOffset rather than on the top edge.
     */
    private int topOffset = CommonUtils.dpToPx(10); // 距离顶部的高度

    private int bottomOffset = CommonUtils.dpToPx(40); // 扣除底部label的高度

    /**
     * Cleared after the first onSizeChanged, so the width, height and chartHeight captured then
     * are kept through any later resize.
     */
    private boolean needsLayout = true;

    private Point[] primaryPoints;

    /**
     * A value of 0 means it is derived from the view height minus bottomOffset; a height set
     * through setChartHeight before the first layout is kept instead.
     */
    private int chartHeight = 0; // 纯图表区域的高度

    /**
     * Rebuilt by drawXLabels on every draw, with one pixel x per primary value; the secondary
     * series reuses these by index, so it must not be longer than the primary series.
     */
    private ArrayList<Integer>xPositions = new ArrayList<>();

    private Point[] secondaryPoints;

    private ArrayList<Double> secondaryValues;

    /**
     * Shared scratch rectangle that each getTextBounds call overwrites.
     */
    private Rect textBounds = new Rect();

    private Paint labelPaint = new Paint();

    private int labelTextSize = CommonUtils.dpToPx(9);

    private Bitmap dotBitmap;

    private Point lastPoint;

    private enum Linestyle{
        Line,
        Curve
    }

    public BezierdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.analyse_report_dot);
        init();
    }

    private void init(){
        resources = context.getResources();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(dpToPx(12));
        labelPaint.setColor(Color.parseColor("#9ea3ba"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Reads getWidth/getHeight rather than the callback arguments; bottomOffset is only read
        // here, so setBottomOffset has effect only if it is called before the first size change.
        if(needsLayout){
            viewHeight = getHeight();
            viewWidth = getWidth();
            if(chartHeight == 0){
                chartHeight = viewHeight - bottomOffset;
            }
            horizontalMargin = CommonUtils.dpToPx(30); //水平边距
            needsLayout = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both series hold at least one value.
        if( xPositions == null || primaryValues == null || primaryValues.size() < 1
                || secondaryValues == null || secondaryValues.size() < 1){
            return;
        }

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(CommonUtils.dpToPx(1));
        paint.setTextSize(labelTextSize);

        // Must come first: it fills xPositions, which buildPrimaryPoints and buildSecondaryPoints
        // read.
        drawXLabels(canvas);

        primaryPoints = buildPrimaryPoints();
        secondaryPoints = buildSecondaryPoints();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(dpToPx(2));
        paint.setStyle(Paint.Style.STROKE);

        //画曲线或者线段
        if(lineStyle == Linestyle.Curve){
            drawSmoothCurve(canvas, primaryPoints);
            paint.setColor(Color.parseColor("#ffb744"));
            drawSmoothCurve(canvas, secondaryPoints);
            paint.setColor(Color.WHITE);
        }else{
            // Straight segments use primaryPoints only, so the secondary series does not appear in
            // this mode.
            drawLineSegments(canvas);
        }

        // Fill style is set before the bitmap is drawn with the same paint.
        paint.setStyle(Paint.Style.FILL);

        if(primaryPoints != null && primaryPoints.length > 0){
            lastPoint = primaryPoints[primaryPoints.length-1];
            // Subtracting half the bitmap's width and height centres the dot on the last primary
            // point.
            canvas.drawBitmap(dotBitmap, lastPoint.x - dotBitmap.getWidth()/2, lastPoint.y - dotBitmap.getHeight()/2,paint);
        }

    }

    private void drawGrid(Canvas canvas){
        for(int i=0; i< gridSpacing + 1; i++){
            canvas.drawLine(horizontalMargin,
                    chartHeight - (chartHeight/gridSpacing) * i + topOffset,
                    viewWidth - horizontalMargin,
                    chartHeight - (chartHeight/gridSpacing) * i + topOffset,
                    paint);
            drawGridLabel(String.valueOf(averageValue * i),i,canvas);
        }
    }


    private void drawGridLabel(String labelText, int index, Canvas canvas) {
        labelPaint.getTextBounds(labelText,0,labelText.length(),textBounds);
        canvas.drawText(labelText,
                horizontalMargin / 2,
                chartHeight - (chartHeight / gridSpacing) * index + topOffset  + textBounds.height() / 2,
                labelPaint);
    }

    private void drawXLabels(Canvas canvas) {
        // The inner width is split into size-1 gaps. For example, with width 1080, margin 90 and 5
        // values, the spacing is 900/4 = 225, giving x = 90, 315, 540, 765, 990; a single value
        // uses max(1, 0) = 1 and sits at x = 90.
        int spacing = (viewWidth - horizontalMargin * 2) / Math.max(1, primaryValues.size()-1);
        xPositions.clear();
        for(int i=0; i<primaryValues.size(); i++){
            xPositions.add(horizontalMargin + spacing * i);
            // Only even indices get a label, e.g. 0, 2 and 4 for five values, so xLabels is read
            // only at those positions.
            if(i%2 == 0){
                drawXLabel(xLabels.get(i),i,canvas);
            }
        }

    }

    private void drawSmoothCurve(Canvas canvas, Point[] data)
    {
        Point midPointL = new Point();
        Point midPointR = new Point();
        for (int i=0; i<data.length-1;i++)
        {
            Point pointL = data[i];
            Point pointR = data[i+1];

            // Both control points sit at the horizontal midpoint, each at its own endpoint's
            // height. For (0,100) to (100,50) the controls are (50,100) and (50,50), so the curve
            // leaves and enters each point horizontally.
            int midX = (pointL.x+pointR.x)/2;

            midPointL = new Point();
            midPointR = new Point();
            midPointL.y = pointL.y;
            midPointL.x = midX;

            midPointR.y = pointR.y;
            midPointR.x = midX;


            // Each segment gets its own path, so segments are stroked independently rather than as
            // one joined path.
            Path path = new Path();
            path.moveTo(pointL.x, pointL.y);
            path.cubicTo(midPointL.x, midPointL.y, midPointR.x, midPointR.y, pointR.x, pointR.y);
            canvas.drawPath(path, paint);
        }
    }

    private void drawLineSegments(Canvas canvas){
        Point midPointL = new Point();
        Point midPointR = new Point();
        for(int i=0; i<primaryPoints.length-1; i++){
            Point pointL = primaryPoints[i];
            Point pointR = primaryPoints[i+1];

            canvas.drawLine(pointL.x,pointL.y,pointR.x,pointR.y,paint);
        }
    }

    private void drawXLabel(String labelText, int index, Canvas canvas) {
        // Uses the same spacing formula as drawXLabels, so each label and marker lines up with
        // xPositions.
        int spacing = (viewWidth - horizontalMargin * 2) / Math.max(1, primaryValues.size()-1);
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The label for the last value is drawn larger and brighter than the others.
        if(index == primaryValues.size()-1){
            labelPaint.setTextSize(dpToPx(12));
            labelPaint.setColor(Color.parseColor("#fdfdfc"));
        }else{
            labelPaint.setTextSize(labelTextSize);
            labelPaint.setColor(Color.parseColor("#9ea3ba"));
        }

        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.getTextBounds(labelText,0,labelText.length(),textBounds);
        // Subtracting half the text width centres the label on its x; the baseline sits 26dp below
        // the chart area.
        canvas.drawText(labelText,
                horizontalMargin + spacing * index - textBounds.width() / 2,
                chartHeight + dpToPx(26),
                labelPaint);

        if(index == primaryValues.size()-1){
            labelPaint.setColor(Color.parseColor("#fdfdfc"));
        }else{
            labelPaint.setColor(Color.parseColor("#3d4579"));
        }

        labelPaint.setTextSize(labelTextSize);
        // A 2dp-radius marker is drawn 4dp above the view's bottom edge, under each labelled x.
        canvas.drawCircle(spacing * index + horizontalMargin,
                viewHeight - CommonUtils.dpToPx(4),
                CommonUtils.dpToPx(2),
                labelPaint);
    }

    private Point[] buildPrimaryPoints(){
        Point[] dataPoinst = new Point[primaryValues.size()];
        for(int i=0; i<primaryValues.size(); i++){
                // The value is scaled against maxValue and flipped so that larger values sit
                // higher. For example, with chartHeight 600, topOffset 30 and maxValue 100, a
                // value of 25 gives 600 - 150 = 450, plus 30, so y = 480.
                int pointY = chartHeight - (int) (chartHeight * (primaryValues.get(i) / maxValue));
                dataPoinst[i] = new Point(xPositions.get(i),pointY + topOffset);
        }
        return dataPoinst;
    }

    private Point[] buildSecondaryPoints(){
        Point[] dataPoinst = new Point[secondaryValues.size()];
        for(int i=0; i<secondaryValues.size(); i++){
            // Uses the same maxValue scale as the primary series, so both curves share one y axis.
            int pointY = chartHeight - (int) (chartHeight * (secondaryValues.get(i) / maxValue));
            dataPoinst[i] = new Point(xPositions.get(i),pointY + topOffset);
        }
        return dataPoinst;
    }

    public void setData(ArrayList<Double> primaryList, ArrayList<Double> secondaryList,
                        ArrayList<String> xLabels, int max, int averageValue){
        this.maxValue = max;

        this.averageValue = averageValue;

        this.primaryPoints = new Point[primaryList.size()];
        this.xLabels = xLabels;

        this.primaryValues = primaryList;
        // averageValue must be nonzero because this is integer division; for example, 100/25 gives
        // 4 grid steps.
        this.gridSpacing = max/averageValue;
        Logger.log("===setData=======maxValue="+maxValue+",averageValue="+averageValue+",spacingHeight="+gridSpacing+",xRawDatas="+xLabels+",yRawData="+primaryList);

        this.secondaryValues = secondaryList;
        // Requests a redraw so that onDraw picks up the new lists.
        invalidate();
    }

    /**
     * Neither this setter nor setAverageValue recomputes gridSpacing or calls invalidate; the new
     * value is used on the next draw.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setAverageValue(int averageValue) {
        this.averageValue = averageValue;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    public void setLineStyle(Linestyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * Only takes effect if it is called before the first onSizeChanged; after that, onDraw uses
     * this value directly as the chart area height.
     */
    public void setChartHeight(int chartHeight) {
        this.chartHeight = chartHeight;
    }

    private int dpToPx(float dp){
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, a density of
        // 2.75 and 12dp gives 33.5, which becomes 33.
        return (int) (displayMetrics.density * dp+0.5f);
    }
}
