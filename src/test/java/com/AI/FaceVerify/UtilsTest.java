/*
 * Tests the utility classes under Robolectric. Covered are: copying an asset folder to a directory
 * through its success and failure callbacks; getting a FileProvider URI and decoding through it;
 * and AiUtil's Base64 encoding, asset mapping, pixel normalization, axis swaps, scaling, cropping
 * and L2 normalization. Each expected value is worked out from a tiny hand-made bitmap or a known
 * input.
 */
package com.AI.FaceVerify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.AI.FaceVerify.utils.AiUtil;
import com.AI.FaceVerify.utils.CopyFileUtils;
import com.AI.FaceVerify.utils.FaceFileProviderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import face.FaceBox;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String copy(String asset, String dir) throws InterruptedException {
        List<String> result = new ArrayList<>();
        // The copy reports through a callback, and the list collects whatever that callback
        // delivers.
        CopyFileUtils.getInstance(context).copyAssetsToSD(asset, dir)
                .setFileOperateCallback(new CopyFileUtils.FileOperateCallback() {
                    @Override public void onSuccess() { result.add("success"); }
                    @Override public void onFailed(String error) { result.add("failed " + error); }
                });
        // Polls for up to 250 x 20 ms = 5 s, idling the main looper each time so that callbacks
        // posted there run. An empty result string means no callback arrived.
        for (int i = 0; i < 250 && result.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.join(",", result);
    }

    @Test
    public void copyAssets() throws Exception {
        File dir = new File(context.getFilesDir(), "copy");
        // Copying a missing asset fails, with an error text that begins with the asset's name.
        assertTrue(copy("missing", dir.getPath()).startsWith("failed missing"));
        // A null target directory fails with the error text "null".
        assertEquals("failed null", copy("tree", null));
        File blocked = new File(dir, "a.txt");
        // A directory standing where a.txt must be written makes the copy fail.
        blocked.mkdirs();
        assertTrue(copy("tree", dir.getPath()).startsWith("failed"));
        blocked.delete();
        // With that directory removed, the tree's two files are copied with their contents.
        assertEquals("success", copy("tree", dir.getPath()));
        assertEquals("hello", new String(Files.readAllBytes(blocked.toPath())));
        assertEquals("world", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
    }

    @Test
    public void fileProvider() throws Exception {
        File file = new File(context.getFilesDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = FileProvider.getUriForFile(context, FaceFileProviderUtils.getAuthority(context), file);
        // A file in getFilesDir maps to the "files" segment of the URI and keeps its name.
        assertEquals("content://com.AI.FaceVerify.fileProvider/files/face.png", uri.toString());
        // Decoding through the content URI must give back the same red 4x3 image.
        Bitmap decoded = AiUtil.compressPath(context, uri);
        assertEquals(4, decoded.getWidth());
        assertEquals(Color.RED, decoded.getPixel(1, 1));
    }

    @Test
    public void aiUtilTransforms() {
        // The expected value is the Base64 of the text's UTF-8 bytes, including the multibyte
        // characters.
        assertEquals("aGVsbG8g5Lq66IS4", AiUtil.encodeBase64("hello 人脸"));
        // The mapped buffer holds the asset's bytes, here the five bytes of "hello".
        ByteBuffer model = AiUtil.mapAssetFile(context.getAssets(), "tree/a.txt");
        byte[] bytes = new byte[model.remaining()];
        model.get(bytes);
        assertEquals("hello", new String(bytes, StandardCharsets.UTF_8));

        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(2, 1, Color.rgb(0, 255, 0));
        float[][][] array = AiUtil.toNormalizedArray(bitmap);
        assertEquals(2, array.length);
        // Each channel maps as (v - 127.5) / 128, so 0 gives about -0.996 and 255 about 0.996. The
        // green pixel at x=2, y=1 lands at array[1][2], because rows come first.
        assertArrayEquals(new float[]{-127.5f / 128, 127.5f / 128, -127.5f / 128}, array[1][2], 1e-6f);
        // assertEquals on arrays compares identity, so each swapped layout must hold the very same
        // rgb array at [x][y].
        assertEquals(array[1][2], AiUtil.transposeFirstTwo(array)[2][1]);
        assertEquals(array[1][2], AiUtil.permuteDims(new float[][][][]{array})[0][2][1]);

        Bitmap scaled = AiUtil.scaleBitmap(bitmap, 2f);
        assertEquals(8, scaled.getWidth());
        assertEquals(4, scaled.getHeight());
        // Rect(2,1,4,2) is 2 wide and 1 high, and starts at the green pixel.
        Bitmap cropped = AiUtil.cropBitmap(bitmap, new Rect(2, 1, 4, 2));
        assertEquals(2, cropped.getWidth());
        assertEquals(Color.rgb(0, 255, 0), cropped.getPixel(0, 0));
        // The 2x2 box is resized to the requested 4x4 crop.
        float[][][] face = AiUtil.cropAndNormalize(bitmap, new FaceBox(new Rect(2, 0, 4, 2)), 4);
        assertEquals(4, face.length);
        assertEquals(4, face[0].length);

        float[][] embeddings = {{3, 4}, {0, 0}};
        AiUtil.l2Normalize(embeddings, 1e-10);
        // {3,4} has norm 5, giving {0.6, 0.8}. The all-zero row must stay exactly zero.
        assertArrayEquals(new float[]{0.6f, 0.8f}, embeddings[0], 1e-6f);
        assertArrayEquals(new float[]{0, 0}, embeddings[1], 0);
    }
}
