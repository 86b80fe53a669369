/*
 * Extracts a zip archive into a tmp folder under the app's files directory, recording progress in
 * iProgressPercent and the outcome in bLastResult. The constructor takes the file object an Smb
 * last left set. For an SMB source, ZipDecode first copies the remote file to tmp/zip.zip, which
 * accounts for progress 0 to 25. Entries are then unpacked with the jp.hishidama.zip library using
 * MS932 names, and the remaining 75 points are split evenly across them. ZipDecode hands off to
 * ZipPasswordDecode when a password is given or the plain read fails with a zip-related exception,
 * and getEntryPath keeps every output path inside tmp.
 */
package jp.co.ixverex.pfv;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipException;

import jcifs.smb.SmbFile;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipFile;
import jp.hishidama.zip.ZipPasswordException;

public class ZipEncript {

	private SmbFile _smbFile;
	private boolean _bSmbFile;
	private File _localFile;
	private File _installDirectory;
	private Context _context;
	
	public int iProgressPercent;
	public boolean bLastResult;
	

	/**
	 * In local mode _localFile is stored, but ZipDecode opens the path passed as strFileName. The
	 * tmp folder is created here, so getTempDir works at once.
	 */
	public ZipEncript(Context context,Smb smb) {
		Object objFile = smb.getFileInstance();
		_bSmbFile = smb.isSmb();
		if(_bSmbFile) {
			_smbFile = (SmbFile)objFile;
		} else {
			_localFile = (File)objFile;		
		}
		_context = context;
		setTempDir();
		
		iProgressPercent=0;
		bLastResult = false;
	}

	//フォルダごとファイル削除用
	public static boolean deleteFile(File objFile) {

		// Deletes depth-first, children before their parent. The first failure stops the walk and
		// returns false, leaving the remaining files in place.
		if(objFile.isDirectory()) {
			String[] strFileList = objFile.list();
			
			for(int i=0;i<strFileList.length;++i) {
				boolean success = deleteFile(new File(objFile,strFileList[i]));
				if(!success) return false;
			}
		}
		return objFile.delete();		
	}
	
	//zip一時展開終了処理(tmpは削除しない)
	public void close() {
		close(false);

	}

	//zip一時展開終了処理(bTmpDeleteがtrueの時のみtmpを削除)
	public void close(boolean bTmpDelete) {
		// Removes tmp only when bTmpDelete is true and tmp is a directory; exceptions are
		// swallowed, so close never throws.
		try{
			File objFile = new File(getTempDir());
			if (objFile.isDirectory() && bTmpDelete) {
				deleteFile(objFile);
				Log.d("DEBUG","DeleteTmpDir");
			}	
		} catch (Exception e) {
			
		}
	}
	
	//破棄時の終了処理(tmpは削除しない)
	@Override
	public void finalize() {
		try{
			close(false);
			super.finalize();
		} catch (Exception e) {			
		} catch (Throwable e) {
			
		}
	}
	
	//一時展開ファイル作成
	private void setTempDir() {
		_installDirectory = _context.getFilesDir();
		_installDirectory = new File(FileListReturn.returnPath(_installDirectory.getPath())+ "/" + "tmp");
		// mkdir creates a single level, so tmp is created only if its parent already exists.
		if(!_installDirectory.isDirectory())  _installDirectory.mkdir();    
	}
	
	//zip一時展開フォルダのセット
	public String getTempDir() {
		return  _installDirectory.getPath() + "/";		
	}

	//ZIP復号
	boolean ZipDecode(String strFileName,String strPassword)  {

		iProgressPercent = 0;

	    try {
			if(_bSmbFile) {

				// Copies the remote archive one byte at a time into the temp file; for example,
				// 512 of 1024 bytes gives 12 of the first 25 points.
				long iMaxSize = _smbFile.length();
				long iNowSize = 0;	
    	  		InputStream  in  = _smbFile.getInputStream();
	    	    byte[] b = new byte[1];
	    	    
	    	    // strFileName is replaced by the path of the temp copy, so the decode below and
	    	    // any password fallback read that copy.
	    	    strFileName = getTempDir() + "zip.zip";
	    	    if((new File(strFileName)).exists()) (new File(strFileName)).delete();
	    	    FileOutputStream outs = new FileOutputStream(strFileName);
	    	    int nextSize =0;
	    		
	    	    while ((nextSize = in.read(b)) != -1) {
	    	    	outs.write(b);
	    			iNowSize += nextSize;	
					iProgressPercent =(int)((float)iNowSize/(float)iMaxSize * 25);
	    	    }
	    		iProgressPercent =25;
	  	        outs.close();	    	        
    	        in.close();		
			}

			if(strPassword==null || strPassword.length()==0 || strPassword.equals("")) {
	    		ZipFile zf = new ZipFile(new File(strFileName),"MS932");
	    		Iterator<ZipEntry> zit = zf.getEntriesIterator();
	    		int iFileCount = 0;
	    		while(zit.hasNext()) {
		    		zit.next();
		    		iFileCount =iFileCount + 1;
	        	}
		    	// Entries are counted in a first pass so each gets an equal share. With 3 entries
		    	// each gets 25 points, and halfway through the second entry the value is
		    	// (int)(0.5*25 + 1*25) + 25 = 62.
		    	float fFileOnePercent = 75f/(float)iFileCount;
		    	
		    	int iNowFileCount = 0;
	    		zit = zf.getEntriesIterator(); // 項目情報

		        while(zit.hasNext()) {
	    		    ZipEntry ze = zit.next();
	    		    InputStream is = zf.getInputStream(ze);
	    		    long iMaxSize = ze.getSize();
	    		    long iNowSize = 0;
	    		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    		    byte[] b = new byte[1];
	    		    int nextSize = 0;
	    		    while ((nextSize = is.read(b)) != -1) {
						// Each entry is buffered whole in memory. Running out of memory becomes an
						// IOException, which reaches the general catch and returns false.
						if(nextSize!=0) {
							try{
	    		    			bos.write(b);	
								bos.flush();
							}catch (OutOfMemoryError e) {
							    throw new IOException("メモリの確保が出来ません");
							}
	    		    		iNowSize += nextSize;					
							iProgressPercent = (int)((float)iNowSize / (float)iMaxSize * fFileOnePercent + (float)iNowFileCount * fFileOnePercent) + 25;
						}
	    		    }
	    		    is.close();
				
	    		    //ファイル本体作成
		    		if(!ze.isDirectory()) {
		    		    
			    		// Directory entries are read but not written, though they still advance
			    		// iNowFileCount.
			    		String strEntryPath = getEntryPath(ze.getName());
			    		FileListReturn.makeDir(strEntryPath);
			    		if((new File(strEntryPath)).exists()) (new File(strEntryPath)).delete();
		    	        FileOutputStream objFile = new FileOutputStream(strEntryPath); 
						try {
		    	        	objFile.write(bos.toByteArray(),0,(int)iNowSize);
						}catch (OutOfMemoryError e) {
						    objFile.close();
						    bos.close();
						    bLastResult = false;				
						    return false;
						}
		    	        objFile.close();
		    	        bos.close();	 
					}
		    		iNowFileCount=iNowFileCount+1;
	    		}
	    		iProgressPercent = 100;
		        zf.close();
		       
	    		bLastResult = true;				
		        return true;
			} else {

			    return ZipPasswordDecode(strFileName,strPassword);
				
			}

    	} catch(ZipPasswordException e) {
		    // These exception types restart extraction on the same file through the password path.
		    // With a null password that attempt fails inside its own catch and returns false.
		    return ZipPasswordDecode(strFileName,strPassword);
    	} catch(ZipException e) {
		    return ZipPasswordDecode(strFileName,strPassword);
    	} catch(EOFException e) {
		    return ZipPasswordDecode(strFileName,strPassword);
    	} catch(NullPointerException e) {
		    return ZipPasswordDecode(strFileName,strPassword);
    	} catch (Exception e) {

			//log出力
			StackTraceElement[] elm = e.getStackTrace();
			Log.d("ERRORMSG",e.getMessage());
			for(int i=0;i<elm.length;++i){
				Log.d("ERRORTRACE", elm[i].toString());
			}

			// Any other failure ends with progress 100 and bLastResult false, so the progress
			// value still reads as finished.
			iProgressPercent = 100;
    		bLastResult = false;
			
		}
		return false;
	}


	//パスワードありzip復号
	boolean ZipPasswordDecode(String strFileName,String strPassword) {
	    // Starts at 25 because ZipDecode has already done any SMB copy.
	    iProgressPercent = 25;
		try{

    		ZipFile zf = new ZipFile(new File(strFileName),"MS932");
		    // The password is encoded in MS932, the same charset used for entry names.
		    zf.setPassword(strPassword.getBytes("MS932"));
	    	int iFileCount = 0;
	    	Iterator<ZipEntry> zit = zf.getEntriesIterator();
		    while(zit.hasNext()) {
	    		zit.next();
	    		iFileCount =iFileCount + 1;
        	}
	    	float fFileOnePercent = 75f/(float)iFileCount;
	    	
	    	int iNowFileCount = 0;
	    	zit = zf.getEntriesIterator(); // 項目情報
        
	        while(zit.hasNext()){
    		    ZipEntry ze = zit.next();
    		    InputStream is = zf.getInputStream(ze);
    		    long iMaxSize = ze.getSize();
    		    long iNowSize = 0;
    		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		    byte[] b = new byte[1];
    		    int nextSize = 0;
    		    while ((nextSize = is.read(b)) != -1) {
					bos.write(b);	
    		    	iNowSize += nextSize;					
					iProgressPercent = (int)((float)iNowSize / (float)iMaxSize * fFileOnePercent + (float)iNowFileCount * fFileOnePercent) + 25;
    		    }
    		    is.close();
    		    
			    // Because of this continue, a directory entry does not advance iNowFileCount here,
			    // unlike in ZipDecode.
			    if(ze.isDirectory()) continue;
			    String strEntryPath = getEntryPath(ze.getName());
			    FileListReturn.makeDir(strEntryPath);
    		    if((new File(strEntryPath)).exists()) (new File(strEntryPath)).delete();
    	        FileOutputStream objFile = new FileOutputStream(strEntryPath); 
	    		try {
    	        	objFile.write(bos.toByteArray(),0,(int)iNowSize);
				}catch (OutOfMemoryError e) {
			    	objFile.close();
			    	bos.close();
			    	bLastResult = false;
			    	return false;
				}
    	        objFile.close();
    	        bos.close();	 
		    }

			iProgressPercent = 100;
			zf.close();

    		bLastResult = true;

    		return true;
		} catch (Exception e) {
			iProgressPercent = 100;
    		bLastResult = false;
	
			StackTraceElement[] elm = e.getStackTrace();
			Log.d("ERRORMSG",e.getMessage());

			for(int i=0;i<elm.length;++i){
				Log.d("ERRORTRACE", elm[i].toString());

			}
			

		}
		return false;
	}
	
	//zipエントリの展開先パス(一時展開フォルダ内に限る)
	private String getEntryPath(String strEntryName) throws IOException {
		// Both paths are made canonical, so ".." is resolved: entry ../x lands outside base and is
		// rejected, while a/b.txt passes. The returned path is the non-canonical tmp path plus the
		// name.
		File base = new File(getTempDir()).getCanonicalFile();
		File target = new File(base, strEntryName).getCanonicalFile();
		if(!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("展開先が一時展開フォルダ外です: " + strEntryName);
		}
		return getTempDir() + strEntryName;
	}

	//ZIPかどうかの判別
	public static boolean isZip(String strFullPath) {
		// A path ending in ".zip" counts, case-insensitively, e.g. "a.ZIP" but not "a.zip.bak".
		return strFullPath.toUpperCase(Locale.ENGLISH).endsWith(".ZIP");
	}
	
}
