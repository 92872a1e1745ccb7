/*
 * Draws a pie chart as a ring on a white background, with one coloured slice per value and a label
 * line for each slice. Data arrives either as parallel value and label arrays or as a map that is
 * flattened into those same arrays. Both setters then call invalidate so that onDraw redraws the
 * chart. onDraw walks the slices in array order and keeps a running start angle. It uses a
 * PolarPointCalculator to place each slice's dot, leader line and text along the slice's middle
 * angle.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pridevio.common.PolarPointCalculator;
import com.pridevio.utils.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PieView extends View{

	/**
	 * Each value is read as a percentage of the full circle, and values[i] is drawn together with
	 * labels[i] and colors[i].
	 */
	private float[] values = null;
	private String[] labels = null;
	private HashMap<String, Float> valueMap = new HashMap<String, Float>();
	/**
	 * Taken from getHeight and getWidth on the first draw where they are still zero, then reused
	 * on later draws.
	 */
	private int height;
	private int width;
	/**
	 * RGB rows chosen by slice index, so slice i uses row i; eight rows are listed.
	 */
	private final int[][] colors = new int[][] {{235, 211, 40},{177, 206, 6},{22, 145, 107},{100, 156, 214},
												{147, 119, 184},{195, 107, 165},{232, 96, 92},{245, 155, 49}};
	private final int unsetValue = -1;
	private int dotRadius = 0; // 对比点半径
	/**
	 * Extra radial distance beyond the dot ring to the elbow where the horizontal label line
	 * starts.
	 */
	private int labelOffset = 0; // 偏移量
	/**
	 * Length of the horizontal line drawn outward from the elbow; label text is placed at
	 * fractions of this length.
	 */
	private int labelLineLength = 0; // 标注延伸线长度
	
	
	public PieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		dotRadius = CommonUtils.dpToPx(3);
		labelOffset = CommonUtils.dpToPx(13);
		labelLineLength = CommonUtils.dpToPx(63);

	}
	
	
	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);	

		dotRadius = CommonUtils.dpToPx(3);
		labelOffset = CommonUtils.dpToPx(13);
		labelLineLength = CommonUtils.dpToPx(63);

	}
	
	public PieView(Context context) {
		super(context);
		
		dotRadius = CommonUtils.dpToPx(3);
		labelOffset = CommonUtils.dpToPx(13);
		labelLineLength = CommonUtils.dpToPx(63);

	}
	
	/**
	 * 设置饼状图的数据：Float数组形式传入
	 * @param values 数据值
	 * @param labels 标签值
	 */
	public void setValues(float[] values, String[] labels) {
		// The caller's arrays are kept as given, so later changes to them appear on the next
		// redraw.
		this.values = values;
		this.labels = labels;
		invalidate();
	}
	
	/**
	 * 设置饼状图的数据：HashMap数据结构传入
	 * @param valuesMap 数据值的HashMap结构表示方式
	 */
	public void setValuesFromMap(HashMap<String, Float> valuesMap) {
		
		if (valueMap != null) {
			valueMap.clear();
		}
		
		// clone gives the view its own shallow copy of the map, so the caller can change theirs
		// afterwards without affecting the chart.
		valueMap = (HashMap<String, Float>) valuesMap.clone();
		
		Iterator<Map.Entry<String, Float>> iterator = valueMap.entrySet().iterator();
		
		values = new float[(valueMap.size())];
		labels = new String[(valueMap.size())];
		
		int index = 0;
		// Entries come out in HashMap iteration order, so slice order and colours follow that
		// order rather than the order the keys were added.
		while (iterator.hasNext()) {
			Map.Entry<String, Float> entry = (Map.Entry<String, Float>) iterator.next();
			String key = entry.getKey();
			float val = ((Float)entry.getValue()).floatValue();

			values[index] = val;
			labels[index] = key;

			index += 1;
		}
		
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Without data the view falls back to the default View drawing, so even the white
		// background is not painted.
		if ((values == null) ||
				(labels == null)) {
			super.onDraw(canvas);
			return;
		}
		
		canvas.drawColor(Color.WHITE);
		
		if (height == 0) {
			height = getHeight();
		}
		
		if (width == 0) {
			width = getWidth();
		}
		
		// Integer division happens before the float conversion, so a 301-pixel width gives cx 150.
		// The pie radius is a fifth of the height.
		float cx = width / 2;
		float cy = height / 2;
		float r = height / 5;
		
		RectF oval = new RectF((float)cx-r, (float)cy-r, (float)cx+r, (float)cy+r);
		Paint p = new Paint();
		p.setAntiAlias(true); 
		
	    Paint textPaint=new Paint();
	    textPaint.setTextSize(22);
	    textPaint.setColor(Color.WHITE);
	    
	    textPaint.setTextSize(16);
	    
	    PolarPointCalculator xcalc = new PolarPointCalculator();

		float current = 0;
		int index;
		for (index = 0; index < values.length; index++) {

			// 扇区角度保留两位小数
			float f1 = (float)Math.round(values[index]/100*360*100)/100; 
			
			// The sweep is the percentage scaled to 360 degrees and rounded to two decimals. For
			// example, 12.345 gives 44.442, times 100 rounds to 4444, which yields 44.44 degrees.
			float sweepAngle = f1;
			
			p.setARGB(255, colors[index][0], colors[index][1], colors[index][2]);
			
			canvas.drawArc(oval, (float) current, (float) sweepAngle, true, p);
			Log.d("demouser", "---------Float.toString(arrPer[i]):" + Float.toString(values[index]) + " xcalc.getPosX():" + xcalc.getPosX()+ " xcalc.getPosY():" + xcalc.getPosY());
			
			// 画个空心圆
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setARGB(255, colors[index][0], colors[index][1], colors[index][2]);
			// The dot sits just outside the slice edge, at radius r plus dotRadius on the middle
			// angle current + sweepAngle / 2.
			xcalc.calcArcEndPoint(cx, cy, r + dotRadius, current + sweepAngle / 2);
			canvas.drawCircle(xcalc.getPosX(), xcalc.getPosY(), dotRadius, textPaint);

			// 画线
			xcalc.calcArcEndPoint(cx, cy, r + 2 * dotRadius, current + sweepAngle / 2);
			
			float px = xcalc.getPosX();
			float py = xcalc.getPosY();

			// Small slices push the elbow further out so their labels crowd less. Values under 3
			// add 25 pixels, values above 3 and under 8 add 10, and other values use only
			// labelOffset.
			if(values[index] < 3) {
				xcalc.calcArcEndPoint(cx, cy, r + dotRadius + labelOffset + 25, current + sweepAngle / 2);				
			} else if(values[index] > 3 && values[index] < 8) {
				xcalc.calcArcEndPoint(cx, cy, r + dotRadius + labelOffset + 10, current + sweepAngle / 2);				
			} else {
				xcalc.calcArcEndPoint(cx, cy, r + dotRadius + labelOffset, current + sweepAngle / 2);				
			}
			
			canvas.drawLine(px, py, xcalc.getPosX(), xcalc.getPosY(), textPaint);
			
			float tempX = xcalc.getPosX();
			float tempY = xcalc.getPosY();
			
			double arcAngle = Math.PI * (current + sweepAngle / 2) / 180;
            Log.d("demouser", "-------------arcAngle:" + (float)arcAngle);
			Log.d("demouser", "-------------arrPer[i]:" + values[index]);
			
			String pStr = Float.toString(values[index]) + "%";
			
			// Elbows on the right half of the circle get a line and text running right. Left-half
			// elbows run left, with the text pulled back by four fifths and three quarters of the
			// line length.
			if(xcalc.getPosX() >= cx) {
				// 换行画文字
				canvas.drawLine(xcalc.getPosX(), xcalc.getPosY(), xcalc.getPosX() + labelLineLength, xcalc.getPosY(), textPaint);
				
			    textPaint.setTextSize(CommonUtils.dpToPx(12)); 
				// The label is drawn 15 pixels above the line, and the percentage text 35 pixels
				// below it.
				canvas.drawText(labels[index], xcalc.getPosX() + labelLineLength/6, xcalc.getPosY() - 15 , textPaint);
				canvas.drawText(pStr, xcalc.getPosX() + labelLineLength/6, xcalc.getPosY() + 35, textPaint);
				
			} else {
				// 换行画文字
				canvas.drawLine(xcalc.getPosX(), xcalc.getPosY(), xcalc.getPosX() - labelLineLength, xcalc.getPosY(), textPaint);
				
			    textPaint.setTextSize(CommonUtils.dpToPx(12)); 
				canvas.drawText(labels[index], xcalc.getPosX() - labelLineLength*4/5, xcalc.getPosY() - 15, textPaint);
				canvas.drawText(pStr, xcalc.getPosX() - labelLineLength*3/4, xcalc.getPosY() + 35, textPaint);
				
			}

			// Advancing the start angle by the rounded sweep lays the slices end to end, clockwise
			// from the three o'clock direction.
			current += sweepAngle;
		}
		// 在中心画个白色圆
		p.setColor(Color.WHITE);
		// A white disc of half the pie radius drawn over the centre turns the pie into a ring.
		canvas.drawCircle((float)cx, (float)cy, r/2, p);
	}	
}
