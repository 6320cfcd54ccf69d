/*
 * Opens a named asset and decodes it into a Bitmap, closing the stream afterwards.
 */
package com.velbedex.camoskinsforpe.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
  public static Bitmap getBitmapFromAsset(AssetManager assets, String strName) {
    InputStream inputStream = null;
    try {
      inputStream = assets.open(strName);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // If opening failed, the stream is null and BitmapFactory returns null, so callers must handle
    // a null bitmap.
    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
    try {
      if (inputStream != null) inputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bitmap;
  }
}
