/*
 * Draws a gauge sized to the smaller side of the view. onMeasure asks for a 120dp square, onDraw
 * works out stroke, oval and text size from the actual width and height on every pass, and
 * setCurrentValues stores the value and asks for that redraw.
 */
package br.com.lanvato.booster.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import br.com.lanvato.booster.R;

/**
 * An arc gauge: a grey 270-degree track, a blue arc over it filled to the current value (0 to
 * 100) and the value as "NN%" in the middle. Meant for a light background.
 */
public class ColorArcProgressBar extends View {
    /**
     * Angles are in degrees clockwise from 3 o'clock, so the track starts at the lower left (135)
     * and ends at the lower right (405, that is 45), leaving a 90-degree gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int currentValue;

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.blue));
        textPaint.setColor(ContextCompat.getColor(context, R.color.grey_700));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Values above 100 fill the whole arc. */
    public void setCurrentValues(int value) {
        currentValue = Math.min(value, 100);
        invalidate();
    }

    /** A wrap_content gauge is 120dp square. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps this default when unspecified, shrinks it to the limit under AT_MOST
        // and takes the parent's size under EXACTLY; at density 3 the default is 360 pixels.
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the side and the oval is inset by one stroke, because the
        // thick line is centred on the oval: on a 120-pixel square the stroke is 10, the oval
        // spans 10 to 110 and the drawn line reaches 5 to 115.
        float stroke = size / 12;
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // Float arithmetic, as SWEEP_ANGLE is a float: a value of 50 sweeps 135 degrees, a value
        // of 33 sweeps 89.1.
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * currentValue / 100, false, arcPaint);
        // A fifth of the side: 24 pixels on a 120-pixel gauge.
        textPaint.setTextSize(size / 5);
        // The baseline sits half the text height below the centre.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(currentValue + "%", getWidth() / 2f, y, textPaint);
    }
}
