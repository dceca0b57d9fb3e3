/*
 * Draws a green guide circle at the centre of the view, with a white text tip above it, to lie
 * over the camera preview. The tip is the only shared state. setTip may be called from any thread:
 * it stores the text and posts an invalidate, and onDraw on the UI thread reads the text on the
 * next pass.
 */
package com.AI.FaceVerify.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 人脸引导图：放在相机预览之上，画出人脸引导圈和比对流程给出的提示
 */
public class FaceTipsOverlay extends View {
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Volatile so that a tip written by the analysis thread is visible to onDraw on the UI thread.
     */
    private volatile String tip = "";

    public FaceTipsOverlay(Context context) {
        this(context, null);
    }

    public FaceTipsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(6);
        guidePaint.setColor(Color.GREEN);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(48);
        tipPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 可在分析线程调用
     */
    public void setTip(String tip) {
        this.tip = tip;
        postInvalidate();
    }

    public String getTip() {
        return tip;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is 40% of the shorter side, so a 1080x1920 view gives 432 px. The text
        // baseline sits one text size (48) above the top of the circle.
        float radius = Math.min(getWidth(), getHeight()) * 0.4f;
        canvas.drawCircle(cx, cy, radius, guidePaint);
        canvas.drawText(tip, cx, cy - radius - tipPaint.getTextSize(), tipPaint);
    }
}
