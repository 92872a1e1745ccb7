/*
 * An ImageView subclass whose constructor loads the play-icon drawable resource into a local
 * variable and creates a Matrix. onDraw only defers to ImageView, so it draws exactly as a plain
 * ImageView does.
 */
package com.pridevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pridevio.cuotiben.R;

public class PlayVideoImageView extends ImageView{

	private Matrix matrix;
	private Context context;
	private Paint paint;
	
	public PlayVideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.context = context;		
		Drawable d = this.context.getResources().getDrawable(R.drawable.ic_video_play_cuotibao);
		
		matrix = new Matrix();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
	}
}
