/*
 * Callback that receives the file path of a compressed image.
 */
package com.evtalor.autograph.utills;

public interface imgCompresIF {

    public void compressedImg(String compressFilePath);
}
