package face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Stand-in for the face model (no face detector or model weights can be had here). It computes
 * from its input, with no trained model behind it:
 * detect: the box of the pixels that differ clearly from the picture's border colour;
 * feature: the sums over an 8x8 grid of blocks of the normalized face crop, less their mean;
 * actionMade: the liveness action counts as made when the face crop has clearly changed since
 * the previous frame, so a still picture never passes.
 */
public class FaceModel {
    private static final int GRID = 8;
    private static final int CLEAR_DIFFERENCE = 96;
    private static final float CLEAR_CHANGE = 0.1f;

    /**
     * @return the face's box, or null when no pixel differs clearly from the border colour
     */
    public static FaceBox detect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int border = pixels[0];
        Rect box = null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int difference = Math.abs(Color.red(c) - Color.red(border))
                        + Math.abs(Color.green(c) - Color.green(border))
                        + Math.abs(Color.blue(c) - Color.blue(border));
                if (difference < CLEAR_DIFFERENCE) continue;
                if (box == null) box = new Rect(x, y, x + 1, y + 1);
                else box.union(x, y, x + 1, y + 1);
            }
        }
        return box == null ? null : new FaceBox(box);
    }

    /**
     * @param face a normalized face crop, [size][size][rgb]
     */
    public static float[] feature(float[][][] face) {
        int size = face.length;
        float[] feature = new float[GRID * GRID * 3];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int block = (y * GRID / size * GRID + x * GRID / size) * 3;
                for (int c = 0; c < 3; c++) feature[block + c] += face[y][x][c];
            }
        }
        float mean = 0;
        for (float v : feature) mean += v / feature.length;
        for (int i = 0; i < feature.length; i++) feature[i] -= mean;
        return feature;
    }

    /**
     * @param action one of VerifyStatus.ALIVE_DETECT_TYPE_ENUM's actions; any clear change counts
     */
    public static boolean actionMade(int action, float[][][] previous, float[][][] face) {
        float change = 0;
        int count = 0;
        for (int y = 0; y < face.length; y++) {
            for (int x = 0; x < face[y].length; x++) {
                for (int c = 0; c < 3; c++) change += Math.abs(face[y][x][c] - previous[y][x][c]);
                count += 3;
            }
        }
        return change / count > CLEAR_CHANGE;
    }
}
