/*
 * Holds the settings for one verification session. They are built with the nested Builder and read
 * through getters. The constructor copies each Builder field into a final field, so changing the
 * Builder afterwards does not alter an instance already created. The Context, Bitmap, overlay and
 * callback are kept as references. FaceVerifyUtils.setDetectorParams reads these values to choose
 * 1:1 against baseBitmap or 1:N against faceLibFolder, and to warn about out-of-range threshold
 * and timeout.
 */
package com.AI.FaceVerify.verify;

import android.content.Context;
import android.graphics.Bitmap;

import com.AI.FaceVerify.graphic.FaceTipsOverlay;

public class FaceProcessBuilder {
    public final Context context;                    //上下文
    public final FaceTipsOverlay graphicOverlay;     //人脸引导图
    public final ProcessCallBack processCallBack;         //回调
    public final float threshold;                    //阈值
    public final String faceLibFolder;               //人脸库地址
    public final boolean liveCheck;                 //活体检测
    public final Bitmap baseBitmap;           //1:1比对图片
    public final int verifyTimeOut;                  //超时时间


    /**
     * No validation happens here. Null fields and out-of-range numbers are stored as given.
     */
    public FaceProcessBuilder(Builder builder) {
        this.context = builder.context;
        this.graphicOverlay = builder.graphicOverlay;
        this.liveCheck = builder.liveCheck;
        this.baseBitmap = builder.baseBitmap;
        this.processCallBack = builder.processCallBack;
        this.threshold = builder.threshold;
        this.faceLibFolder = builder.faceLibFolder;
        this.verifyTimeOut = builder.verifyTimeOut;
    }

    public Context getContext() {
        return context;
    }

    public int getVerifyTimeOut() {
        return verifyTimeOut;
    }

    public FaceTipsOverlay getGraphicOverlay() {
        return graphicOverlay;
    }

    public ProcessCallBack getProcessCallBack() {
        return processCallBack;
    }

    public float getThreshold() {
        return threshold;
    }

    public String getFaceLibFolder() {
        return faceLibFolder;
    }

    public boolean isLiveCheck() {
        return liveCheck;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    /**
     * Setters return the same Builder for chaining. Only context is passed in the constructor, and
     * every other field may remain unset.
     */
    public static class Builder {

        private Context context;
        private FaceTipsOverlay graphicOverlay;
        private ProcessCallBack processCallBack;
        private boolean liveCheck = false;
        private Bitmap baseBitmap;                        //1:1的比对的图片
        /**
         * Left unset, this stays 0.0, which setDetectorParams flags as below its 0.7 lower bound.
         */
        private float threshold;                         //相似度分数判断阈值
        private String faceLibFolder;                    //1:N的文件夹路径
        /**
         * The default of 15 lies inside the [9,16] range that setDetectorParams checks.
         */
        private int verifyTimeOut = 15;          //倒计时

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setVerifyTimeOut(int verifyTimeOut) {
            this.verifyTimeOut = verifyTimeOut;
            return this;
        }

        public Builder setFaceLibFolder(String faceLibFolder) {
            this.faceLibFolder = faceLibFolder;
            return this;
        }

        public Builder setGraphicOverlay(FaceTipsOverlay graphicOverlay) {
            this.graphicOverlay = graphicOverlay;
            return this;
        }

        public Builder setProcessCallBack(ProcessCallBack processCallBack) {
            this.processCallBack = processCallBack;
            return this;
        }

        public Builder setLiveCheck(boolean liveCheck) {
            this.liveCheck = liveCheck;
            return this;
        }

        public Builder setBaseBitmap(Bitmap baseBitmap) {
            this.baseBitmap = baseBitmap;
            return this;
        }

        public Builder setThreshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        /**
         * Each call takes a fresh snapshot of the current Builder values, so one Builder can
         * create several independent instances.
         */
        public FaceProcessBuilder create() {
            return new FaceProcessBuilder(this);
        }
    }

}
