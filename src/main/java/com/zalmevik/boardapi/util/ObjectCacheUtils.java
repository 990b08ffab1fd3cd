/*
 * Persistence helpers built on Java serialization. saveObject writes one object to a file,
 * creating parent folders and the file as needed, and deleteFile removes a file. Both return
 * success as a boolean and print failures instead of throwing them.
 */
package com.zalmevik.boardapi.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class ObjectCacheUtils {

    // model saving help method
    public static boolean saveObject(String filePath, Object value) {
        BoardLog.log("ObjectCacheUtils","saveObject filePath="+filePath);
        File file = new File(filePath);
        boolean success = false;
        FileOutputStream fo = null;
        ObjectOutputStream oo = null;
        try {
            // If the path is a bare file name, getParentFile returns null and this call throws.
            // The catch then handles it, so the method returns false.
            file.getParentFile().mkdirs();
            if (!file.exists())
                file.createNewFile();
            fo = new FileOutputStream(file);
            oo = new ObjectOutputStream(fo);
            oo.writeObject(value);

            // success is set only once writeObject returns, and a later failure while closing does
            // not reset it.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The object stream is closed before fo so that its buffered bytes reach the file
            // first.
            if (oo != null) {
                try {
                    oo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fo != null) {
                try {
                    fo.close();

					// Runs the shell sync command once the file stream is closed, which pushes
					// file buffers to storage. An IOException from launching it is only printed.
					Runtime.getRuntime().exec("sync");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    public static boolean deleteFile(String filePath) {
        boolean result = false;
        try {
            File file = new File(filePath);
            // A file that does not exist also returns false, the same as a failed delete.
            if (file.exists()) {
                if (file.delete()) {
                    result = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
