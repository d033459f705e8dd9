/*
 * Static slots for one drawable, paint and bitmap, all null until some class assigns them.
 */
package com.evtalor.autograph.utills;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class Constant {
    public static Drawable drawable;
    public static Paint mBitmapPaint;
    public static Bitmap bitmap;
}
