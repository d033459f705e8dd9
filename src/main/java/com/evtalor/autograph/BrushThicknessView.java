package com.evtalor.autograph;

import android.content.Context;
import android.view.View;

/**
 * Controller for the pen width panel (pen widths in pixels; the pen starts at 8). Call
 * BrushThicknessViewInit before anything else.
 */
public class BrushThicknessView extends ThicknessPanel
{
    private BrushThicknessListener mListener;

    public interface BrushThicknessListener
    {
        void onThicknessSelected(int thickness);
    }

    public BrushThicknessView(Context c)
    {
        // These are the widths offered, in panel order. The listener receives the chosen value
        // itself.
        super(c, new int[]{4, 8, 12, 16, 24});
    }

    public void BrushThicknessViewInit(View v)
    {
        initPanel(v);
    }

    public void setListener(BrushThicknessListener listener)
    {
        mListener = listener;
    }

    @Override
    void onWidthPicked(int width)
    {
        // The listener is optional. Without one, a pick only closes the panel.
        if (mListener != null)
        {
            mListener.onThicknessSelected(width);
        }
        // The pen tool closes on a pick: the listener closes the colour bars, this the panel.
        setReverseAnimation();
    }

    public void HideBrushThickness()
    {
        hidePanel();
    }
}
