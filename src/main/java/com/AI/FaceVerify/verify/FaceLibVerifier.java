/*
 * Searches one face against many. At construction, each decodable image with a face in the library
 * folder becomes a feature keyed by its file name without the extension. Each frame is then scored
 * against every entry. The best entry is reported as the most similar person and completes the
 * check, but only if its score reaches the threshold.
 */
package com.AI.FaceVerify.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 1:N 搜索：人脸库文件夹中每张图片是一个人，文件名（不含扩展名）为其名字
 */
public class FaceLibVerifier extends FaceVerifier {
    private final Map<String, float[]> faceLib = new LinkedHashMap<>();   //名字 -> 特征

    public FaceLibVerifier(FaceProcessBuilder builder) {
        super(builder);
        File[] files = new File(builder.getFaceLibFolder()).listFiles();
        // listFiles gives null when the folder is missing or is not a directory. The library then
        // stays empty, and each comparison reports ACTION_NO_BASE_IMG.
        if (files == null) return;
        for (File file : files) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            float[][][] face = bitmap == null ? null : faceOf(bitmap);
            // Files that do not decode, or that hold no detectable face, are skipped without any
            // report.
            if (face == null) continue;
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // Only a dot after the first character counts as an extension: "alice.png" becomes
            // "alice", while ".png" keeps its whole name. A later file with the same base name
            // replaces the earlier entry.
            faceLib.put(dot > 0 ? name.substring(0, dot) : name, feature(face));
        }
    }

    @Override
    protected void compare(float[] feature) {
        if (faceLib.isEmpty()) {
            callBack.onFailed(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_NO_BASE_IMG);
            return;
        }
        String person = null;
        float best = -Float.MAX_VALUE;
        for (Map.Entry<String, float[]> entry : faceLib.entrySet()) {
            float score = similarity(entry.getValue(), feature);
            // The comparison is strict, so on equal scores the entry that came first in insertion
            // order wins.
            if (score > best) {
                best = score;
                person = entry.getKey();
            }
        }
        if (best >= builder.getThreshold()) {
            callBack.onMostSimilar(person);
            complete(true);
        } else {
            callBack.onFailed(VerifyStatus.VERIFY_DETECT_TIPS_ENUM.ACTION_NO_MATCH);
        }
    }

    @Override
    public void release() {
        super.release();
        faceLib.clear();
    }
}
