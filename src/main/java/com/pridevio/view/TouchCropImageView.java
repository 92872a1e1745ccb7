package com.pridevio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pridevio.utils.CommonUtils;

/**
 * 图片裁剪视图：图片居中显示，上面是一个可拖动、可拉伸边角的裁剪框，
 * getCroppedBitmap() 取出框内的原图像素。
 */
public class TouchCropImageView extends View {

	private static final int EDGE_NONE = 0;
	private static final int EDGE_LEFT = 1;
	private static final int EDGE_TOP = 2;
	private static final int EDGE_RIGHT = 4;
	private static final int EDGE_BOTTOM = 8;
	private static final int EDGE_MOVE = 16;

	private Bitmap bitmap;
	private int cropWidth, cropHeight;

	private final Matrix matrix = new Matrix();
	// 图片在视图中的显示范围
	private final RectF imageRect = new RectF();
	// 裁剪框（视图坐标）
	private final RectF cropRect = new RectF();
	private boolean cropReady = false;

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float touchSlop;
	private float minCropSize;
	private int touchEdges = EDGE_NONE;
	private float lastX, lastY;

	public TouchCropImageView(Context context) {
		super(context);
		init();
	}

	public TouchCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TouchCropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchSlop = CommonUtils.dpToPx(24);
		minCropSize = CommonUtils.dpToPx(48);
		shadePaint.setColor(0x99000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(CommonUtils.dpToPx(2));
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setStyle(Paint.Style.STROKE);
		cornerPaint.setStrokeWidth(CommonUtils.dpToPx(4));
	}

	/**
	 * 设置要裁剪的图片和裁剪框的初始大小（像素，超出图片显示范围时取图片显示范围）
	 */
	public void setCropDrawable(BitmapDrawable drawable, int width, int height) {
		bitmap = drawable != null ? drawable.getBitmap() : null;
		cropWidth = width;
		cropHeight = height;
		cropReady = false;
		setupCrop();
		invalidate();
	}

	/**
	 * 取出裁剪框内的图片（原图分辨率）
	 */
	public Bitmap getCroppedBitmap() {
		if (bitmap == null || bitmap.isRecycled() || !cropReady || imageRect.width() <= 0) {
			return null;
		}
		float scale = bitmap.getWidth() / imageRect.width();
		int left = Math.round((cropRect.left - imageRect.left) * scale);
		int top = Math.round((cropRect.top - imageRect.top) * scale);
		int right = Math.round((cropRect.right - imageRect.left) * scale);
		int bottom = Math.round((cropRect.bottom - imageRect.top) * scale);
		left = Math.max(0, Math.min(left, bitmap.getWidth() - 1));
		top = Math.max(0, Math.min(top, bitmap.getHeight() - 1));
		right = Math.max(left + 1, Math.min(right, bitmap.getWidth()));
		bottom = Math.max(top + 1, Math.min(bottom, bitmap.getHeight()));
		try {
			return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		cropReady = false;
		setupCrop();
	}

	// 按视图大小居中缩放图片，并把裁剪框放在图片中间
	private void setupCrop() {
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
		float dx = getPaddingLeft() + (viewWidth - bitmap.getWidth() * scale) / 2;
		float dy = getPaddingTop() + (viewHeight - bitmap.getHeight() * scale) / 2;
		matrix.setScale(scale, scale);
		matrix.postTranslate(dx, dy);
		imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(imageRect);

		float w = cropWidth > 0 ? Math.min(cropWidth, imageRect.width()) : imageRect.width();
		float h = cropHeight > 0 ? Math.min(cropHeight, imageRect.height()) : imageRect.height();
		cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
				imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
		cropReady = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		if (!cropReady) {
			setupCrop();
			if (!cropReady) {
				return;
			}
		}
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);

		// 框外变暗
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
		canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
		canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
		canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);

		canvas.drawRect(cropRect, framePaint);

		// 四个角
		float len = Math.min(touchSlop, Math.min(cropRect.width(), cropRect.height()) / 2);
		drawCorner(canvas, cropRect.left, cropRect.top, len, len);
		drawCorner(canvas, cropRect.right, cropRect.top, -len, len);
		drawCorner(canvas, cropRect.left, cropRect.bottom, len, -len);
		drawCorner(canvas, cropRect.right, cropRect.bottom, -len, -len);
	}

	private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
		canvas.drawLine(x, y, x + dx, y, cornerPaint);
		canvas.drawLine(x, y, x, y + dy, cornerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!cropReady) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchEdges = findEdges(x, y);
			lastX = x;
			lastY = y;
			if (touchEdges != EDGE_NONE && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return touchEdges != EDGE_NONE;
		case MotionEvent.ACTION_MOVE:
			if (touchEdges != EDGE_NONE) {
				moveCrop(x - lastX, y - lastY);
				lastX = x;
				lastY = y;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchEdges = EDGE_NONE;
			return true;
		default:
			return true;
		}
	}

	private int findEdges(float x, float y) {
		int edges = EDGE_NONE;
		boolean inVertical = y > cropRect.top - touchSlop && y < cropRect.bottom + touchSlop;
		boolean inHorizontal = x > cropRect.left - touchSlop && x < cropRect.right + touchSlop;
		if (inVertical && Math.abs(x - cropRect.left) < touchSlop) {
			edges |= EDGE_LEFT;
		} else if (inVertical && Math.abs(x - cropRect.right) < touchSlop) {
			edges |= EDGE_RIGHT;
		}
		if (inHorizontal && Math.abs(y - cropRect.top) < touchSlop) {
			edges |= EDGE_TOP;
		} else if (inHorizontal && Math.abs(y - cropRect.bottom) < touchSlop) {
			edges |= EDGE_BOTTOM;
		}
		if (edges == EDGE_NONE && cropRect.contains(x, y)) {
			edges = EDGE_MOVE;
		}
		return edges;
	}

	private void moveCrop(float dx, float dy) {
		if (touchEdges == EDGE_MOVE) {
			dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
			dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
			cropRect.offset(dx, dy);
			return;
		}
		float minWidth = Math.min(minCropSize, imageRect.width());
		float minHeight = Math.min(minCropSize, imageRect.height());
		if ((touchEdges & EDGE_LEFT) != 0) {
			cropRect.left = Math.max(imageRect.left, Math.min(cropRect.left + dx, cropRect.right - minWidth));
		}
		if ((touchEdges & EDGE_RIGHT) != 0) {
			cropRect.right = Math.min(imageRect.right, Math.max(cropRect.right + dx, cropRect.left + minWidth));
		}
		if ((touchEdges & EDGE_TOP) != 0) {
			cropRect.top = Math.max(imageRect.top, Math.min(cropRect.top + dy, cropRect.bottom - minHeight));
		}
		if ((touchEdges & EDGE_BOTTOM) != 0) {
			cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + minHeight));
		}
	}
}
