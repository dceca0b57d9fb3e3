package androidx.camera.core;

import android.graphics.Bitmap;

/**
 * Stand-in for CameraX's ImageProxy (CameraX is not served here): only the members the verifiers
 * call. The app's camera analyzer hands the frames in.
 */
public interface ImageProxy extends AutoCloseable {
    Bitmap toBitmap();

    @Override
    void close();
}
