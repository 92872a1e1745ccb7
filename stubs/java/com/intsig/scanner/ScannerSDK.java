// Stand-in for the Intsig ScannerSDK (com.intsig.scanner, CamScanner's licensed document-image SDK), which
// no registry serves; it works on Bitmaps with android.graphics and has no licence check.
package com.intsig.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ScannerSDK {

    /** Thrown when the app's licence is refused; the stand-in never refuses. */
    public static class IllegalAppException extends Exception {
    }

    public ScannerSDK(Context context) throws IllegalAppException {
    }

    /**
     * The document's corners in the picture: x0,y0 (top left), x1,y1 (top right), x2,y2 (bottom right),
     * x3,y3 (bottom left). Here always the picture's own corners (no document detection).
     */
    public int[] detectBorder(Bitmap bitmap) {
        int r = bitmap.getWidth();
        int b = bitmap.getHeight();
        return new int[] {0, 0, r, 0, r, b, 0, b};
    }

    /**
     * Cuts the quadrilateral border (corners as in detectBorder) out of the picture and straightens it
     * into a rectangle as wide as its mean top/bottom edge and as high as its mean left/right edge.
     */
    public Bitmap trimImage(Bitmap bitmap, int[] border) {
        float[] src = new float[8];
        for (int i = 0; i < 8; i++) {
            src[i] = border[i];
        }
        int width = Math.round((distance(src, 0, 1) + distance(src, 3, 2)) / 2);
        int height = Math.round((distance(src, 0, 3) + distance(src, 1, 2)) / 2);
        if (width < 1 || height < 1) {
            return null;
        }
        float[] dst = new float[] {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(0xffffffff);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Whitens the paper and darkens the writing by stretching the contrast: colours darker than the black
     * point become black, lighter than the white point white; both move inwards as the level (0..100,
     * 0 = unchanged) grows.
     */
    public Bitmap enhanceImage(Bitmap bitmap, int level) {
        level = Math.max(0, Math.min(100, level));
        float black = level * 0.8f;
        float white = 255 - level * 1.0f;
        float scale = 255 / (white - black);
        float offset = -black * scale;
        ColorMatrix colorMatrix = new ColorMatrix(new float[] {
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    private static float distance(float[] points, int a, int b) {
        float dx = points[2 * a] - points[2 * b];
        float dy = points[2 * a + 1] - points[2 * b + 1];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
