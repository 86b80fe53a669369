/*
 * Path string helpers: returnPath drops the last "/"-separated segment, and makeDir uses it to
 * create the parent folders of a file path.
 */
package jp.co.ixverex.pfv;

import android.util.Log;

import java.io.File;

public class FileListReturn {
	/**
	 * ファイル名を除いたパスを返す
	 * @param strPath
	 * @return
	 */
	public static String returnPath(String strPath) {
		// Examples: "sdcard/DCIM/" gives "sdcard/", and "sdcard/" gives "/". "/x" and "/" both
		// give "/". A path with no "/" comes back unchanged.
		int iStart = strPath.lastIndexOf("/");
		String strRet;
		
		if (iStart < 0) {
			// 既にフォルダ名しかない
			strRet = strPath;
		} else {
			// ファイル名を外す
			String strSplitPath[] = strPath.split("[/]");
			if (strSplitPath.length == 0 || strSplitPath.length == 1)
				strRet = "/";
			else {
				strRet = "";
				for (int i = 0;i < strSplitPath.length - 1;i++)
					strRet += (strSplitPath[i] + "/");
			}
		}
		return strRet;

	}
	
	/**
	 * ディレクトリを生成する
	 */
	public static void makeDir(String strPath) {
		String strLoopPath = returnPath(strPath);
		// Equal means the path has no "/", so there is nothing to create.
		if (strLoopPath.equals(strPath) == false) {
			File mdev = new File(strLoopPath);
			if (mdev.exists() == false) {
				try {
					mdev.mkdirs();
				} catch (Exception e) {
					Log.d("ERRORS",e.getMessage());
				}
			}
		}		
		
	}
}
