package com.evtalor.autograph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtalor.autograph.utills.CommonMethods;

/**
 * Controller for the pen width panel: fills the given empty LinearLayout with a row of round dots,
 * each as wide as the pen width it stands for, and reports the width of the dot tapped. The panel
 * slides in from below and back out. Call BrushThicknessViewInit before anything else.
 */
public class BrushThicknessView implements View.OnClickListener, Animation.AnimationListener
{
    /** Pen widths in pixels; the pen starts at 8. */
    private static final int[] WIDTHS = {4, 8, 12, 16, 24};
    private static final int ANIMATION_DURATION = 300;

    Context context;
    LinearLayout brushThickness_View;
    private BrushThicknessListener mListener;
    private boolean isShown = false;

    public interface BrushThicknessListener
    {
        void onThicknessSelected(int thickness);
    }

    public BrushThicknessView(Context c)
    {
        this.context = c;
    }

    public void BrushThicknessViewInit(View v)
    {
        brushThickness_View = (LinearLayout) v;
        brushThickness_View.setOrientation(LinearLayout.HORIZONTAL);
        // Each cell is wide enough for the widest dot.
        int cellWidth = Math.max(CommonMethods.dpToPixels(44, context),
                WIDTHS[WIDTHS.length - 1] + CommonMethods.dpToPixels(12, context));
        for (int width : WIDTHS)
        {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            dot.setStroke(1, Color.DKGRAY);
            dot.setSize(width, width);

            ImageView option = new ImageView(context);
            option.setImageDrawable(dot);
            option.setScaleType(ImageView.ScaleType.CENTER);
            option.setTag(width);
            option.setContentDescription(context.getString(R.string.thickness_option, width));
            option.setOnClickListener(this);
            brushThickness_View.addView(option, new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        brushThickness_View.setVisibility(View.GONE);
    }

    public void setListener(BrushThicknessListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onClick(View v)
    {
        if (mListener != null)
        {
            mListener.onThicknessSelected((Integer) v.getTag());
        }
        // The pen tool closes on a pick: the listener closes the colour bars, this the panel.
        setReverseAnimation();
    }

    /**
     * Shows the panel, sliding it up into place.
     */
    public void setPlayAnimation()
    {
        isShown = true;
        brushThickness_View.clearAnimation();
        brushThickness_View.setVisibility(View.VISIBLE);
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(ANIMATION_DURATION);
        brushThickness_View.startAnimation(slideIn);
    }

    /**
     * Slides a shown panel down out of sight; it is gone when the slide ends.
     */
    public void setReverseAnimation()
    {
        if (!isShown)
        {
            return;
        }
        isShown = false;
        TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        slideOut.setDuration(ANIMATION_DURATION);
        slideOut.setAnimationListener(this);
        brushThickness_View.startAnimation(slideOut);
    }

    /**
     * Hides the panel at once.
     */
    public void HideBrushThickness()
    {
        isShown = false;
        brushThickness_View.clearAnimation();
        brushThickness_View.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // A slide in started meanwhile keeps the panel.
        if (!isShown)
        {
            brushThickness_View.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
