/*
 * Static fields hold one bitmap and three flags, all false by default, readable app-wide.
 */
package com.evtalor.autograph.utills;

import android.graphics.Bitmap;

public class AutographBitmap {
    public static Bitmap scanBitmap;
    public static boolean isAddLoad=false;
    public static boolean isTransparent=false;
    public static boolean isEmail=false;
}
