/*
 * Stores and reads the current save folder path and file name through AppSession's SystemConfig,
 * and picks a dated, numbered meeting file name that has no matching .pdf or .hmf file yet. Until
 * AppSession's settings field is assigned, the setters do nothing and the getters return an empty
 * string. The remaining helpers build paths under the external storage root.
 */
package com.zalmevik.boardapi.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class StorageManager {
	
	private static StorageManager instance; 
	private static String meetingSuffix = "会议纪要";
	private static String summaryDirName = ".会议纪要";
	private static String noteFolderName = "批注";

	public static synchronized StorageManager getInstance(){
	 	if (instance==null) {
            instance = new StorageManager();
        }
		return instance;
	}	

	public static void setFilePath(String path){
		SystemConfig settings = AppSession.getInstance().settings;
		if(settings != null){
			settings.putValue("file_path", path);
		}
	}
	public static String getFilePath(){
		String result = "";
		SystemConfig settings = AppSession.getInstance().settings;
		if(settings != null){
			result = settings.getValue("file_path", "");
		}
		return result;
	}
	
	public static void setFileName(String name){
		SystemConfig settings = AppSession.getInstance().settings;
		if(settings != null){
			settings.putValue("file_name", name);
		}
	}

	public static String getFileName(){
		String result = "";
		SystemConfig settings = AppSession.getInstance().settings;
		if(settings != null){
			result = settings.getValue("file_name", "");
		}
		return result;
	}
	/**
	 * The name is the yyyyMMdd date plus meetingSuffix plus a counter. For example, if .pdf or
	 * .hmf files exist for counters 01 and 02, the loop checks 01, then 02, then 03, and stops
	 * with file named ...03 while idx is 4.
	 */
	public static void createMeetingFolderName(){
		BoardLog.log("MyStorageManager","createMeetingFolderName");
		SimpleDateFormat sHourMinDF = new SimpleDateFormat("yyyyMMdd");
		String name =sHourMinDF.format(new Date())+meetingSuffix; 
		// An empty file path makes every candidate start with the separator, which places the
		// files at the filesystem root.
		String path = getFilePath();
		long idx = 1;
		String count;
		File file;
		File history;
		File hmf;
		String baseFoldername = (path + File.separator + name);
		new File(baseFoldername + "01");
		// find the first numbered name with neither a .pdf nor a .hmf file
		do {
			count = String.valueOf(idx);
			// Counts below 10 get a leading zero and larger ones are used as they are, so 9
			// becomes 09 while 10 stays 10.
			if (idx < 10) {
				count = "0" + String.valueOf(idx);
			}
			String foldername = name + count;
			file = new File(path + File.separator + foldername);
			history = new File(path + File.separator
					+ foldername + ".pdf");
			hmf = new File(path + File.separator + foldername
					+ ".hmf");
			idx++;
		} while (history.exists() || hmf.exists());
		
		BoardLog.log("MyStorageManager","createMeetingFolderName file name="+file.getName());
		SystemConfig settings = AppSession.getInstance().settings;
		if(settings != null){
			// The chosen name is saved under file_name, the same key getFileName reads. Nothing in
			// the loop creates a file or folder on disk.
			settings.putValue("file_name", file.getName());
		}
		
	}
	public static String getMeetingSuffix(){
		return meetingSuffix;
	}
	
	/**
	 * The summary folder name starts with a dot and sits directly under the external storage root.
	 */
	public static String getSummaryPath() {
		return Environment.getExternalStorageDirectory().getPath()
				+ File.separator  + summaryDirName;
	}

	public static String getExternalStoragePath(){
		return Environment.getExternalStorageDirectory().getPath();
	}
}
