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
 * Controller for the eraser width panel: fills the given empty LinearLayout with a row of round
 * dots, each as wide as the eraser width it stands for, and reports the width of the dot tapped.
 * The panel slides in from below and back out. Call RubberThicknessViewInit before anything else.
 */
public class RubberThicknessView implements View.OnClickListener, Animation.AnimationListener
{
    /** Eraser widths in pixels; the eraser starts at 10. */
    private static final int[] WIDTHS = {10, 16, 24, 32, 40};
    private static final int ANIMATION_DURATION = 300;

    Context context;
    LinearLayout rubberThickness_View;
    private RubberThicknessListener mListener;
    private boolean isShown = false;

    public interface RubberThicknessListener
    {
        void onThicknessSelected(int thickness);
    }

    public RubberThicknessView(Context c)
    {
        this.context = c;
    }

    public void RubberThicknessViewInit(View v)
    {
        rubberThickness_View = (LinearLayout) v;
        rubberThickness_View.setOrientation(LinearLayout.HORIZONTAL);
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
            rubberThickness_View.addView(option, new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        rubberThickness_View.setVisibility(View.GONE);
    }

    public void setListener(RubberThicknessListener listener)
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
    }

    /**
     * Shows the panel, sliding it up into place.
     */
    public void setPlayAnimation()
    {
        isShown = true;
        rubberThickness_View.clearAnimation();
        rubberThickness_View.setVisibility(View.VISIBLE);
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(ANIMATION_DURATION);
        rubberThickness_View.startAnimation(slideIn);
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
        rubberThickness_View.startAnimation(slideOut);
    }

    /**
     * Hides the panel at once.
     */
    public void HideRubberThickness()
    {
        isShown = false;
        rubberThickness_View.clearAnimation();
        rubberThickness_View.setVisibility(View.GONE);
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
            rubberThickness_View.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
