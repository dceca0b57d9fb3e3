/*
 * Drives FaceVerifyUtils end to end under Robolectric, using drawn bitmaps as camera frames. Each
 * callback is recorded as a string in events, and the tests compare the resulting sequences for
 * 1:1, 1:N, countdown, retry and destroy, liveness, and settings toasts. The expected codes are:
 * -1 no match with the base, -2 timeout, -3 no face, -4 liveness pending, -5 no library match, -6
 * no base image.
 */
package com.AI.FaceVerify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.camera.core.ImageProxy;

import com.AI.FaceVerify.graphic.FaceTipsOverlay;
import com.AI.FaceVerify.verify.FaceProcessBuilder;
import com.AI.FaceVerify.verify.FaceVerifyUtils;
import com.AI.FaceVerify.verify.ProcessCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final ProcessCallBack callBack = new ProcessCallBack() {
        @Override public void onCompleted(boolean success) { events.add("completed " + success); }
        @Override public void onMostSimilar(String person) { events.add("similar " + person); }
        @Override public void onFailed(int code) { events.add("failed " + code); }
        @Override public void onProcessTips(int time) { events.add("tips " + time); }
    };

    /** A face drawn on white: a coloured head with two eyes and a mouth at the given places. */
    private static Bitmap face(int head, int eyeY, int mouthWidth) {
        // The faces differ in head colour, eye height and mouth width, so their block features
        // differ. The white corner pixel is what detection treats as background.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(head);
        canvas.drawCircle(100, 100, 70, paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(75, eyeY, 10, paint);
        canvas.drawCircle(125, eyeY, 10, paint);
        canvas.drawRect(100 - mouthWidth, 130, 100 + mouthWidth, 145, paint);
        return bitmap;
    }

    private static final Bitmap ALICE = face(Color.rgb(230, 180, 140), 80, 30);
    private static final Bitmap BOB = face(Color.rgb(90, 60, 200), 120, 10);
    private static final Bitmap STRANGER = face(Color.rgb(40, 200, 60), 60, 50);
    /**
     * An untouched bitmap is a single uniform colour, so no pixel differs from its corner and no
     * face is found.
     */
    private static final Bitmap BLANK = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

    private static ImageProxy frame(Bitmap bitmap) {
        return new ImageProxy() {
            @Override public Bitmap toBitmap() { return bitmap; }
            // close does nothing, so the same bitmap can be served again as a later frame.
            @Override public void close() { }
        };
    }

    private FaceProcessBuilder.Builder builder() {
        return new FaceProcessBuilder.Builder(context).setThreshold(0.8f).setProcessCallBack(callBack);
    }

    private FaceVerifyUtils verifier(FaceProcessBuilder.Builder builder) {
        FaceVerifyUtils utils = new FaceVerifyUtils();
        utils.setDetectorParams(builder.create());
        return utils;
    }

    /** Runs the frames one second apart and gives the events, tips left out. */
    private List<String> run(FaceVerifyUtils utils, Bitmap... frames) {
        events.clear();
        // The frame index is passed as elapsed time, so each run starts counting from zero.
        for (int i = 0; i < frames.length; i++) utils.goVerify(frame(frames[i]), i);
        // Tips are dropped because their values depend on the time left.
        events.removeIf(e -> e.startsWith("tips"));
        return events;
    }

    @Test
    public void oneToOne() {
        FaceVerifyUtils utils = verifier(builder().setBaseBitmap(ALICE));
        // BOB scores under 0.8 (-1), BLANK has no face (-3), and ALICE matches and completes.
        assertEquals(Arrays.asList("failed -1", "failed -3", "completed true"), run(utils, BOB, BLANK, ALICE));
        // A base image without a face leaves nothing to compare against (-6).
        assertEquals(Arrays.asList("failed -6"), run(verifier(builder().setBaseBitmap(BLANK)), ALICE));
    }

    @Test
    public void oneToMany() throws Exception {
        File folder = new File(context.getFilesDir(), "faces");
        folder.mkdirs();
        // An empty folder gives an empty library (-6).
        assertEquals(Arrays.asList("failed -6"), run(verifier(builder().setFaceLibFolder(folder.getPath())), ALICE));
        for (String name : new String[]{"alice", "bob"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
                (name.equals("alice") ? ALICE : BOB).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        FaceVerifyUtils utils = verifier(builder().setFaceLibFolder(folder.getPath()));
        // STRANGER stays under the threshold against both entries (-5). BOB is named by his file
        // name, then the check completes.
        assertEquals(Arrays.asList("failed -5", "similar bob", "completed true"), run(utils, STRANGER, BOB));
    }

    @Test
    public void countdownTimeOutAndRetry() {
        FaceVerifyUtils utils = verifier(builder().setBaseBitmap(ALICE).setVerifyTimeOut(10));
        events.clear();
        // With a timeout of 10: times 8 and 9 leave 2 and 1, and BOB fails to match. Times 10
        // leaves 0, so the check times out (-2) and completes as false. Times 11 is dropped
        // because the check is finished.
        for (int times = 8; times <= 11; times++) utils.goVerify(frame(BOB), times);
        assertEquals(Arrays.asList("tips 2", "failed -1", "tips 1", "failed -1", "failed -2", "completed false"), events);
        // Still finished, so every frame is dropped until retryVerify.
        assertEquals(Arrays.asList(), run(utils, ALICE));
        utils.retryVerify();
        assertEquals(Arrays.asList("completed true"), run(utils, ALICE));
        utils.destroyProcess();
        // After destroyProcess, frames are dropped again.
        assertEquals(Arrays.asList(), run(utils, ALICE));
    }

    @Test
    public void liveCheck() {
        FaceTipsOverlay overlay = new FaceTipsOverlay(context);
        FaceVerifyUtils utils = verifier(builder().setBaseBitmap(ALICE).setLiveCheck(true).setGraphicOverlay(overlay));
        // The frames are identical. The first has no previous face and the next two show no
        // change, so each one leaves the action pending (-4).
        assertEquals(Arrays.asList("failed -4", "failed -4", "failed -4"), run(utils, ALICE, ALICE, ALICE));
        assertTrue(overlay.getTip(), Arrays.asList("张嘴", "笑一笑", "眨眼", "摇头", "点头").contains(overlay.getTip()));
        // Switching to BOB is a clear change, so the action passes, and that same frame is
        // compared and fails (-1). The next ALICE frame skips liveness and matches.
        assertEquals(Arrays.asList("failed -1", "completed true"), run(utils, BOB, ALICE));
    }

    @Test
    public void settingChecks() {
        // A verifier with no params, and one built with only a context, must not throw. Between
        // them they must show the mode toast and the threshold toast checked below.
        new FaceVerifyUtils().goVerify(frame(ALICE), 0);
        FaceVerifyUtils unset = verifier(new FaceProcessBuilder.Builder(context));
        unset.retryVerify();
        unset.destroyProcess();
        assertTrue(ShadowToast.showedToast("1:1 or 1:N ?"));
        assertTrue(ShadowToast.showedToast("阈值过低结果不可信，范围[0.7,0.9]"));
        ShadowToast.reset();
        // Threshold 0.95 and timeout 20 are both out of range, giving exactly two toasts.
        verifier(builder().setBaseBitmap(ALICE).setThreshold(0.95f).setVerifyTimeOut(20));
        assertTrue(ShadowToast.showedToast("阈值Threshold范围为[0.7,0.9]"));
        assertTrue(ShadowToast.showedToast("超时时间设置范围[9,16]"));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
