package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public class GraphicsHelper {

    /**
     * Box-blurs the source centre-cropped to width x height, and returns it with top transparent
     * rows above it and bottom ones below it.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius, int width, int height, int top, int bottom) {
        final float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        final int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
        final int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
        final Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        final Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);

        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = boxBlur(pixels, width, height, radius, 1, width);
        pixels = boxBlur(pixels, height, width, radius, width, 1);

        final Bitmap result = Bitmap.createBitmap(width, top + height + bottom, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, top, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours within radius along one axis: a line runs over
     * length pixels step apart, and lines start lineStep apart.
     */
    private static int[] boxBlur(int[] in, int length, int lines, int radius, int step, int lineStep) {
        final int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            final int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    final int c = in[start + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
