/*
 * Static helpers for file and asset I/O. Chat message lists are saved either as text, one line per
 * message, or as a single serialized list object, and are loaded back by the matching reader.
 * Other methods read and format file sizes, read an asset as a whole string, append a timestamped
 * entry to a log file that is deleted once it grows past 500 whole MiB, and build an
 * external-storage log path from the process name. Each method opens and closes its own streams
 * and shares only the size constants, and I/O errors are printed and answered with null, an empty
 * string, 0 or false where the method returns a value.
 */
package com.zalmevik.videoconference.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.engine.model.ConferenceChatMessage;
import com.zalmevik.conference.util.TimeUtil;
import com.ju.lib.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Size units in bytes for bytes2kb; 1024^3 = 1,073,741,824 still fits in an int.
     */
    private static final int GB = 1024 * 1024 * 1024;

    private static final int MB = 1024 * 1024;

    private static final int KB = 1024;

    public FileUtil() {

    }

    /**
     * Reads the file as UTF-8 line by line and prints qualifying lines to standard output. Nothing
     * is ever added to the list, so the result is empty on success and null when the file cannot
     * be opened or read.
     */
    public static List<ConferenceChatMessage> readFile(String pathName) {
        List<ConferenceChatMessage> list = new ArrayList<>();
        try {
            FileInputStream fileInputStream = new FileInputStream(pathName);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line;
            while ((line = br.readLine()) != null) {
                String array[] = line.split(",");
                // Only a line with at least three comma-separated fields is printed; a plain message
                // line, as writeFile writes it, is passed over.
                if (array.length > 2) {
                    System.out.println(array[0] + " : " + array[1] + " : " + array[2]);
                }
            }
            br.close();
            inputStreamReader.close();
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Overwrites pathName with one line per message, each made of getMessage() followed by a tab
     * and a newline. I/O errors are only printed, so the caller cannot tell whether the write
     * succeeded.
     */
    public static void writeFile(String pathName, List<ConferenceChatMessage> list) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(pathName));
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            BufferedWriter bw = new BufferedWriter(outputStreamWriter);
            for (ConferenceChatMessage message : list){
                bw.write(message.getMessage()+"\t\n");
            }
            bw.close();
            outputStreamWriter.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the whole list with Java serialization, so the list and every message in it must be
     * Serializable; otherwise writeObject throws NotSerializableException, an IOException that is
     * only printed here. readObject reads the file back.
     */
    public static void writeObject(String filePath, List<ConferenceChatMessage> list){
        try {
            File file = new File(filePath);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(list);
            objectOutputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the list stored by writeObject, or returns null if the file is missing, is
     * unreadable or names a class that cannot be resolved. The cast checks only that the object is
     * a List; its element types are not checked.
     */
    public static List<ConferenceChatMessage> readObject(String filePath){
       try {
           File file = new File(filePath);
           FileInputStream fileInputStream = new FileInputStream(file);
           ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
           try {
               List<ConferenceChatMessage> result = (List<ConferenceChatMessage>) objectInputStream.readObject();
               objectInputStream.close();
               fileInputStream.close();
               return result;
           } catch (ClassNotFoundException e) {
               e.printStackTrace();
               objectInputStream.close();
               fileInputStream.close();
               return null;
           }
       } catch (IOException e) {
           e.printStackTrace();
       }
        return null;
    }

    /**
     * Picks the largest unit with a whole count of at least one and drops the remainder through
     * integer division. For example, 3,000,000 bytes gives 3,000,000 / 1,048,576 = 2, so "2M";
     * 1,536 gives "1K"; 500 gives "500B".
     */
    public static String bytes2kb(long bytes) {
        DecimalFormat df3 = new DecimalFormat("#");
        if (bytes / GB >= 1) {
            return df3.format(bytes / GB) + "G";
        }
        if (bytes / MB >= 1) {
            return df3.format(bytes / MB) + "M";
        }
        if (bytes / KB >= 1) {
            return df3.format(bytes / KB) + "K";
        }
        return bytes + "B";
    }

    /**
     * 获取指定文件大小
     *
     * @return
     */
    public static int getFileSize(String filePath) {
        // Returns 0 both for a missing path and for a directory, so 0 does not by itself mean an
        // empty file.
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            int fileSize = (int) file.length();
            return fileSize;
        } else {
            int fileSize = 0 ;
            return fileSize;
        }

    }

    /**
     * Loads the asset whose name is given in type and decodes it as UTF-8; on any exception the
     * empty string is returned.
     */
    public static String getServiceOrPrivacy(Context context, String type) {
        String result = "";
        try {
            //AssetManager是管理者，通过实例化它，来访问asset中的资源文件。
            AssetManager assetManager = context.getAssets();
            //assetManager.open()方法可以打开Asset中的资源文件，得到InputStream类型的数据流。
            InputStream is = assetManager.open(type);
            //新建缓冲区
            byte[] buffer = new byte[is.available()];
            // The buffer is sized by available() and filled by one read call.
            is.read(buffer);
            result = new String(buffer, "UTF-8");
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (result);
    }

    /**
     * Appends info, prefixed with the current formatted time and a colon, to a file named log
     * inside sourceDirPath, with no newline added. Returns true only when both write and flush
     * finish without an exception.
     */
    public static boolean writeCrashLog(String sourceDirPath, String info) {
        String destFullFileName = StringUtils.jointString(sourceDirPath, File.separator + "log");
        info = StringUtils.jointString(TimeUtil.stampToDate(TimeUtil.getTimeStamp()), ":", info);
        FileOutputStream fos = null;
        boolean success = false;
        try {
            if (!TextUtils.isEmpty(destFullFileName)) {
                File file = new File(destFullFileName);
                // Size in whole MiB from integer division, so the file is deleted only once it
                // reaches 501 MiB (525,336,576 bytes); the append below then starts a fresh file.
                int size = FileUtil.getFileSize(destFullFileName) / (1024 * 1024);
                if (file.exists() && size > 500) {
                    file.delete();
                }
                if (!file.exists()) {
                    file = new File(destFullFileName);
                }
                // true opens the stream in append mode, so earlier entries are kept.
                fos = new FileOutputStream(file, true);
                // getBytes() encodes with the platform default charset.
                fos.write(info.getBytes(), 0, info.getBytes().length);
                fos.flush();
                success = true;
            }
        } catch (Exception e) {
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
        return success;
    }

    /**
     * Builds <external storage>/benefm/<process name>/ with a trailing slash and turns colons in
     * the process name into underscores; "health" is used when no process name is found. Only the
     * string is built; no directory is created. If the canonical path lookup throws, path stays
     * null and the string starts with "null".
     */
    public static String getLogPath(){
        String path = null;
        String mainProcessName = LogUtil.getProcessName();
        if ( mainProcessName == null){
            mainProcessName = "health";
        }else {
            mainProcessName = mainProcessName.replaceAll(":", "_");
        }
        try {
            path = Environment.getExternalStorageDirectory().getCanonicalPath();
        }catch (Exception e){
            e.printStackTrace();
        }

        String LOGFILE_PATH = path + "/benefm" + "/" + mainProcessName + "/";
        com.zalmevik.conference.engine.utils.LogUtil.d(TAG, "LOGFILE_PATH:", LOGFILE_PATH);
        return LOGFILE_PATH;
    }

    /**
     * Deletes whatever file is at path, if present, and ignores whether the delete worked.
     */
    public static void deleteApk(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
