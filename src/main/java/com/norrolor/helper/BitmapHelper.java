/*
 * Writes a Bitmap as a PNG into the file FileCache resolves for fileName, replacing any existing
 * file. I/O errors are printed and swallowed, and no result reaches the caller.
 */
package com.norrolor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.norrolor.widget.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    /**
     * 保存文件（PNG格式）
     */
    public static void onSave(Context context, Bitmap bm, String fileName) {
        FileOutputStream fos = null;

        File f = FileCache.Maker(context).getFile(fileName);
        // The old file is deleted first so that createNewFile can succeed. If it returns false,
        // nothing is written and nothing is logged.
        if (f.exists()) {
            f.delete();
        }

        try {
            if (f.createNewFile()) {
                fos = new FileOutputStream(f);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                Log.v("BitmapHelper", "文件保存完成：" + fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
