/*
 * Draws an equilateral triangle chart for three subject scores: an outer triangle, a half-size
 * inner triangle, three axes from the centroid, and a filled score triangle whose corners lie on
 * those axes. The constructor reads the side length, text size and text color from XML.
 * onSizeChanged derives the triangle height, the centroid offset and the score scale. onDraw moves
 * the origin to the centroid, and every drawing helper works in that frame. Callers pass the three
 * scores to the setters, which write into the shared vertices array, and then call redraw.
 */
package com.pridevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pridevio.cuotiben.R;

/**
 * 三科评价的三角形图
 */

public class TriangleView extends View
{
    private int viewWidth;
    private int viewHeight;
    private Paint linePaint; // 线画笔
    private Paint fillPaint;
    private Paint textPaint;
    private Paint pointPaint;
    private Path trianglePath; // 三角形路径
    private Path fillPath; // fill triangle
    private int textSize; // label size
    private int textColor;// label color

    /**
     * These are x,y pairs for the top, right and left score points, in pixels relative to the
     * centroid. A pair left at zero sits on the centroid.
     */
    private float[] vertices =
            {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}; // 三条边上的点的坐标

    private int triangleHeight; // 三角形高度
    private int centroidOffset; // 质心像素偏移
    /**
     * The constructor overwrites this with the XML dimension. getDimension returns pixels, so the
     * fallback of 100 there means 100 px, not 100 dp.
     */
    private int triangleSize = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 100,
            getResources().getDisplayMetrics());
    // 三角形边长,这个值默认单位是dp,即密度无关,所以要转换单位

    private String[] labels = {"语文", "英语", "数学"}; // label字符串
    //用于将正数[0, 100]映射到实际像素
    private float scale =
            1;

    public TriangleView(Context context)
    {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.au);
        // Styleable index 2 is the side length, index 0 the text size and index 1 the text color.
        triangleSize = (int) attributes.getDimension(2, 100);
        textSize = (int) attributes.getDimension(0, 10);
        textColor = attributes.getColor(1,
                Color
                .WHITE);
        attributes.recycle();
        // The paints are built only after the attributes are read, because textPaint takes
        // textSize and textColor.
        initPaints();
    }

    private void initPaints()
    {
        trianglePath = new Path();
        fillPath= new Path();
        // 轮廓画笔的设置
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.STROKE);
        //填充画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setARGB(230, 0x58, 0xc9, 0xfd);//0xe6+一些颜色
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1);
        // label画笔设置
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.STROKE);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // With triangleSize 100, the height is (int)(50*1.732+1) = 87. The centroid offset is
        // (int)(16*1.732) = 27, since 100/6 is integer division. The scale is (87-27)/100 = 0.6,
        // so a score of 100 reaches the top vertex 60 px above the centroid.
        triangleHeight = (int) (triangleSize / 2 * Math.sqrt(3) + 1);
        // 质心的偏移量,即中线的交点到底边的距离
        centroidOffset = (int) (triangleSize / 6 * Math.sqrt(3));
        scale = (triangleHeight-centroidOffset) * 1f / 100;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The outer triangle runs from centroidOffset below the centroid to
        // triangleHeight-centroidOffset above it. Shifting the origin by triangleHeight/2 -
        // centroidOffset below the view's middle therefore centres the triangle vertically. Every
        // later draw uses this origin.
        super.onDraw(canvas);
        // 坐标系平移到质心
        canvas.translate(viewWidth / 2, viewHeight / 2 + (triangleHeight / 2 -
                centroidOffset));
        // 画坐标系上的点
        canvas.drawPoint(0, 0, linePaint);
        // 画大三角形
        drawOuterTriangle(canvas);
        // 画中间的小三角形
        drawInnerTriangle(canvas);
        // 质心到三个顶点的距离
        drawAxes(canvas);
        // 画label
        drawLabels(canvas);
        //画评价的三角形
        drawTriangleAndPoints(canvas);
    }

    /**
     * 画label文本
     *
     * @param canvas
     */
    private void drawLabels(Canvas canvas)
    {

        //ps:要画在外围,故高度要加上文本的高度,x坐标要减去文本的宽度
        int textW1 = (int) textPaint.measureText(labels[0]);
        // Label 0 sits above the top vertex, raised by a third of its width. Labels 1 and 2 sit
        // outside the left and right base ends, lowered by half their width, so the text width
        // also sets the vertical gap.
        canvas.drawText(labels[0], -textW1 / 2, -triangleHeight +
                centroidOffset - textW1 / 3, textPaint);
        int textW2 = (int) textPaint.measureText(labels[1]);
        canvas.drawText(labels[1], -(triangleSize / 2 + textW2 * 4 / 3),
                centroidOffset + textW2 / 2, textPaint);
        int textW3 = (int) textPaint.measureText(labels[2]);
        canvas.drawText(labels[2], triangleSize / 2 + textW3 / 3,
                centroidOffset + textW3 / 2, textPaint);
    }


    /**
     * 设置顶点上的距离
     *
     * @param distance
     */
    public void setTopVertex(float distance)
    {
        // The top point lies straight up from the centroid, so only y changes. It is negative
        // because canvas y grows downward. Before the first size change, scale is 1 and the score
        // is used unscaled.
        distance *=scale;
        vertices[1] = -distance;
    }


    /**
     * 设置右边上的距离
     *
     * @param distance
     */
    public void setRightVertex(float distance)
    {

        distance *= scale;
        // d and a cancel out, leaving a as the scaled distance truncated to an int. b and c split
        // a along a direction 30° below the x axis. For example, a distance of 50 with scale 0.6
        // gives a=30, b=15, c=25, so the point is (25,15).
        int d = (int) (triangleHeight - centroidOffset - distance);
        int a = triangleHeight - centroidOffset - d;
        int b = a / 2;
        int c = (int) (a * Math.sqrt(3) / 2);
        vertices[2] = c;
        vertices[3] = b;
    }

    /**
     * 设置左边上的距离
     *
     * @param distance
     */
    public void setLeftVertex(float distance)
    {

        distance *= scale;

        // These are the same steps as setRightVertex, mirrored to negative x for the lower-left
        // axis.
        int d = (int) (triangleHeight - centroidOffset - distance);
        int a = triangleHeight - centroidOffset - d;
        int b = a / 2;
        int c = (int) (a * Math.sqrt(3) / 2);
        vertices[4] = -c;
        vertices[5] = b;
    }

    public void redraw()
    {
        // This only schedules onDraw; the setters do not invalidate the view themselves.
        invalidate();
    }

    /**
     * 画评价的三角形
     *
     * @param canvas
     */
    private void drawTriangleAndPoints(Canvas canvas)
    {


        //填充三角形,半透明
        fillPaint.setARGB(230, 0x58, 0xc9, 0xfd);//0xe6+一些颜色
        // fillPath is reset on each draw because the vertices can change between frames.
        fillPath.reset();
        fillPath.moveTo(vertices[0], vertices[1]);
        fillPath.lineTo(vertices[2], vertices[3]);
        fillPath.lineTo(vertices[4], vertices[5]);
        fillPath.close();
        canvas.drawPath(fillPath, fillPaint);

        // 不透明的线
        fillPaint.setARGB(255, 0x58, 0xc9, 0xfd);
        // 画线
        canvas.drawLines(new float[]{vertices[0], vertices[1], vertices[2],
                vertices[3], vertices[4], vertices[5],}, fillPaint);
        // 画点:语文->英语->数学
        for (int i = 0; i < vertices.length; i += 2)
        {
            // A point is skipped when its y is exactly 0, which a zero score produces.
            if (0 == vertices[i + 1]) // 这里因为左右的y值相等，所以判断其中的一个就行
                continue;
            pointPaint.setStyle(Paint.Style.STROKE);
            pointPaint.setARGB(230, 0x58, 0xc9, 0xfd);
            pointPaint.setStrokeWidth(2);
            // Each point is a ring of radius 5 in the semi-transparent blue, with a white disc of
            // radius 4 drawn over it.
            canvas.drawCircle(vertices[i], vertices[i + 1], 5, pointPaint);
            pointPaint.setStyle(Paint.Style.FILL);
            pointPaint.setARGB(255, 255, 255, 255);
            canvas.drawCircle(vertices[i], vertices[i + 1], 4, pointPaint);

        }
    }

    /**
     * @param canvas 画质心到三个顶点的距离
     */
    private void drawAxes(Canvas canvas)
    {
        // The axes run from the centroid to the three outer vertices, using the same endpoints as
        // drawOuterTriangle.
        canvas.drawLine(0, 0, 0, -triangleHeight + centroidOffset, linePaint);
        canvas.drawLine(0, 0, -triangleSize / 2, centroidOffset, linePaint);
        canvas.drawLine(0, 0, triangleSize / 2, centroidOffset, linePaint);
    }

    /**
     * @param canvas 画中间的小三角形
     */
    private void drawInnerTriangle(Canvas canvas)
    {
        // Each inner vertex lies halfway along an axis, giving a triangle of half the outer size
        // around the same centroid.
        trianglePath.moveTo(-triangleSize / 4, centroidOffset / 2);
        trianglePath.lineTo(triangleSize / 4, centroidOffset / 2);
        trianglePath.lineTo(0, -(triangleHeight - centroidOffset) / 2);
        trianglePath.close();
        canvas.drawPath(trianglePath, linePaint);

        // The reset is needed because trianglePath is shared with drawOuterTriangle and would
        // otherwise keep adding contours on each frame.
        trianglePath.reset();
    }

    /**
     * 画最外面的路径
     *
     * @param canvas
     */
    private void drawOuterTriangle(Canvas canvas)
    {
        trianglePath.moveTo(-triangleSize / 2, centroidOffset);
        trianglePath.lineTo(triangleSize / 2, centroidOffset);
        trianglePath.lineTo(0, -(triangleHeight - centroidOffset));
        trianglePath.close();
        canvas.drawPath(trianglePath, linePaint);

        trianglePath.reset();
    }
}
