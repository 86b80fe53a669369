package jp.co.ixverex.pfv;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

/*
 * PFV用各ファイル本体用クラス
 *
 */

public class Smb  extends FileListReturn{

	private SmbFile _smbFile;		//SMBファイルオブジェクト
	private File _localFile;		//ローカルファイルオブジェクト

	/**
	 * Reset to false at the start of getFiles and set true when an SMB listing fails, so callers
	 * read it after getFiles returns.
	 */
	public boolean bError;					//SMBエラー時のみtrue:初期はfalse
	
	private boolean _bSmbEnable;		//SMBファイル操作:true/ローカルファイル操作:false
	private String _strDomain;
	private String _strUserName;
	private String _strPassword;
	private String _strUri;
	private String _strHostName;
	private boolean _bViewDirectoryOnly;
	
	//コンストラクタ
	//SMB接続
	//strDomain,strUserName,strPassword,strHostNameを指定し,ファイルパスはputSmbFile等で指定
	public Smb(String strDomain,String strUserName,String strPassword,String strHostName){
		bError = false;
		_bSmbEnable = true;
		_smbFile = null;
		_strDomain = strDomain;	
		_strUserName = strUserName;
		_strPassword = strPassword;
		_strHostName = strHostName;
		_bViewDirectoryOnly = false;
		_strUri = "smb://";
		if(_strDomain!=null && !_strDomain.equals("")) {
			_strUri = _strUri + _strDomain + ";";  
		}
		_strUri = _strUri +  _strUserName	+ ":" + _strPassword  +  "@" + _strHostName + "/";
	}
	
	//コンストラクタ(ローカルの時)
	//指定はファイルパスのみ
	public Smb() {
		bError = false;
		_bSmbEnable = false;
		_smbFile = null;
		_strDomain = null;
		_strUserName = null;
		_strPassword = null;
		_strHostName = null;
		_bViewDirectoryOnly = false;
		_strUri = null;
	}
	
	//ローカル時のセットアップ
	public void setSmbDisable() {
		_bSmbEnable = false;
	}
	
	//ファイルリストにディレクトリのみ表示
	public void setDirectoryOnly() {
		_bViewDirectoryOnly = true;		
	}

	//PFVサーバー(SMBサーバー)にファイルを保存する(テキストファイル書き込み用)
	//strPath pfv/sample/abc.txt 等
	//strData 書き込みデータ本体
	//戻り値 true 保存成功
	public boolean putSmbFile(String strPath,String strData){
		// The text is sent as bytes in the platform default charset, via getBytes().
		return putSmbFile(strPath,strData.getBytes());
	}
	//PFVサーバー(SMBサーバー)にファイルを保存する(バイナリ用)
	//strPath   pfv/sample/abc.txt 等
	//byte[] strData  書き込みデータ本体
	//戻り値 true 保存成功
	public boolean putSmbFile(String strPath,byte[] strData) {
		SmbFileOutputStream fOut = null;	
		boolean bRet = false;
		try{
			// The base URI already ends in '/', so strPath is given without a leading slash, as in
			// pfv/sample/abc.txt.
			_smbFile = new SmbFile(_strUri  + strPath);
			fOut = new SmbFileOutputStream(_smbFile);
	    	fOut.write(strData);
	    	fOut.close();
	    	bRet = true;
		} catch (Exception e) {
			// Any exception gives false; nothing is thrown to the caller.
			bRet = false;
		} finally {
			// On success the stream has already been closed; this close covers a failure after
			// opening, and _smbFile is cleared in both cases.
			if(fOut!=null) try { fOut.close(); } catch (IOException e) { e.printStackTrace(); }
			_smbFile = null;
		}
		return bRet;
	}

	//ローカルにファイルを保存する(テキストファイル書き込み用)
	//strPath ./abc.txt 等
	//strData 書き込みデータ本体
	//戻り値 true 保存成功
	public boolean putLocalFile(String strPath,String strData) {
		return putLocalFile(strPath,strData.getBytes());
	}

	//ローカルにファイルを保存する(バイナリ用)
	//strPath ./abc.txt 等
	//byte[] strData 書き込みデータ本体
	//戻り値 true 保存成功
	public boolean putLocalFile(String strPath,byte[] strData) {
		FileOutputStream fOut = null;
		boolean bRet = false;
		try{
			
			_localFile = new File(strPath);
			fOut = new FileOutputStream(_localFile);
			fOut.write(strData);
	    	fOut.close();
	    	bRet = true;
		} catch (Exception e) {
		} finally {
			if (fOut != null) try { fOut.close(); } catch (IOException e) { e.printStackTrace(); }
			_localFile = null;
		}
		return bRet;
	}

	//フルパス付きのファイルからファイル名のみを抽出
	public static String getFileName(String strFullPath) {
		// For example, pfv/sample/abc.txt gives abc.txt. String.split drops trailing empty parts,
		// so a/b/ gives b, and "/" splits to an empty array and is returned whole.
		String[] strSplit = strFullPath.split("/");
		if(strSplit.length==0) return strFullPath;
		return strSplit[strSplit.length-1];
	}

	//現在がSMB接続時か?
	//true:...SMB接続時/false:...ローカル時
	public boolean isSmb() {
		return _bSmbEnable;
	}
	
	//ファイルクラスのゲッター
	//isSMBの値に応じて(true時)smbFileクラスを返す
	//             (false時)Fileクラスのインスタンスを返す
	public Object getFileInstance() {
		// Returns whatever the matching field holds now, which is null after any put or get call
		// because those clear it in finally.
		return _bSmbEnable ? getSmbFileInstance() : getLocalFileInstance();
	}

	//Fileクラスのゲッター
	//isSMBの値に応じて(false時)Fileクラスのインスタンスを返す
	private File getLocalFileInstance(){
		return _localFile;
	}
	
	//smbFileクラスのゲッター
	//isSMBの値に応じて(true時)smbFileクラスのインスタンスを返す
	private SmbFile getSmbFileInstance(){
		return _smbFile;
	}
	

	//SMBサーバーからファイルを読み込み(デコードはまだせず)
	//指定はSMBサーバー上の相対パス(pfv/sample/abc.pfvd/abc.dat等)
	//戻り値　読み込んだ値のbyte[]のみ
	public byte[] getSmbFile(String strPath) {
		SmbFileInputStream fIn = null;	
		byte[] retData;
		try{
			_smbFile = new SmbFile(_strUri  + strPath);
			// The buffer is sized from the remote length before the file is opened, and a single
			// read call fills it; on any failure the message is logged and null is returned.
			retData = new byte[(int)_smbFile.length()];
			fIn = new SmbFileInputStream(_smbFile);
	    	fIn.read(retData, 0, retData.length);
	    	fIn.close();
		} catch (Exception e) {
			Log.d("SMBEXCEPT",e.getMessage());
			retData = null;
		} finally {
			if(fIn!=null) try { fIn.close(); } catch (IOException e) { e.printStackTrace(); }
			_smbFile = null;
		}
		return retData;
	}

	//ローカルからファイルを読み込み
	//指定はローカルの相対パス(pfv/sample/abc.pfvd/abc.dat等)
	//戻り値　読み込んだ値のbyte[]のみ
	public byte[] getLocalFile(String strPath)  {
		FileInputStream fIn = null;	
		byte[] retData;
		try{
			_localFile = new File(strPath);
			// Same pattern as getSmbFile: a buffer sized to the file length, one read call, and
			// null on any exception.
			retData = new byte[(int)_localFile.length()];
			fIn = new FileInputStream(_localFile);
	    	fIn.read(retData, 0, retData.length);
	    	fIn.close();
		} catch (Exception e) {
			retData = null;		
		} finally {
			if(fIn!=null) try { fIn.close(); } catch (IOException e) { e.printStackTrace(); }
			_localFile = null;
		}
		return retData;
	}
	

	//リストを返す
	//(上ディレクトリとファイルまたはローカルのディレクトリとファイルのみ)
	//strPathで読み込みディレクトリのパスを指定
	public String[] getFiles(String strPath) {
		String[] retList = null;
		bError = false;
		if(_bSmbEnable) {

			try{

				//SMBの一覧取得はバックグラウンドスレッドで行い結果を待つ
				retList = new AsyncTask<Integer, Void, String[]>(){

					// Lists the share off the calling thread. The class-loading errors that
					// getSmbFiles rethrows become an empty result here, with bError set.
					@Override
					protected String[] doInBackground(Integer... params){
						String[] retList;
						try {
							retList = getFileList(getSmbFiles(strPath));
						}catch(ExceptionInInitializerError |NoClassDefFoundError e){
							bError = true;
							retList = new String[0];
						}
						return retList;
					}


				}.execute(0).get();

			}catch(Exception e){
				// Any exception from execute or from the blocking get leaves retList null and sets
				// bError.
				bError = true;
			}
		} else {
			retList = getFileList(getLocalFiles(strPath));
		}
	
		//ファイルリストソート
		Arrays.sort(retList,1,retList.length);

		// The sort above starts at index 1, so "[..]" stays first. The rest sort by plain string
		// order, with '[' between upper and lower case: "[b]", "a.txt", "C.txt" become "C.txt",
		// "[b]", "a.txt".
		return retList;
	}

	////////////////以下　単なるファイル一覧取得等 /////////////
	
	//smbファイル一覧取得
	public SmbFile[] getSmbFiles(String strPath)  {
		SmbFile[] retList;
		try {
			// The field keeps this directory object after the method returns. An SmbException from
			// the listing, such as when no server is reachable, becomes an empty array with bError
			// set.
			_smbFile = new SmbFile(_strUri  + strPath);
			retList = _smbFile.listFiles();

		//ネットワーク上にSMBサーバーが無い場合のエラー対応
		}catch(SmbException e) {
			bError = true;
			retList = new SmbFile[0];
		}catch(NoClassDefFoundError e){
			bError = true;
			throw(e);
		}catch(ExceptionInInitializerError e){
			bError = true;
			throw(e);
		}catch(Exception e) {
			bError = true;
			retList = new SmbFile[0];
		}

		return retList;
	}

	//ローカルファイル一覧取得
	//strPathが未入力の場合はルートディレクトリを選択する
	public File[] getLocalFiles(String strPath)  {
		
		File[] retList;
		try{
			String dir="";
			// An empty string lists the root "/". A null strPath makes new File throw, which
			// yields an empty array.
			if("".equals(strPath)) {
				dir = "/";
			}else {
				dir = strPath;
			}
			_localFile = new File(dir);
			// File.listFiles returns null when dir is not a readable directory; that null is
			// passed on, and getFileList handles it.
			retList = _localFile.listFiles();
		} catch (Exception e) {
			retList = new File[0];
		}
		return retList;

	}


	
	
	////////////////以下　ファイル一覧リスト取得 /////////////

	public String[] getFileList(SmbFile[] smbFile) {
		// These instance overloads apply the directory-only flag set by setDirectoryOnly.
		return getFileList(smbFile,_bViewDirectoryOnly);
	}
	
	public String[] getFileList(File[] localFile) {
		return getFileList(localFile,_bViewDirectoryOnly);
	}
	
	
	/**
	 * Puts "[..]" first, then each entry in listing order: directories as [name], files as plain
	 * names unless bViewDirectoryOnly is set.
	 */
	static String[] getFileList(SmbFile[] smbFile,boolean bViewDirectoryOnly) {
		List<String> strList = new ArrayList<String>();	

		strList.add("[..]");

		if(smbFile!=null) {
			for(int i=0;i<smbFile.length;++i) {

				try{
					Log.d("DIR","DIRNAME=" + smbFile[i].getName() + " Attr=" + smbFile[i].getAttributes());
					//ディレクトリ属性または属性なしはディレクトリとして扱う
					if( (smbFile[i].getAttributes() & SmbFile.ATTR_DIRECTORY) == SmbFile.ATTR_DIRECTORY  ||
					      smbFile[i].getAttributes() == 0){

						// An entry counts as a directory when ATTR_DIRECTORY is set or its
						// attributes are 0. Every '/' is removed from its name, so docs/ becomes
						// [docs].
						strList.add("[" + smbFile[i].getName().replace("/","") + "]");
					} else {
						if(!bViewDirectoryOnly) {
							strList.add(smbFile[i].getName());
						}
					}

				} catch(Exception e) {
					// An entry whose name or attributes cannot be read is logged and skipped; the
					// rest of the list is still built.
					Log.d("SMBERR",e.getMessage());
				}
			}
			return strList.toArray(new String[strList.size()]);

		} else {
			// For a null array the list holds only "[..]", which fits the one-slot array, so the
			// result is {"[..]"}.
			return strList.toArray(new String[1]);
		}
	}

		
	static String[] getFileList(File[] localFile,boolean bViewDirectoryOnly) {
		List<String> strList = new ArrayList<String>();	

		strList.add("[..]");

		if(localFile!=null) {
			for(int i=0;i<localFile.length;++i) {

				try{
					Log.d("DIR","LOCAL DIRNAME=" + localFile[i].getName());
					
					// Local entries are judged by File.isDirectory instead of attribute bits.
					if(localFile[i].isDirectory()) {
						strList.add("[" + localFile[i].getName().replace("/","") + "]");
					} else {
						if(!bViewDirectoryOnly) {
							strList.add(localFile[i].getName());
						}
					}

				} catch(Exception e) {
					Log.d("SMBERR",e.getMessage());
				}
			}
			return strList.toArray(new String[strList.size()]);

		} else {
			return strList.toArray(new String[1]);
		}
	}
	
	public String getHostName() {
		return _strHostName;
	}
}
