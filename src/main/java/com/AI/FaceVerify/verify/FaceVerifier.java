/*
 * Runs the per-frame check shared by the 1:1 and 1:N subclasses. Each frame passes through the
 * countdown, then face detection, then the requested liveness action when liveness is on. Only
 * after all three does its feature go to the subclass's compare. State carries across frames:
 * finished drops frames once a result is out, and aliveAction and previousFace track the liveness
 * step. complete records the result. retry, which the constructor also calls, clears that state
 * and picks a new random action.
 */
package com.AI.FaceVerify.verify;

import android.graphics.Bitmap;

import androidx.camera.core.ImageProxy;

import com.AI.FaceVerify.graphic.FaceTipsOverlay;
import com.AI.FaceVerify.utils.AiUtil;

import java.util.Random;

import face.FaceBox;
import face.FaceModel;

/**
 * 人脸比对流程：倒计时、人脸检测、活体动作、特征比对，1:1 和 1:N 共用
 */
public abstract class FaceVerifier {
    private static final int FACE_SIZE = 112;                    //人脸特征输入尺寸
    private static final String[] ALIVE_ACTION_NAMES = {"张嘴", "笑一笑", "眨眼", "摇头", "点头"};

    protected final FaceProcessBuilder builder;
    protected final ProcessCallBack callBack;
    private final Random random = new Random();
    private boolean finished;                                    //已有结果，等待重试
    private int aliveAction;                                     //要求的活体动作，0为已完成或不检测
    private float[][][] previousFace;                            //上一帧人脸，判断动作

    FaceVerifier(FaceProcessBuilder builder) {
        this.builder = builder;
        this.callBack = builder.getProcessCallBack();
        retry();
    }

    /**
     * 对比当前帧的人脸特征
     */
    protected abstract void compare(float[] feature);

    public void verify(ImageProxy image, int times) {
        if (finished) {
            image.close();
            return;
        }
        Bitmap frame = image.toBitmap();
        image.close();
        // times is the elapsed count given by the caller. With a timeout of 10, times 8 leaves 2.
        // Times 10 leaves 0, which fails with ACTION_TIME_OUT and completes as false.
        int timeLeft = builder.getVerifyTimeOut() - times;
        if (timeLeft <= 0) {
            callBack.onFailed(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_TIME_OUT);
            complete(false);
            return;
        }
        callBack.onProcessTips(timeLeft);
        float[][][] face = faceOf(frame);
        if (face == null) {
            showTip("未检测到人脸");
            callBack.onFailed(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_NO_FACE);
            return;
        }
        if (aliveAction != 0) {
            // The first frame after retry has no previous face, so liveness needs at least two
            // frames. previousFace is updated even when the check fails, so each frame is compared
            // with the one just before it.
            boolean made = previousFace != null && FaceModel.actionMade(aliveAction, previousFace, face);
            previousFace = face;
            if (!made) {
                showTip(ALIVE_ACTION_NAMES[aliveAction - 1]);
                callBack.onFailed(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_PROCESS);
                return;
            }
            // Once the action is made it is cleared, and this same frame goes straight on to
            // comparison.
            aliveAction = 0;
        }
        showTip(String.valueOf(timeLeft));
        compare(feature(face));
    }

    protected void complete(boolean success) {
        finished = true;
        callBack.onCompleted(success);
    }

    public void retry() {
        finished = false;
        previousFace = null;
        // Picks 1 to 5. The offset of one lets 0 mean "no action", and the name lookup subtracts
        // it back.
        aliveAction = builder.isLiveCheck() ? 1 + random.nextInt(ALIVE_ACTION_NAMES.length) : 0;
        if (aliveAction != 0) showTip(ALIVE_ACTION_NAMES[aliveAction - 1]);
    }

    public void release() {
        finished = true;
        previousFace = null;
    }

    /**
     * @return 归一化的人脸区域，没有人脸时为 null
     */
    protected static float[][][] faceOf(Bitmap bitmap) {
        FaceBox box = FaceModel.detect(bitmap);
        return box == null ? null : AiUtil.cropAndNormalize(bitmap, box, FACE_SIZE);
    }

    protected static float[] feature(float[][][] face) {
        float[][] embeddings = {FaceModel.feature(face)};
        // The embedding is wrapped in a one-row batch because l2Normalize works on rows. The
        // epsilon is passed for a row whose norm is zero.
        AiUtil.l2Normalize(embeddings, 1e-10);
        return embeddings[0];
    }

    /**
     * Computes a dot product. On the unit-length features from feature() this is the cosine
     * similarity, in [-1, 1]. It reads a.length entries from both arrays.
     */
    protected static float similarity(float[] a, float[] b) {
        float dot = 0;
        for (int i = 0; i < a.length; i++) dot += a[i] * b[i];
        return dot;
    }

    private void showTip(String tip) {
        FaceTipsOverlay overlay = builder.getGraphicOverlay();
        if (overlay != null) overlay.setTip(tip);
    }
}
