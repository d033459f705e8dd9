package com.evtalor.autograph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar that the user touches. On its own it is a hue bar (red to red through
 * the spectrum). The bar handed to setBrightnessGradientView becomes its brightness bar: it runs
 * from black through the hue last picked on the hue bar to white. A pick on the hue bar re-bases
 * the brightness bar, which then reports its own colour at its marker.
 */
public class GradientView extends View
{
    /**
     * Seven stops sit at sixths of the bar, one per 60° of hue. Red is at both ends, so hue 0 and
     * hue 360 look the same.
     */
    private static final int[] HUE_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private OnColorChangedListener mListener;
    private GradientView mBrightnessView;
    /**
     * Set only by setBrightnessGradientView on another bar. It switches the stops and the way
     * setColor works.
     */
    private boolean isBrightnessBar = false;
    // The colour the brightness bar runs through at its middle.
    private int baseColor = Color.RED;
    // Marker position along the bar, 0 at the left and 1 at the right.
    private float position = 0.5f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnColorChangedListener
    {
        void onColorChanged(GradientView gradientView, int color);
    }

    public GradientView(Context context)
    {
        super(context);
        init();
    }

    public GradientView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        markerFill.setStyle(Paint.Style.FILL);
        markerFill.setColor(Color.WHITE);
        markerStroke.setStyle(Paint.Style.STROKE);
        markerStroke.setColor(Color.DKGRAY);
        markerStroke.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener)
    {
        mListener = listener;
    }

    /**
     * Makes the given bar this bar's brightness bar.
     */
    public void setBrightnessGradientView(GradientView brightnessView)
    {
        mBrightnessView = brightnessView;
        // The brightness bar gets no bar of its own, so its touches report its colour but re-base
        // nothing.
        brightnessView.isBrightnessBar = true;
        brightnessView.invalidate();
    }

    /**
     * Shows the colour without reporting it. The hue bar moves its marker to the colour's hue; the
     * brightness bar takes the colour as its middle and puts the marker there.
     */
    public void setColor(int color)
    {
        if (isBrightnessBar)
        {
            baseColor = color;
            // At 0.5 the bar shows exactly baseColor: 0.5 × 2 = 1 lands on the middle stop with t
            // = 0.
            position = 0.5f;
        }
        else
        {
            // Hue stops lie at multiples of 60°, so green (hue 120) puts the marker at 0.333,
            // right on its stop.
            position = hueOf(color) / 360f;
        }
        invalidate();
    }

    private int[] gradientColors()
    {
        if (isBrightnessBar)
        {
            return new int[]{Color.BLACK, baseColor, Color.WHITE};
        }
        return HUE_COLORS;
    }

    /**
     * The colour the bar shows at a position, interpolated between its stops as the gradient is.
     */
    private int colorAt(float f)
    {
        int[] colors = gradientColors();
        // On the hue bar, f = 0.25 gives scaled 1.5, i = 1 and t = 0.5. That is halfway from
        // yellow to green, rgb(128, 255, 0).
        float scaled = Math.max(0f, Math.min(1f, f)) * (colors.length - 1);
        // At f = 1 this keeps i + 1 in range and uses the last segment with t = 1.
        int i = Math.min((int) scaled, colors.length - 2);
        float t = scaled - i;
        int c0 = colors[i];
        int c1 = colors[i + 1];
        return Color.argb(Math.round(Color.alpha(c0) + (Color.alpha(c1) - Color.alpha(c0)) * t),
                Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * t),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * t),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * t));
    }

    private static float hueOf(int color)
    {
        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;
        // Greys, black and white have no hue and map to red.
        if (d == 0)
        {
            return 0;
        }
        float hue;
        if (max == r)
        {
            // Java's % keeps the sign, so this can be negative, and the last line adds 360. For
            // magenta, (0 − 1)/1 % 6 = −1, which gives −60° and then 300°.
            hue = 60 * (((g - b) / d) % 6);
        }
        else if (max == g)
        {
            hue = 60 * ((b - r) / d + 2);
        }
        else
        {
            hue = 60 * ((r - g) / d + 4);
        }
        return hue < 0 ? hue + 360 : hue;
    }

    /**
     * A new hue from the hue bar: the bar now runs through it, and its colour at the marker is
     * reported.
     */
    private void rebase(int hueColor)
    {
        baseColor = hueColor;
        invalidate();
        if (mListener != null)
        {
            // The marker keeps its place; only the colour under it changes.
            mListener.onColorChanged(this, colorAt(position));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null)
                {
                    // This keeps a scrolling parent from taking over a drag along the bar.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch picks where it lands, then where it moves.
            case MotionEvent.ACTION_MOVE:
                // Before layout the width is zero, and the division would give infinity or NaN.
                if (getWidth() <= 0)
                {
                    return true;
                }
                position = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
                int color = colorAt(position);
                invalidate();
                if (mListener != null)
                {
                    mListener.onColorChanged(this, color);
                }
                if (mBrightnessView != null)
                {
                    // Only a bar with a brightness bar set re-bases one. The brightness bar itself
                    // has none.
                    mBrightnessView.rebase(color);
                }
                return true;
            case MotionEvent.ACTION_UP:
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0)
        {
            return;
        }
        // The inset is a quarter of the height or 4 dp, whichever is less. A 40 px height at
        // density 3 gives min(10, 12) = 10.
        float inset = Math.min(height / 4f, getResources().getDisplayMetrics().density * 4);
        // The shader is rebuilt on each draw because the width and the brightness bar's stops can
        // change.
        barPaint.setShader(new LinearGradient(0, 0, width, 0, gradientColors(), null, Shader.TileMode.CLAMP));
        // The radius is half the bar's height, so the ends are fully round: (40 − 20)/2 = 10.
        float radius = (height - 2 * inset) / 2f;
        canvas.drawRoundRect(0, inset, width, height - inset, radius, radius, barPaint);

        float markerHalf = Math.max(3f, getResources().getDisplayMetrics().density * 3);
        // Clamped so the marker stays fully on the view at 0 and at 1.
        float x = Math.max(markerHalf, Math.min(width - markerHalf, position * width));
        // The fill is drawn first, then the outline over it.
        canvas.drawRoundRect(x - markerHalf, 1, x + markerHalf, height - 1, markerHalf, markerHalf, markerFill);
        canvas.drawRoundRect(x - markerHalf, 1, x + markerHalf, height - 1, markerHalf, markerHalf, markerStroke);
    }
}
