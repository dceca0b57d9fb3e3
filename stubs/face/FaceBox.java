package face;

import android.graphics.Rect;

/**
 * Stand-in for the face library's detection box: the face's rectangle in the frame.
 */
public class FaceBox {
    private final Rect rect;

    public FaceBox(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }

    public int getWidth() {
        return rect.width();
    }

    public int getHeight() {
        return rect.height();
    }
}
