/*
 * Builds the app's storage folder paths and creates any folders that are missing. Each method uses
 * the external storage root when it is mounted, otherwise the app's internal files directory. It
 * then appends a fixed HomeRule path and calls mkdirs on any folder that does not exist yet.
 */
package com.torrotor.hr.synchronize;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class NoteFileHelper {

	public static final String PROJECT_NAME = "'HomeRule";

	public static String getFilePath(Context mContext) {
		String savePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/HomeRule/";
		} else {
			savePath = mContext.getFilesDir().getAbsolutePath()
					+ "/HomeRule/";
		}
		File savedir = new File(savePath);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		// 创建一个camera的文件夹
		savePath = savePath + "Camera" + "/";
		File Cdir = new File(savePath);
		if (!Cdir.exists()) {
			Cdir.mkdirs();
		}
		// The returned path is the Camera folder inside HomeRule and ends in a slash, so callers
		// can append a file name directly.
		return savePath;
	}
	
	 public static String getRecordPath(Context mContext){
         String savePath;
         if (Environment.getExternalStorageState().equals(
                         Environment.MEDIA_MOUNTED)) {
                 savePath = Environment.getExternalStorageDirectory()
                                 .getAbsolutePath() + "/HomeRule/Record/";
         } else {
                 savePath = mContext.getFilesDir().getAbsolutePath()
                                 + "/HomeRule/Record/";
         }
         File savedir = new File(savePath);
         if (!savedir.exists()) {
                 savedir.mkdirs();
         }
        
         return savePath;
 }
}
