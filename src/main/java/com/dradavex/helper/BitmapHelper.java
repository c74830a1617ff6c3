/*
 * Saves a Bitmap as a PNG in the file FileCache gives for the name, replacing any earlier file.
 * PNG is lossless, so the quality value 100 has no effect.
 */
package com.dradavex.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dradavex.widget.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {
    public static void onSave(Context context, Bitmap bitmap, String bitName) {
        File fName = FileCache.Maker(context).getFile(bitName);
        if (fName.exists()) {
            fName.delete();
        }
        FileOutputStream out = null;
        try {
            // If createNewFile returns false, nothing is written and no error is raised. IO errors
            // are only printed, and the finally block closes the stream whenever it was opened.
            if (fName.createNewFile()) {
                out = new FileOutputStream(fName);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                Log.v("BitmapHelper", "文件保存完成：" + bitName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
