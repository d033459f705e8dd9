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
 * A width panel: fills the given empty LinearLayout with a row of round dots, each as wide as the
 * width in pixels it stands for, and hands on the width of the dot tapped. The panel slides in from
 * below and back out. BrushThicknessView and RubberThicknessView are its two uses.
 */
abstract class ThicknessPanel implements View.OnClickListener, Animation.AnimationListener
{
    private static final int ANIMATION_DURATION = 300;

    Context context;
    LinearLayout thickness_View;
    private final int[] widths;
    private boolean isShown = false;

    ThicknessPanel(Context c, int[] widths)
    {
        this.context = c;
        this.widths = widths;
    }

    /**
     * v must be a LinearLayout, and widths must not be empty or the last-entry lookup throws. Each
     * call adds another full row of dots. The panel ends up hidden.
     */
    void initPanel(View v)
    {
        thickness_View = (LinearLayout) v;
        thickness_View.setOrientation(LinearLayout.HORIZONTAL);
        // Each cell is wide enough for the widest dot.
        int cellWidth = Math.max(CommonMethods.dpToPixels(44, context),
                widths[widths.length - 1] + CommonMethods.dpToPixels(12, context));
        // For example, at xhdpi (2 px per dp) with the eraser widths, a cell is max(88, 40 + 24) =
        // 88 px wide.
        for (int width : widths)
        {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            dot.setStroke(1, Color.DKGRAY);
            dot.setSize(width, width);

            ImageView option = new ImageView(context);
            option.setImageDrawable(dot);
            // CENTER draws the dot at its own size without scaling, so its on-screen width is the
            // width it stands for.
            option.setScaleType(ImageView.ScaleType.CENTER);
            // onClick reads this tag back as an Integer.
            option.setTag(width);
            option.setContentDescription(context.getString(R.string.thickness_option, width));
            option.setOnClickListener(this);
            thickness_View.addView(option, new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        thickness_View.setVisibility(View.GONE);
    }

    abstract void onWidthPicked(int width);

    @Override
    public void onClick(View v)
    {
        // Only the dots have this listener, so every tag seen here is an Integer width.
        onWidthPicked((Integer) v.getTag());
    }

    /**
     * Shows the panel, sliding it up into place.
     */
    public void setPlayAnimation()
    {
        // Set before the slide starts, so the end of a pending slide-out sees it and leaves the
        // panel visible.
        isShown = true;
        thickness_View.clearAnimation();
        thickness_View.setVisibility(View.VISIBLE);
        // Slides from one full own height below its place up to its place.
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(ANIMATION_DURATION);
        thickness_View.startAnimation(slideIn);
    }

    /**
     * Slides a shown panel down out of sight; it is gone when the slide ends.
     */
    public void setReverseAnimation()
    {
        // Does nothing when the panel is already hidden or sliding out.
        if (!isShown)
        {
            return;
        }
        isShown = false;
        TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        slideOut.setDuration(ANIMATION_DURATION);
        // The panel is set GONE in onAnimationEnd, after the slide, not here.
        slideOut.setAnimationListener(this);
        thickness_View.startAnimation(slideOut);
    }

    /**
     * Hides the panel at once.
     */
    void hidePanel()
    {
        // Also makes a later setReverseAnimation do nothing.
        isShown = false;
        thickness_View.clearAnimation();
        thickness_View.setVisibility(View.GONE);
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
            thickness_View.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }
}
