/*
 * Copies an asset stream into memory in 4 KB chunks and decodes all collected bytes as UTF-8 at
 * the end, so multi-byte characters split across chunk boundaries still decode whole.
 */
package com.velbedex.camoskinsforpe.utils;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileReader {
    /**
     * Reads a whole asset as UTF-8 text.
     */
    public static String getStringFromFile(AssetManager assets, String fileName) throws IOException {
        InputStream in = assets.open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs after a normal read and after a read failure, so the asset stream is closed
            // before any IOException propagates.
            in.close();
        }
    }
}
