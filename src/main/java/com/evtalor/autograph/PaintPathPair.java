package com.evtalor.autograph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A stroke being drawn: its path with the paint it is drawn in.
 */
public class PaintPathPair
{
    private final Path path;
    private final Paint paint;

    /**
     * Keeps the given Path and Paint objects themselves, so changing either later changes what
     * draw paints.
     */
    public PaintPathPair(Path path, Paint paint)
    {
        this.path = path;
        this.paint = paint;
    }

    public void draw(Canvas canvas)
    {
        canvas.drawPath(path, paint);
    }
}
