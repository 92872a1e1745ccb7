/*
 * Loads bitmaps from a file path or a content URI and builds a blurred copy of a bitmap. blur runs
 * boxBlur twice: the first pass averages along rows and writes its output transposed, so the
 * second pass, given swapped width and height, averages along the original columns and transposes
 * the pixels back.
 */
package com.pridevio.promosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;

public class ImageUtils {

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static Bitmap loadBitmap(String filename) {
        Bitmap sourceImageBig = BitmapFactory.decodeFile(filename);
        return sourceImageBig;
    }

    public static ImageSize getImageSize(String filename) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // Only the bounds are decoded, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        return new ImageSize(options.outWidth, options.outHeight);
    }

    public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        // Stays null if the URI can't be opened or memory runs out; both errors are only printed.
        Bitmap sourceImageBig = null;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true; // 允许可清除
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            sourceImageBig = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return sourceImageBig;
    }

    /**
     * 对指定的bitmap进行模糊处理（横向、纵向各做一次盒式模糊）
     *
     * @param bitmap 原图
     * @return 模糊后的新图
     */
    public static Bitmap blur(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] gau = new int[w * h];
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Runs once: a horizontal pass into gau, then a vertical pass back into pix, each with a
        // 17-pixel window (radius 8).
        for (int i = 0; i < 1; i++) {
            boxBlur(pix, gau, w, h, 8);
            boxBlur(gau, pix, h, w, 8);
        }
        result.setPixels(pix, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 按行做盒式模糊，结果按转置顺序写入out
     *
     * @param radius
     *            模糊半径，越大越模糊，雾化程度越大
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius) {
        int widthMinus1 = width - 1;
        int tableSize = 2 * radius + 1;
        // Maps a channel sum to its window average, and no sum exceeds 255 * tableSize. With
        // radius 8, tableSize is 17 and an all-255 window sums to 4335, which maps to 255.
        int divide[] = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++)
            divide[i] = i / tableSize;

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;

            // Seeds the window for x = 0 with clamped indices, so the first pixel counts radius +
            // 1 times instead of reading outside the row.
            for (int i = -radius; i <= radius; i++) {
                int rgb = in[inIndex + clamp(i, 0, width - 1)];
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }

            for (int x = 0; x < width; x++) {
                out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];

                // Slides the window by adding the pixel at x + radius + 1 and dropping the one at
                // x - radius, both clamped to the row in the same way the seed was.
                int i1 = x + radius + 1;
                if (i1 > widthMinus1)
                    i1 = widthMinus1;
                int i2 = x - radius;
                if (i2 < 0)
                    i2 = 0;
                int rgb1 = in[inIndex + i1];
                int rgb2 = in[inIndex + i2];

                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                tr += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
                tg += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                // Writes to x * height + y, so each input row becomes an output column.
                outIndex += height;
            }
            inIndex += width;
        }
    }

    private static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }
}
