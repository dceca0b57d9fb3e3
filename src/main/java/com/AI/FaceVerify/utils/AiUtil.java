/*
 * Static helpers that turn images and asset files into the data a face model works on. They decode
 * a content Uri into an RGB_565 bitmap, memory-map an asset file read-only, and crop or scale
 * bitmaps. They also turn pixels into height×width×3 float arrays centred on zero, reorder the
 * first dimensions of nested float arrays, and L2-normalize embedding rows in place.
 * cropAndNormalize chains a scaled crop of the box area into toNormalizedArray, so its output is a
 * size×size×3 array ready for the model. No state is kept between calls.
 */
package com.AI.FaceVerify.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import face.FaceBox;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class AiUtil {

    /**
     * Encodes the UTF-8 bytes of text as Base64 with NO_WRAP, so the result has no line breaks. If
     * the charset were unsupported, the initial empty result is returned instead. A null text
     * throws a NullPointerException from getBytes.
     */
    public static String encodeBase64(String text) {
        String encodeBase64 = "";
        try {
            byte[] encode = text.getBytes("UTF-8");
            encodeBase64 = Base64.encodeToString(encode, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeBase64;
    }

    /**
     * uri格式图片压缩
     *
     * @param uri uri图片
     * @return 压缩图片
     */
    public static Bitmap compressPath(Context ctx, Uri uri) {
        Bitmap bitmap = null;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A full decode with no sampling keeps the original pixel dimensions. The only size
        // reduction comes from RGB_565, which uses 2 bytes per pixel against 4 for ARGB_8888 and
        // drops alpha.
        newOpts.inJustDecodeBounds = false;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        ContentResolver cr = ctx.getContentResolver();
        // try-with-resources closes the stream. Any failure, such as an unreadable Uri, is only
        // logged, and null is returned.
        try (InputStream tInputStream = cr.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(tInputStream, null, newOpts);
        } catch (Exception e) {
            Log.e("compress", "异常2：" + e.toString());
        }
        return bitmap;
    }

    /**
     * 加载assets中的文件
     */
    public static MappedByteBuffer mapAssetFile(AssetManager manager, String filename) {
        // The descriptor points into the packaged APK, so the mapping starts at getStartOffset and
        // covers only the declared length, not the whole file. A MappedByteBuffer stays valid
        // after its channel is closed, so closing the descriptor and stream here does not
        // invalidate the returned buffer.
        try (AssetFileDescriptor fileDescriptor = manager.openFd(filename);
             FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor())) {
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
        } catch (Throwable e) {
            // Any failure, such as an IOException from openFd, is rethrown unchanged without a
            // throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * The layout is [y][x][channel] with channels in R, G, B order, and alpha is discarded.
     */
    public static float[][][] toNormalizedArray(Bitmap bitmap) {
        float[][][] array = new float[bitmap.getHeight()][bitmap.getWidth()][3];
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int y = 0; y < bitmap.getHeight(); ++y) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                // Pixels come row-major from getPixels with stride equal to the width, so row y
                // starts at index y*width.
                int color = pixels[y * bitmap.getWidth() + x];
                // Normalize to about [-1, 1].
                float r = (((color >> 16) & 0xFF) - 127.5f) / 128f;
                // Every channel uses the same formula. Value 0 gives (0-127.5)/128 ≈ -0.996 and
                // 255 gives ≈ 0.996, so the results never reach ±1.
                float g = (((color >> 8) & 0xFF) - 127.5f) / 128f;
                float b = ((color & 0xFF) - 127.5f) / 128f;

                array[y][x] = new float[]{r, g, b};
            }
        }
        return array;
    }

    public static Bitmap scaleBitmap(Bitmap frBitmap, float scale) {
        int width = frBitmap.getWidth();
        int height = frBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Filtering is on (true), and the output size is the source size times scale. For example,
        // 640×480 at 0.5 gives 320×240.
        return Bitmap.createBitmap(frBitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 高维[a,b,c]<-->[b,a,c]
     *
     * @param floatX float
     * @return float
     */
    public static float[][][] transposeFirstTwo(float[][][] floatX) {
        int rows = floatX.length;
        int cols = floatX[0].length;
        // The result swaps the first two dimensions, so a 2×3×c input becomes 3×2×c. The loop
        // replaces the freshly allocated inner arrays with references to the input's own channel
        // arrays, so the two arrays share them and a write through either is seen in both. The
        // input must be non-empty and rectangular.
        float[][][] newArr = new float[cols][rows][floatX[0][0].length];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                newArr[j][i] = floatX[i][j];
            }
        }
        return newArr;
    }

    /**
     * 高维[a,b,c,e]<-->[a,c,b,e]
     *
     * @param floatX float
     * @return float
     */
    public static float[][][][] permuteDims(float[][][][] floatX) {
        int depth = floatX.length;
        int rows = floatX[0].length;
        int cols = floatX[0][0].length;
        // This is the 4D version: [d][r][c][e] becomes [d][c][r][e]. The innermost arrays are
        // shared by reference with the input, not copied.
        float[][][][] newArr = new float[depth][cols][rows][floatX[0][0][0].length];
        for (int i = 0; i < depth; i++) {
            for (int j = 0; j < rows; j++) {
                for (int k = 0; k < cols; k++) {
                    newArr[i][k][j] = floatX[i][j][k];
                }
            }
        }
        return newArr;
    }

    public static float[][][] cropAndNormalize(Bitmap frBitmap, FaceBox box, int size) {
        //获取缩放矩阵
        Matrix matrix = new Matrix();
        // Each axis gets its own scale, so the face is stretched to a square and aspect ratio is
        // not kept. For a 200×100 box and size 112: scaleW = 0.56, scaleH = 1.12, and both give
        // 112 pixels.
        float scaleW = 1.0f * size / box.getWidth();
        float scaleH = 1.0f * size / box.getHeight();
        matrix.postScale(scaleW, scaleH);
        //裁剪并标准化图片
        Rect r = box.getRect();  //原始图片，获取人脸区域
        // Bitmap.createBitmap throws IllegalArgumentException if the box extends past the frame.
        // The resulting array is about size×size×3, give or take float rounding of the scaled
        // dimensions.
        Bitmap faceBitmap = Bitmap.createBitmap(frBitmap, r.left, r.top, box.getWidth(), box.getHeight(), matrix, true);  //crop
        return AiUtil.toNormalizedArray(faceBitmap); //将人脸图片正规化，转换为数组
    }

    /**
     * 获取人脸区域
     *
     * @return 人脸区域
     */
    public static Bitmap cropBitmap(Bitmap input, Rect rect) {
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        // The crop is unscaled. The rect must be non-empty and inside input, or createBitmap
        // throws.
        return Bitmap.createBitmap(input, left, top, right - left, bottom - top);
    }

    public static void l2Normalize(float[][] embeddings, double epsilon) {
        // Each row is divided by sqrt(max(sum of squares, epsilon)). For example, row [3, 4] has
        // sum 25 and norm 5, giving [0.6, 0.8]. The sum is accumulated in float.
        for (int i = 0; i < embeddings.length; i++) {
            float squareSum = 0;
            for (int j = 0; j < embeddings[i].length; j++) {
                squareSum += Math.pow(embeddings[i][j], 2);
            }
            // Epsilon keeps an all-zero row from dividing by zero. Rows are modified in place.
            float norm = (float) Math.sqrt(Math.max(squareSum, epsilon));
            for (int j = 0; j < embeddings[i].length; j++) {
                embeddings[i][j] /= norm;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic type erasure leaves this cast unchecked at runtime, so the original Throwable is
        // thrown as is. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e); the method never returns.
        throw (T) thrown;
    }

}
