/*
 * Draws a nine-axis radar chart around the view's centre: two concentric nonagons, spokes with
 * subject labels at the outer vertices, and a filled polygon for the data. Outer vertex offsets
 * are computed once at construction from radius. setValues turns scores into vertex offsets on the
 * same angles and then invalidates the view. onDraw translates the canvas to the centre recorded
 * by onSizeChanged, so every stored point is an offset from that centre.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

// 雷达图
public class RadarView extends View{

	private int viewWidth;
	private int viewHeight;
	/**
	 * Pixel sizes are converted from dp through the display metrics when the view is constructed.
	 */
	private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
			10,getResources().getDisplayMetrics());
	//统计图半径
	private int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
			45,this.getResources().getDisplayMetrics());
	
	//默认暂定外层绘制9个对象，包括值和标签
	private static final int SUBJECT_COUNT = 9; 
	//每个角度的偏移量
	private int angleStep; 
	//标签，与外层对应
	private String[] subjectNames = {"语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史", "地理"}; 
	
	//外层路径，数据区域路径
	private Path outerPath, dataPath; 
	
	//是否有数据（数据源）
	private boolean dataReady = false; 
	//画笔：坐标轴画笔，背景绘制画笔，文本绘制画笔，点绘制画笔
	private Paint axisPaint, fillPaint, textPaint, dotPaint;
	/**
	 * Outer vertex offsets from the centre, filled once by computeAxisPoints.
	 */
	private float outerX[] = new float[SUBJECT_COUNT]; 
	private float outerY[] = new float[SUBJECT_COUNT]; 
	/**
	 * Data vertex offsets written by setValues; they stay zero until it is called.
	 */
	int valueX[] = new int[SUBJECT_COUNT];
	int valueY[] = new int[SUBJECT_COUNT];
	private float scale; //缩放比例
	
	public RadarView(Context context) {
		this(context, null);
	}
	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	private void initPaints() {
		//根据圆盘半径和最大可显示范围计算缩放比例
		//半径=缩放基准值（目前是100）*缩放比例，因此，缩放比例=半径/缩放基准值 
		scale=1.0f*radius / 100;
		// Nine steps of 40 degrees cover exactly 360, which matches SUBJECT_COUNT.
		angleStep = 40; //多边形每个角度的偏移量
		outerPath = new Path(); //外层多边形路径
		dataPath  = new Path(); //数据源路径
		//初始画笔
		axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setStrokeWidth(2);
		axisPaint.setColor(Color.WHITE);
		axisPaint.setStyle(Paint.Style.STROKE);
		//背景绘制
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setARGB(230, 88, 201, 253);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setStrokeWidth(1);
		//文本绘制
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStrokeWidth(2);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		textPaint.setStyle(Paint.Style.FILL);
		//点绘制
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// This must run after radius and angleStep are set, since the vertex table is built from
		// both.
		computeAxisPoints();
	}
	/**
	 * 计算各个角的x,y的值
	 */
	private void computeAxisPoints() {
		// Starting at -90 degrees puts the first axis straight up, because screen y grows
		// downward; later axes follow clockwise. Vertex i lies at -90 + 40*i degrees.
		int rotation = -90;
		for (int i = 0; i < SUBJECT_COUNT; i++) {
			double arc = (1.0 * rotation / 180) * Math.PI;
			//根据三角函数，各个边的点为：（半径*cos(角度),半径*sin(角度)）
			//半径由这里固定radius
			int outX = (int) (radius * Math.cos(arc));
			// Truncating to int makes the top vertex exactly x 0 and y -radius, which drawLabels
			// compares against.
			int outY = (int) (radius * Math.sin(arc));
			outerX[i] = outX;
			outerY[i] = outY;
			rotation += angleStep;
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("info", "----------onSizeChanged ");
		viewWidth = w;
		viewHeight = h;
		Log.d("info", "----------onSizeChanged mWidth = " + viewWidth);
		Log.d("info", "----------onSizeChanged mHeight = " + viewHeight);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The canvas origin moves to the centre so the stored offsets can be drawn directly.
		// viewWidth and viewHeight stay zero until onSizeChanged has run.
		canvas.translate(viewWidth / 2, viewHeight / 2);
		//中心点
		canvas.drawPoint(0, 0, axisPaint);
		//绘制外层多边形
		outerPath.moveTo(outerX[0], outerY[0]);
		for (int i = 1; i < SUBJECT_COUNT; i++) {
			outerPath.lineTo(outerX[i], outerY[i]);
		}
		outerPath.close();
		canvas.drawPath(outerPath, axisPaint);
		//绘制内层多边形
		//每个绘制的坐标比外层的是一半，所以除2
		outerPath.moveTo(outerX[0] / 2, outerY[0] / 2);
		for (int i = 1; i < SUBJECT_COUNT; i++) {
			outerPath.lineTo(outerX[i] / 2, outerY[i] / 2);
		}
		outerPath.close();
		canvas.drawPath(outerPath, axisPaint);
		outerPath.reset();
		//外部圆上的标签及，起始点到外边的连线
		drawLabels(canvas);
		//绘制数据区域
		drawDataArea(canvas);
	}
	private void drawLabels(Canvas canvas) {
		// The width of the first subject name is used as the spacing unit for every label.
		int fontWidth = (int) textPaint.measureText(subjectNames[0]);
		for (int i = 0; i < SUBJECT_COUNT; i++) {
			float x = outerX[i];
			float y = outerY[i];
			canvas.drawLine(0, 0, x, y, axisPaint);
			
			//正上方
			if (x == outerX[0] && y == (-radius)) {
				canvas.drawText(subjectNames[i], outerX[i] - (fontWidth / 2),
						outerY[i] - (fontWidth / 3), textPaint);
			} 
			else if(x > outerX[0] && y < 0){		//第一象限
				canvas.drawText(subjectNames[i], outerX[i] + (fontWidth / 3),
						outerY[i] , textPaint);
			} else if(x > outerX[0] && y > 0){		//第二象限
				canvas.drawText(subjectNames[i], outerX[i] + (fontWidth / 6),
						outerY[i] + fontWidth / 2, textPaint);
			} else if(x < outerX[0] && y > 0){		//第三象限
				canvas.drawText(subjectNames[i], outerX[i] - fontWidth ,
						outerY[i] + fontWidth / 2, textPaint);
			} 
			else if(x == outerX[0] && y > 0) { //正下方
				canvas.drawText(subjectNames[i], outerX[i] - (fontWidth / 2) ,
						outerY[i] + fontWidth * 2/ 3, textPaint);
			} 
			else {
				canvas.drawText(subjectNames[i], outerX[i] - fontWidth * 4/ 3 ,
						outerY[i], textPaint);
			}
		}
	}
	public void setValues(int[] values) {
		int rotation = -90;
		for (int i = 0; i < SUBJECT_COUNT; i++) {
			// Scores are scaled and then truncated, so 80 with scale 0.9 gives 72 pixels. values
			// needs at least nine entries.
			int value = (int) (values[i] * scale);
			double arc = (1.0 * rotation / 180) * Math.PI;
			int outX = (int) (value * Math.cos(arc));
			int outY = (int) (value * Math.sin(arc));
			valueX[i] = outX;
			valueY[i] = outY;
			rotation += angleStep;
		}
		invalidate();
	}
	/**
	 * 绘制数据区域
	 */
	public void drawDataArea(Canvas canvas) {
		
		//绘制数据区域
		fillPaint.setARGB(230, 88, 201, 253);
		//清除上一次的数据路径
		dataPath.reset();
		//定位起点
		dataPath.moveTo(valueX[0], valueY[0]);
		for (int i = 1; i < SUBJECT_COUNT; i++) {
			dataPath.lineTo(valueX[i], valueY[i]);
		}
		//封闭区域
		dataPath.close();
		canvas.drawPath(dataPath, fillPaint);
		
		//绘制水平轴到各个点
		fillPaint.setARGB(255, 88, 201, 253);
		for (int i = 0; i < SUBJECT_COUNT; i++) {
			// A point whose y offset is zero gets no spoke and no dot; this includes every point
			// before setValues is called.
			if (valueY[i] != 0) {
				canvas.drawLine(0, 0, valueX[i], valueY[i], fillPaint);
			}
		}
		
		//绘制终点
		for (int i = 0; i < SUBJECT_COUNT; i++) {
			if (valueY[i] != 0) {
				// Each end point is a 5-pixel blue ring with a 4-pixel white disc drawn over it.
				dotPaint.setStyle(Paint.Style.STROKE);
				dotPaint.setARGB(230, 88, 201, 253);
				dotPaint.setStrokeWidth(2);
				canvas.drawCircle(valueX[i], valueY[i], 5, dotPaint);
				dotPaint.setStyle(Paint.Style.FILL);
				dotPaint.setARGB(255, 255, 255, 255);
				canvas.drawCircle(valueX[i], valueY[i], 4, dotPaint);
			}
		}
	}
	
}
