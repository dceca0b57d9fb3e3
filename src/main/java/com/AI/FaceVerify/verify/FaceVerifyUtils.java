/*
 * Chooses a FaceVerifier from a FaceProcessBuilder and forwards camera frames, retry and release
 * calls to it. setDetectorParams must run before goVerify. Until it does, frames are logged and
 * dropped.
 */
package com.AI.FaceVerify.verify;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.camera.core.ImageProxy;

public class FaceVerifyUtils {

    private FaceVerifier verifier;

    public void goVerify(ImageProxy image, int times) {
        if (verifier == null) {
            Log.e("AI","没有初始化，init failed ");
            return;
        }
        //开始识别
        verifier.verify(image, times);
    }

    /**
     * If both are set, the base bitmap wins over the library folder. If neither is set, verifier
     * stays unchanged. Threshold and timeout checks only show toasts; out-of-range values are
     * still used. For example, a threshold of 0.95 triggers a warning, but the verifier is still
     * built with 0.95.
     */
    public void setDetectorParams(FaceProcessBuilder b) {
        if (b.getBaseBitmap()!= null)//传了图片，做1:1
        {
            verifier = new BitmapVerifier(b);
        } else if (!TextUtils.isEmpty(b.getFaceLibFolder())) {
            verifier = new FaceLibVerifier(b);
        }
        //提示
        if (TextUtils.isEmpty(b.getFaceLibFolder()) && b.getBaseBitmap() == null) {
            Toast.makeText(b.getContext(), "1:1 or 1:N ?", Toast.LENGTH_LONG).show();
        }
        if(b.getThreshold()>0.9f)
        {
            Toast.makeText(b.getContext(), "阈值Threshold范围为[0.7,0.9]", Toast.LENGTH_LONG).show();
        }
        if(b.getThreshold()<0.7f)
        {
            Toast.makeText(b.getContext(), "阈值过低结果不可信，范围[0.7,0.9]", Toast.LENGTH_LONG).show();
        }
        if(b.getVerifyTimeOut()>16){
            Toast.makeText(b.getContext(), "超时时间设置范围[9,16]", Toast.LENGTH_LONG).show();
        }
        if(b.getVerifyTimeOut()<9){
            Toast.makeText(b.getContext(), "超时时间设置范围[9,16]", Toast.LENGTH_LONG).show();
        }

    }

    public void retryVerify() {
        if (verifier != null) verifier.retry();
    }

    public void destroyProcess() {
        //释放数据
        if (verifier != null) verifier.release();
    }

}
