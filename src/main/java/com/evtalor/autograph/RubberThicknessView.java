package com.evtalor.autograph;

import android.content.Context;
import android.view.View;

/**
 * Controller for the eraser width panel (eraser widths in pixels; the eraser starts at 10). Call
 * RubberThicknessViewInit before anything else. Autograph's listener closes the panel on a pick.
 */
public class RubberThicknessView extends ThicknessPanel
{
    private RubberThicknessListener mListener;

    public interface RubberThicknessListener
    {
        void onThicknessSelected(int thickness);
    }

    public RubberThicknessView(Context c)
    {
        // Keep these ascending, because ThicknessPanel sizes every cell from the last entry as the
        // widest.
        super(c, new int[]{10, 16, 24, 32, 40});
    }

    public void RubberThicknessViewInit(View v)
    {
        initPanel(v);
    }

    public void setListener(RubberThicknessListener listener)
    {
        mListener = listener;
    }

    /**
     * A pick made before setListener, or with a null listener, is dropped.
     */
    @Override
    void onWidthPicked(int width)
    {
        if (mListener != null)
        {
            mListener.onThicknessSelected(width);
        }
    }

    public void HideRubberThickness()
    {
        hidePanel();
    }
}
