package com.pridevio.promosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.intsig.scanner.ScannerSDK;
import com.pridevio.common.Event;
import com.pridevio.log.Logger;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.FileUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 错题图片的编辑视图（{@link ProMosaic} 的 iv_content）：Mode.NORMAL 拖动四角裁剪，Mode.PATH 涂抹马赛克，
 * Mode.GRID 整格打码；最终结果写到 Event.IMAGE_DIR 下的 "文件名_mosaic.jpg"。
 */
public class MosaicView extends View {

    public enum Mode {
        NORMAL, PATH, GRID
    }

    public enum Effect {
        GRID, BLUR, COLOR
    }

    private static final int MAX_PIXELS = 4000000;

    /** 一笔涂抹：PATH 模式为线，GRID 模式为格子（填充） */
    private static class Stroke {
        final Path path = new Path();
        final Set<Long> cells = new HashSet<Long>();
        final boolean fill;
        final float width;
        final Effect effect;
        final int color;
        float lastX;
        float lastY;

        Stroke(boolean fill, float width, Effect effect, int color) {
            this.fill = fill;
            this.width = width;
            this.effect = effect;
            this.color = color;
        }
    }

    private Controller controller;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String fileName;
    private String action;

    private Mode mode = Mode.NORMAL;
    private Effect effect = Effect.GRID;
    private int mosaicColor = 0xff4d4d4d;
    private int mosaicSize = 9;
    private int level = 0;
    private boolean processing = false;

    private Bitmap source; // 当前编辑的图片（未增强）
    private Bitmap display; // 增强后显示的图片
    private Bitmap effectBase; // effectBitmaps 由哪张图生成
    private final Map<Effect, Bitmap> effectBitmaps = new EnumMap<Effect, Bitmap>(Effect.class);
    private float[] border; // 裁剪框四角（图片坐标）：左上、右上、右下、左下
    private int cellSize = 8;

    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private final List<Stroke> undone = new ArrayList<Stroke>();
    private Stroke current;
    private int dragCorner = -1;

    private final Matrix drawMatrix = new Matrix();
    private final Matrix touchMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MosaicView(Context context) {
        super(context);
        init();
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MosaicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(CommonUtils.dpToPx(2));
        framePaint.setColor(0xffffffff);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setColor(0xff2bb8aa);
    }

    /** ProMosaic passes itself, the context this view already has */
    public void setContext(Context context) {
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    /** the licensed scanner's border detection and enhancement; its stand-in always refuses, so it is null here */
    public void setScanner(ScannerSDK scanner) {
    }

    public void setMosaicSize(int size) {
        this.mosaicSize = size;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        dragCorner = -1;
        current = null;
        invalidate();
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
    }

    public void setMosaicColor(int color) {
        this.mosaicColor = color;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void startProcess() {
        processing = true;
    }

    public void stopProcess() {
        processing = false;
    }

    public void refresh() {
        postInvalidate();
    }

    /**
     * 读入要编辑的图片（主线程），裁剪框回到整张图，涂抹清空；resetLevel 为 true 时增强级别回到 0
     */
    public void loadImage(String action, String path, boolean resetLevel) {
        this.action = action;
        Bitmap bitmap = decodeFile(path);
        if (bitmap == null) {
            Logger.e("MosaicView load image failed: " + path);
            if (controller != null) {
                controller.setVisible(false);
            }
            return;
        }
        setImage(bitmap, resetLevel);
    }

    /**
     * 在后台线程重新读入 saveImage 保存的图片，保持增强级别，完成后通知 controller.setActive(false)
     */
    public void reloadImage(String action, String path) {
        this.action = action;
        final Bitmap bitmap = decodeFile(path);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    Logger.e("MosaicView reload image failed");
                    if (controller != null) {
                        controller.setVisible(false);
                    }
                    return;
                }
                setImage(bitmap, false);
                if (controller != null) {
                    controller.setActive(false);
                }
            }
        });
    }

    private void setImage(Bitmap bitmap, boolean resetLevel) {
        synchronized (this) {
            source = bitmap;
            if (resetLevel) {
                level = 0;
            }
            strokes.clear();
            undone.clear();
            current = null;
            dragCorner = -1;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] detected = new int[] {0, 0, w, 0, w, h, 0, h};
            border = new float[8];
            for (int i = 0; i < 8; i++) {
                border[i] = detected[i];
            }
            cellSize = Math.max(4, Math.min(w, h) / 50);
            updateDisplay();
        }
        invalidate();
    }

    /**
     * 增强级别（0 为原图，越大纸面越白、字迹越黑）
     */
    public void setLevel(int level) {
        synchronized (this) {
            this.level = level;
            updateDisplay();
        }
        postInvalidate();
    }

    private void updateDisplay() {
        if (source == null) {
            display = null;
        } else {
            display = source; // 增强需要扫描全能王的授权
        }
    }

    public void clearMosaic() {
        synchronized (this) {
            strokes.clear();
            undone.clear();
            current = null;
        }
        invalidate();
    }

    public void undo(MosaicView view) {
        synchronized (this) {
            if (!strokes.isEmpty()) {
                undone.add(strokes.remove(strokes.size() - 1));
            }
            current = null;
        }
        view.invalidate();
    }

    public void redo(MosaicView view) {
        synchronized (this) {
            if (!undone.isEmpty()) {
                strokes.add(undone.remove(undone.size() - 1));
            }
        }
        view.invalidate();
    }

    /**
     * 保存图片。isResult 为 false：把裁剪和涂抹合进未增强的图片写到 path；
     * 为 true：把最终结果写到 path 和结果文件（文件名_mosaic.jpg）
     */
    public boolean saveImage(String path, boolean isResult) {
        Bitmap result;
        synchronized (this) {
            if (source == null) {
                return false;
            }
            result = render(isResult ? display : source);
        }
        if (result == null || !FileUtils.saveBitmap(path, result)) {
            return false;
        }
        return !isResult || FileUtils.saveBitmap(getResultPath(), result);
    }

    /**
     * 把最终结果写到结果文件（文件名_mosaic.jpg），完成后 controller.setVisible(成功与否)
     */
    public void saveMosaic() {
        saveResult();
    }

    public void saveResult() {
        boolean success = false;
        Bitmap result = null;
        synchronized (this) {
            if (display != null) {
                result = render(display);
            }
        }
        if (result != null) {
            success = FileUtils.saveBitmap(getResultPath(), result);
        }
        if (controller != null) {
            controller.setVisible(success);
        }
    }

    private String getResultPath() {
        String name = fileName != null ? fileName : "temp_croped.jpg";
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return Event.IMAGE_DIR + name + "_mosaic.jpg";
    }

    /** 涂抹画到 base 的副本上，再按裁剪框裁剪 */
    private Bitmap render(Bitmap base) {
        Bitmap result = base;
        if (!strokes.isEmpty()) {
            result = base.copy(Bitmap.Config.ARGB_8888, true);
            if (result == null) {
                return null;
            }
            drawStrokes(new Canvas(result), base);
        }
        if (isCropped(base)) {
            int[] corners = new int[8];
            for (int i = 0; i < 8; i++) {
                corners[i] = Math.round(border[i]);
            }
            int left = Math.min(Math.min(corners[0], corners[2]), Math.min(corners[4], corners[6]));
            int top = Math.min(Math.min(corners[1], corners[3]), Math.min(corners[5], corners[7]));
            int right = Math.max(Math.max(corners[0], corners[2]), Math.max(corners[4], corners[6]));
            int bottom = Math.max(Math.max(corners[1], corners[3]), Math.max(corners[5], corners[7]));
            if (right - left < 1 || bottom - top < 1) {
                return null;
            }
            result = Bitmap.createBitmap(result, left, top, right - left, bottom - top);
        }
        return result;
    }

    private boolean isCropped(Bitmap base) {
        int w = base.getWidth();
        int h = base.getHeight();
        float[] full = new float[] {0, 0, w, 0, w, h, 0, h};
        for (int i = 0; i < 8; i++) {
            if (Math.abs(border[i] - full[i]) >= 1) {
                return true;
            }
        }
        return false;
    }

    private Bitmap decodeFile(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > MAX_PIXELS) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.error("MosaicView decode image out of memory: " + path, e);
            return null;
        }
    }

    /** 画所有涂抹；马赛克效果取自 base */
    private void drawStrokes(Canvas canvas, Bitmap base) {
        for (Stroke stroke : strokes) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (stroke.fill) {
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke.width);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
            }
            if (stroke.effect == Effect.COLOR) {
                paint.setColor(stroke.color);
            } else {
                paint.setShader(new BitmapShader(getEffectBitmap(stroke.effect, base),
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            canvas.drawPath(stroke.path, paint);
        }
    }

    private Bitmap getEffectBitmap(Effect effect, Bitmap base) {
        if (effectBase != base) {
            effectBitmaps.clear();
            effectBase = base;
        }
        Bitmap bitmap = effectBitmaps.get(effect);
        if (bitmap == null) {
            if (effect == Effect.BLUR) {
                bitmap = ImageUtils.blur(base);
            } else {
                // 像素化：缩小到每格一个像素，再不插值地放大回每格 cellSize
                int columns = Math.max(1, base.getWidth() / cellSize);
                int rows = Math.max(1, base.getHeight() / cellSize);
                Bitmap small = Bitmap.createScaledBitmap(base, columns, rows, true);
                bitmap = Bitmap.createScaledBitmap(small, columns * cellSize, rows * cellSize, false);
            }
            effectBitmaps.put(effect, bitmap);
        }
        return bitmap;
    }

    private boolean updateMatrix(Bitmap bitmap) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return false;
        }
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(left + (width - bitmap.getWidth() * scale) / 2,
                top + (height - bitmap.getHeight() * scale) / 2);
        drawMatrix.invert(touchMatrix);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
            if (display == null || !updateMatrix(display)) {
                return;
            }
            canvas.save();
            canvas.concat(drawMatrix);
            canvas.drawBitmap(display, 0, 0, bitmapPaint);
            drawStrokes(canvas, display);
            canvas.restore();

            if (mode == Mode.NORMAL) {
                float[] points = border.clone();
                drawMatrix.mapPoints(points);
                Path frame = new Path();
                frame.moveTo(points[0], points[1]);
                for (int i = 1; i < 4; i++) {
                    frame.lineTo(points[2 * i], points[2 * i + 1]);
                }
                frame.close();
                canvas.drawPath(frame, framePaint);
                float radius = CommonUtils.dpToPx(8);
                for (int i = 0; i < 4; i++) {
                    canvas.drawCircle(points[2 * i], points[2 * i + 1], radius, cornerPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (processing || mode == null) {
            return super.onTouchEvent(event);
        }
        synchronized (this) {
            if (display == null || !updateMatrix(display)) {
                return super.onTouchEvent(event);
            }
            float[] point = new float[] {event.getX(), event.getY()};
            touchMatrix.mapPoints(point);
            float x = Math.max(0, Math.min(display.getWidth(), point[0]));
            float y = Math.max(0, Math.min(display.getHeight(), point[1]));
            float scale = drawMatrix.mapRadius(1f);

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (mode == Mode.NORMAL) {
                        dragCorner = findCorner(event.getX(), event.getY(), CommonUtils.dpToPx(32));
                    } else {
                        float width = CommonUtils.dpToPx(mosaicSize) / scale;
                        current = new Stroke(mode == Mode.GRID, width, effect, mosaicColor);
                        strokes.add(current);
                        undone.clear();
                        if (mode == Mode.GRID) {
                            current.lastX = x;
                            current.lastY = y;
                            addCells(current, x, y);
                        } else {
                            current.path.moveTo(x, y);
                            current.path.lineTo(x + 0.1f, y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == Mode.NORMAL) {
                        if (dragCorner >= 0) {
                            border[2 * dragCorner] = x;
                            border[2 * dragCorner + 1] = y;
                        }
                    } else if (current != null) {
                        if (current.fill) {
                            // 沿手指移动的线段每半格取一点，不漏格
                            float dx = x - current.lastX;
                            float dy = y - current.lastY;
                            int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy) * 2 / cellSize);
                            for (int i = 1; i <= steps; i++) {
                                addCells(current, current.lastX + dx * i / steps, current.lastY + dy * i / steps);
                            }
                            current.lastX = x;
                            current.lastY = y;
                        } else {
                            current.path.lineTo(x, y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragCorner = -1;
                    current = null;
                    break;
                default:
                    break;
            }
        }
        invalidate();
        return true;
    }

    private int findCorner(float viewX, float viewY, float slop) {
        float[] points = border.clone();
        drawMatrix.mapPoints(points);
        int found = -1;
        float best = slop * slop;
        for (int i = 0; i < 4; i++) {
            float dx = points[2 * i] - viewX;
            float dy = points[2 * i + 1] - viewY;
            if (dx * dx + dy * dy <= best) {
                best = dx * dx + dy * dy;
                found = i;
            }
        }
        return found;
    }

    /** GRID 模式：把笔刷范围内的格子整格加入 */
    private void addCells(Stroke stroke, float x, float y) {
        float half = stroke.width / 2;
        int first = (int) ((x - half) / cellSize);
        int last = (int) ((x + half) / cellSize);
        int firstRow = (int) ((y - half) / cellSize);
        int lastRow = (int) ((y + half) / cellSize);
        for (int column = Math.max(0, first); column <= last; column++) {
            for (int row = Math.max(0, firstRow); row <= lastRow; row++) {
                if (stroke.cells.add(((long) column << 32) | row)) {
                    stroke.path.addRect(column * cellSize, row * cellSize,
                            (column + 1) * cellSize, (row + 1) * cellSize, Path.Direction.CW);
                }
            }
        }
    }
}
