/*
 * File-system helpers for the app's storage: picking and preparing the external or internal cache
 * folder, saving and reading cache files, and copying, measuring and recursively deleting folders.
 * ensureExternalDir is both the mounted-state check and the place where the app folder gets
 * created, and getCacheDirPath relies on it. Most methods print and swallow their exceptions and
 * return a default value; copyFile declares IOException to its caller.
 */
package com.cytaren.app.model.file;

import android.os.Environment;
import android.os.StatFs;

import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.constants.AppConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件工具
 *
 */
public final class FileUtil {
	/**
	 * 判断外部SD卡是否可写
	 * @return true:可写|false:不可写
	 */
	public static boolean ensureExternalDir() {
		boolean ret = false;
        String status = Environment.getExternalStorageState();

        // The result depends only on the mounted state; the app folder is created along the way
        // when missing.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
        	ret = true;
        	File appFolder = new File(Environment.getExternalStorageDirectory(), AppConstants.appFolderName);
        	if(!appFolder.exists()){
        		appFolder.mkdirs();
			}
        }
		return ret;
	}

	/**
	 * 删除指定文件夹的所有文件
	 * @param path 文件夹路径
	 * @return 是否删除过子文件夹
	 */
	public static boolean deleteChildren(String path) {
		boolean deletedFolder=false;
		File dirFile = new File(path);
		// A missing path or a plain file is left untouched and reports false.
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return deletedFolder;
		}
		String[] tempList = dirFile.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			// The child path works with or without a trailing separator, so "/a/" and "/a" both
			// give "/a/x".
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			// Subfolders are emptied and then removed. The return value only records whether this
			// level had any subfolder.
			if (temp.isDirectory()) {
				deleteChildren(path+"/"+ tempList[i]);//先删除文件夹里面的文件
				deleteFile(path+"/"+ tempList[i]);//再删除空文件夹
				deletedFolder=true;
			}
		}
		return deletedFolder;
	}

	/**
	 * 删除文件夹及其内部的所有文件
	 * @param path 文件夹路径
	 */
	private static void deleteFile(String path) {
		try {
			deleteChildren(path);
			// The folder is deleted only after deleteChildren has emptied it, because File.delete
			// cannot remove a non-empty directory.
			File myFilePath = new File(path);
			myFilePath.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取存储文件夹路径
	 */
	public static String getCacheDirPath() {
		if (ensureExternalDir()) {
			// External storage is used when mounted, otherwise the app's private files folder;
			// both paths end with "/cytaren/".
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/cytaren/";
		}

		return CytarenApplication.getAppContext().getFilesDir().getAbsolutePath() + "/cytaren/";
	}
	

	/**
	 * 将byte[]数据保存成文件
	 * @param data 数据
	 * @param fileName 文件名
	 * @return 保存的文件
	 */
	public static File saveBytesToCache(byte[] data, String fileName) {
		File f = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			File dir = new File(AppConstants.storagePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// fileName is appended with no separator, so storagePath must end with one.
			f = new File(AppConstants.storagePath + fileName);
			// f is assigned before the stream opens, so a failure while opening or writing still
			// returns the File. Null comes back only when the failure happens earlier.
			fos = new FileOutputStream(f);
			bos = new BufferedOutputStream(fos);
			bos.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return f;
	}

	/**
	 * 计算sdcard上的剩余空间
	 * @return 剩余空间(KB)，未挂载时为-1
	 */
	public static long getAvailableSdSpace() {
		long availableMemory = 0;
		String sdcardState = Environment.getExternalStorageState();
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// The result is in KB: 1000 free blocks of 4096 bytes give 4096000 / 1024 = 4000.
				// An exception here leaves 0, which differs from the -1 returned when storage is
				// not mounted.
				availableMemory = (availableBlocks * blockSize)/1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			availableMemory = -1;
		}

		return availableMemory;
	}
	
	/**
	 * 取得文件夹大小
	 * @param dir 文件夹
	 * @return 大小(字节)
	 */
	public static long getDirectorySize(File dir) {   		     		 
        long dirSize = 0;   
        // Sums file lengths in bytes, recursing into subfolders; a missing folder counts as 0.
        if (dir.exists()) {   
            File[] children = dir.listFiles();   
            for(int i=0;i<children.length;i++){
            	if(children[i].isDirectory())
            		dirSize = dirSize + getDirectorySize(children[i]);
            	else
            		dirSize = dirSize + children[i].length();
            }
        }   
        return dirSize;   
    }
	
	/**
	 * 复制文件
	 * @param src 源文件
	 * @param des 目标文件
	 * @throws IOException
	 */
	public static void copyFile(File src, File des) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(des));
			// Copies in 5 KB chunks, writing only the ln bytes that each read filled.
			byte[] buffer = new byte[5 * 1024];
			int ln = 0;
			while ((ln = in.read(buffer)) != -1) {
				out.write(buffer, 0, ln);
			}
			out.flush();
		} finally {
			if (in != null) {
				in.close();
			}

			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * 从缓存中读取文件，转换为String
	 * @param filePath 文件路径
	 * @return 文件内容
	 */
	
	public static String readFileToString(String filePath){  
		String content = "";  
		try{  
			 File file = new File(filePath);  
			 if(file.isFile() && file.exists()){ //判断文件是否存在  
				 InputStreamReader inStReader = new InputStreamReader(new FileInputStream(file),"UTF-8");  
				 BufferedReader buffReader = new BufferedReader(inStReader);  
				 String line = "";  
				 while((line = buffReader.readLine()) != null){  
					 // readLine strips line endings, so each line is rejoined with "\n". A file
					 // without a final newline gains one, and CRLF line endings come back as LF.
					 content += line + "\n";  
				 }  
				 inStReader.close();  
			}  
		 } catch(Exception e){  
		     e.printStackTrace();  
		 }  
		// A missing file and a read error both yield an empty string.
		return content;  
	 }
}
