/*
 * Copies a bundled asset into the app's private files directory, dropping any folders from its
 * path, and returns the copy's full path, or an empty string on any error. assetFolder returns
 * that same directory with a trailing separator.
 */
package eu.chainfire.cf3d;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Asset {
    public static String assetFolder(Context context) {
        return context.getFilesDir() + File.separator;
    }

    public static String extractAssetToFile(Context context, String src) {
        try {
            String dst = src;
            // Keeps only the part after the last slash, e.g. shaders/a.shader becomes a.shader.
            while (dst.indexOf("/") > -1) {
                dst = dst.substring(dst.indexOf("/") + 1);
            }
            dst = context.getFilesDir() + File.separator + dst;
            File extFile = new File(dst);
            if (extFile.exists()) {
                extFile.delete();
            }
            // The old copy was deleted first so a fresh one gets written; if the delete did not
            // take, the existing file's path is returned as it is.
            extFile = new File(dst);
            if (extFile.exists()) {
                return dst;
            }
            InputStream in = context.getAssets().open(src);
            OutputStream out;
            try {
                out = new FileOutputStream(dst);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            try {
                byte[] buf = new byte[4096];
                int s;
                while (in.available() > 0) {
                    s = in.read(buf, 0, buf.length);
                    out.write(buf, 0, s);
                }
            } finally {
                out.close();
                in.close();
            }
            return dst;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
