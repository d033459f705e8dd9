package com.evtalor.autograph;

/**
 * The width and height of the exported image, which ExportActivity.SaveImage reads.
 */
public class Process_Autograph {
    /**
     * Both are 0 until something assigns them.
     */
    int w;
    int h;
}
