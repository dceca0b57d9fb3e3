/*
 * Copies an asset file or an asset folder tree into a directory on device storage, then reports
 * the outcome on the main thread. copyAssetsToSD starts a background thread that resets success
 * and runs the recursive copyAssetEntry. It then posts what=1, or what=0 carrying errorMessage, to
 * a main-looper handler that forwards the result to callback. success and errorMessage are written
 * on the worker thread and read afterwards on it. callback is read only when the message is
 * handled. A caller on the main thread can therefore chain setFileOperateCallback right after
 * copyAssetsToSD.
 */
package com.AI.FaceVerify.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 资源文件拷贝到SD卡中自定义目录
 */
public class CopyFileUtils {

    public static CopyFileUtils instance;
    public Context context;

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }

    /**
     * The first call creates the shared instance and keeps its context. Later calls return that
     * same instance and ignore their context argument.
     */
    public static CopyFileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CopyFileUtils(context);
        }
        return instance;
    }

    public CopyFileUtils(Context context) {
        this.context = context;
    }

    /**
     * Bound to the main looper, so callbacks run on the UI thread. String.valueOf turns a null
     * error message into the text "null".
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                if(msg.what==1) callback.onSuccess();
                if(msg.what==0) callback.onFailed(String.valueOf(msg.obj));
            }
        }
    };

    public FileOperateCallback callback;
    public String errorMessage;
    public volatile boolean success;

    public CopyFileUtils copyAssetsToSD(final String srcPath, final String sdPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is reset before every copy because copyAssetEntry only ever sets it to
                // false. Without the reset, an earlier failure would make every later run report
                // failure.
                success = true;
                copyAssetEntry(context, srcPath, sdPath);
                if (success) {
                    handler.obtainMessage(1).sendToTarget();
                } else {
                    handler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        }).start();
        return this;
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
    }

    /**
     * Copys the asset entry.
     *
     * @param ctx        The ctx.
     * @param aSrcPath src file path.
     * @param sdCardPath  SD card file
     */
    public final void copyAssetEntry(Context ctx, String aSrcPath, String sdCardPath) {
        try {
            // A folder lists its child names. An entry that lists as empty is treated as a file
            // and opened directly.
            String[] fileNames = ctx.getAssets().list(aSrcPath);
            if (fileNames.length > 0) {
                File directory = new File(sdCardPath);
                if (!directory.exists()) directory.mkdirs();
                for (String fileName : fileNames) {
                    // An empty source path means the asset root, so child names are used without a
                    // leading separator.
                    if (!aSrcPath.equals("")) {
                        copyAssetEntry(ctx, aSrcPath + File.separator + fileName, sdCardPath + File.separator + fileName);
                    } else {
                        copyAssetEntry(ctx, fileName, sdCardPath + File.separator + fileName);
                    }
                }
            } else {
                File outFile = new File(sdCardPath);
                try (InputStream is = ctx.getAssets().open(aSrcPath);
                     FileOutputStream fos = new FileOutputStream(outFile)) {
                    // The copy runs in 1 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            // The exception is caught inside each recursive call, so a failure in one entry does
            // not stop its siblings from copying. If several entries fail, the message from the
            // last one is the one reported.
            e.printStackTrace();
            errorMessage = e.getMessage();
            success = false;
        }
    }

}
