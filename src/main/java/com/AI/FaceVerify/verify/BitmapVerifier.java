/*
 * Checks one face against one image. The base image's feature is computed once, at construction.
 * Each frame's feature is then scored against it and passes when the score is at or above the
 * builder's threshold.
 */
package com.AI.FaceVerify.verify;

/**
 * 1:1 比对：当前帧与给定图片
 */
public class BitmapVerifier extends FaceVerifier {
    private float[] baseFeature;                                 //比对图片的特征

    public BitmapVerifier(FaceProcessBuilder builder) {
        super(builder);
        float[][][] face = faceOf(builder.getBaseBitmap());
        // If the base image has no detectable face, baseFeature stays null and every comparison
        // reports ACTION_NO_BASE_IMG.
        if (face != null) baseFeature = feature(face);
    }

    @Override
    protected void compare(float[] feature) {
        if (baseFeature == null) {
            callBack.onFailed(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_NO_BASE_IMG);
        } else if (similarity(baseFeature, feature) >= builder.getThreshold()) {
            complete(true);
        } else {
            callBack.onFailed(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_FAILED);
        }
    }

    @Override
    public void release() {
        super.release();
        baseFeature = null;
    }
}
