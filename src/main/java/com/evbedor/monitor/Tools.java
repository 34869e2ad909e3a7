/*
 * Static helpers for debug output and version encoding. setVersion packs the package version name
 * into versionInfo. record and log append video frames or timestamped text to files in
 * /sdcard/Download, which init and initLog open only when first needed. setLog prepares a
 * directory and a timestamped log file. The open streams and their flags are static state shared
 * by every caller.
 */
package com.evbedor.monitor;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
	/**
	 * Starts at 0x1F000000 and keeps that value when the version name cannot be read; setVersion
	 * adds the encoded version on top of it.
	 */
	public static int versionInfo = 0x1F000000;
	
	 static FileOutputStream h264FileOutputStream = null;  
	 static boolean flag = false;
	 
	 static FileOutputStream logStream = null;  
	 static boolean flagLog = false;
	
	 
	public static void setVersion(Activity activity)
	{
		PackageManager packageManager;
		String versionNameStr = "";
		try {
			packageManager = activity.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					activity.getPackageName(), 0);
			versionNameStr = packInfo.versionName;
		} catch (Exception e) {
		}

		// Parts are read left to right: "2.3.4" adds 2*65536, then 3*256, then 4, giving
		// 0x1F020304 from the initial value. A name without a dot, such as "5", is parsed whole as
		// the patch. A non-numeric part throws NumberFormatException, which this method does not
		// catch.
		if (versionNameStr.equals("")) {
			versionInfo = 0x1F000000;
		} else {
			int major = 0;
			int minor = 0;
			int patch = 0;
			if (versionNameStr.contains(".")) {
				String str = versionNameStr.substring(0,
						versionNameStr.indexOf('.'));
				int iStrLength = versionNameStr.indexOf('.') + 1;
				versionNameStr = versionNameStr.substring(iStrLength,
						versionNameStr.length());
				major = Integer.parseInt(str);
				versionInfo += major * 256 * 256;
			}
			if (versionNameStr.contains(".")) {
				String str = versionNameStr.substring(0,
						versionNameStr.indexOf('.'));
				int iStrLength = versionNameStr.indexOf('.') + 1;
				versionNameStr = versionNameStr.substring(iStrLength,
						versionNameStr.length());
				minor = Integer.parseInt(str);
				versionInfo += minor * 256;
			}
			patch = Integer.parseInt(versionNameStr.substring(0,
					versionNameStr.length()));
			versionInfo += patch;
		}
	}
	 
	 public static void init(){
	        try { 
	        	String fileNmae = "";
	        	// Name is weekday, hour, minute and second, each set apart, so different times
	        	// within a week give different file names.
	        	fileNmae = fileNmae + new Date().getDay() + "_" + new Date().getHours() + "_" + new Date().getMinutes() + "_" + new Date().getSeconds();
	            h264FileOutputStream = new FileOutputStream("/sdcard/Download/h264" + fileNmae + ".h264");
	            flag = true;
	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	        }    
	    }
	 
	 public static void initLog(){
	        try { 
	        	String fileNmae = "";
	        	fileNmae = fileNmae + new Date().getDay() + "_" + new Date().getHours() + "_" + new Date().getMinutes() + "_" + new Date().getSeconds();
	            logStream = new FileOutputStream("/sdcard/Download/log" + fileNmae + ".txt");  
	            flagLog = true;
	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	        }    
	    }
	 
	 public static void write(byte[] h264frame, int iLength){  
	        try {  
	            // Each frame is written as a 4-byte big-endian length followed by the first iLength
	            // bytes of the frame.
	            h264FileOutputStream.write(intToBytes(iLength), 0, 4);
	            h264FileOutputStream.write(h264frame, 0, iLength);  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }    
	    }  
	 
	 public static void writeLog(byte[] logframe, int iLength){  
	        try {  
	        	logStream.write(logframe, 0, iLength);  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }    
	    }  
	
	/**
	 * The first call only opens the file and drops that frame, and frames are written from the
	 * next call on. If opening fails, flag stays false and each later call tries the open again.
	 */
	public static void record(byte[] pFrameBuffer, int iFrameLength){
            if (flag){
            	write(pFrameBuffer,iFrameLength);
            }else{
            	init();
            }
	}
	
	static boolean log2file = true;
	static String  logFileHead = "qiaoqiao_video_Log";
	public static void log(final String log)
	{
		
		DateFormat df = new SimpleDateFormat("[yy-MM-dd HH:mm:ss] ");
  	    String sLog =df.format(new Date());
  	    // Each line looks like "[yy-MM-dd HH:mm:ss] -message" followed by CRLF. As with record,
  	    // the message that triggers initLog is not written.
  	    sLog = sLog + "-" + log + "\r\n";
	 	if(flagLog){
	 		writeLog(sLog.getBytes(),sLog.getBytes().length);
	 	}else{
	 		initLog();
	 	}
	}
	
	public static byte[] intToBytes(int num)
    {
      byte[] bytes = new byte[4];
      for(int i = 0;i < 4;i++)
        bytes[i] = (byte)(num >>> 24 - i * 8);
      return bytes;
    }
	
	/**
	 * Because flag is still false, this call only opens the .h264 file and never touches the null
	 * buffer.
	 */
	public static void main(String[] args) {
		System.out.println(11);
		record(null,0);
	}
	
	public static void setLog(MainActivity mainActivity) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			DateFormat df = new SimpleDateFormat("[yy-MM-dd HH:mm:ss] ");
			String sLog = df.format(new Date());
			// The file name joins the directory, the bracketed timestamp and "log.txt"; any
			// failure here is only printed.
			filePath = path + sLog + "log" + ".txt";
			File f = new File(filePath);
			if (!f.exists()) {
				f.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static String filePath = "";
	static BufferedWriter w = null;
	static String path =  "/sdcard/" + "手机瞧瞧/";
}
