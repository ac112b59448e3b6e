/*
 * Copies a bundled asset out to the app's files, where the speech engine can open it by path.
 */
package com.ralrato.flutter_plugin_ralrato;

import android.content.Context;

import com.ralrato.util.AiUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /** Returns the copy of asset dirPath/name, or null when there is no such asset. */
    public static File copyRes(Context context, String dirPath, String name) {
        File target = new File(AiUtil.externalFilesDir(context), name);
        try (InputStream in = context.getAssets().open(dirPath + "/" + name)) {
            AiUtil.writeToFile(target, in);
            return target;
        } catch (IOException e) {
            return null;
        }
    }
}
