/*
 * Builds and re-shows an AlertDialog for browsing folders on local storage (starting at
 * "/[sdcard]") or on a remote host reached through an Smb object, and reports the choice through
 * IFileDialogResultCallBack. The current folder lives in _strFullPath, and _nowSmb decides where
 * listings come from. setPathView updates the path and asks _nowSmb for entries, then setFileView
 * inflates a fresh layout into _builder and wires the list and buttons. Because each step only
 * changes the builder, the dialog is recreated from it afterwards. The first dialog must come from
 * ShowDialog or PostShowDialog, called after setPathView. Entry names starting with "[" are
 * treated as folders, and other names as files.
 */
package jp.co.ixverex.pfv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ファイル選択ダイヤログを出力する
 *
 */
public class FileDialog{
	/**
	 * Builder whose view, title and buttons are replaced on each navigation; dialogs are recreated
	 * from it rather than updated in place.
	 */
	private AlertDialog.Builder _builder;
	/**
	 * Kept so that createBuilder can reapply the same button set to a fresh builder.
	 */
	private boolean _bOkButtonTrue;
	private IFileDialogResultCallBack _callback;
	/**
	 * Source of listings: either a local Smb() or the very same object as _smbSetting, which
	 * setPathView() compares by identity.
	 */
	private Smb _nowSmb;
	private String _strFullPath;	// 現在地
	/**
	 * Dialog creation, show and dismiss are posted here, so they run on the handler's thread even
	 * when called from the worker thread in showSmbPage.
	 */
	private Handler _handler;
	/**
	 * Null until ShowDialog or PostShowDialog runs; show() and dismiss() do nothing while it is
	 * null.
	 */
	private AlertDialog _dlg;
	private Context _context;
	/**
	 * Remote settings; null until setSmb, and set back to null when a connection attempt reports
	 * an error.
	 */
	private Smb _smbSetting;
	private String _rootDir;		//ホームディレクトリ(省略可)
	
	
	/**
	 * ダイアログを作成する
	 * @param builder
	 * @param context
	 */
	public FileDialog(AlertDialog.Builder builder, Context context,Handler handler) {
		// Defaults to showing the OK button.
		Initial(builder,context,true,handler);
	}
	
	public FileDialog(AlertDialog.Builder builder, Context context,boolean bOkButtonTrue,Handler handler) {
		Initial(builder, context,bOkButtonTrue,handler);
	}
	
	/**
	 * 
	 * @param builder
	 * @param context
	 */
	private void Initial(AlertDialog.Builder builder, Context context,boolean bOkButtonTrue,Handler handler) {
		_builder = builder;
		_handler = handler;
		_context = context;
		_bOkButtonTrue = bOkButtonTrue;
		
		this._callback = null;
		_nowSmb = null;
		_strFullPath = "";
		_dlg = null;
		_smbSetting = null;
		_rootDir = null;
		
		// Buttons are attached to the initial builder here, and setLocal makes local storage the
		// default source.
		setOkCancelOnClick(bOkButtonTrue);
		setLocal();
	}
	
	/**
	 * callbackを設定する
	 * @param callback
	 */
	public void setCallBackInterface(IFileDialogResultCallBack callback) {
		this._callback = callback;
	}
	
	/**
	 * smb接続
	 */
	public void setSmb(String strDomain,String strUserName,String strPassword,String strHostName) {
		_smbSetting = new Smb(strDomain,strUserName,strPassword,strHostName);
	}
	
	/**
	 * local接続
	 */
	public void setLocal() {
		_nowSmb = new Smb();
	}
	
	/**
	 * ダイアログに接続先のファイル一覧を表示
	 */
	public boolean setPathView() {
		// True only after showSmbPage has assigned _smbSetting to _nowSmb, so a remote session
		// lists from "" and a local one from "/[sdcard]".
		return (_nowSmb == _smbSetting ? setPathView("") : setPathView("/[sdcard]"));
	}
	
	/**
	 * Only the last "/"-separated segment of strPath is used. Empty, null or "[.]" reloads the
	 * current folder, "[..]" goes up unless already at _rootDir, a bracketed name descends, and
	 * any other name is appended as a file. It returns true only in the file case, without
	 * listing; otherwise it lists the folder into a new view and returns false. Example: from ""
	 * with "/[sdcard]" the path becomes "sdcard/", then "sdcard/[DCIM]" makes it "sdcard/DCIM/".
	 */
	public boolean setPathView(String strPath) {
		String strTargetPath;
		
		// フルパスを取得
		if (strPath == null || strPath.length() == 0 || strPath.equals("[.]")) {
			strTargetPath = _strFullPath;
		} else {
			String [] strSplitPath = strPath.split("[/]");
			// Earlier segments are ignored because _strFullPath already holds them.
			String strOnePath = strSplitPath[strSplitPath.length - 1];
			
			// .. だった場合は１フォルダ上に上がる
			if (strOnePath.equals("[..]")) {
				// At the root limit the path stays as it is, so "[..]" just reloads the same
				// folder.
				if ((_rootDir != null && _rootDir.equals(_strFullPath))) {
					// 何もしない
				} else {
					_strFullPath = FileListReturn.returnPath(_strFullPath);
				}
				strTargetPath = _strFullPath;
			} else if (strOnePath.indexOf("[") != 0) {
				// 末尾にファイル名を追加
				_strFullPath += strOnePath;
				// True tells the caller that _strFullPath now ends with the picked file name.
				return true;
			} else {
				strOnePath = strOnePath.replace("[", "").replace("]", "");
				_strFullPath += (strOnePath + "/");
				_strFullPath.replace("//", "/");
				strTargetPath = _strFullPath;
			}
		}
		
		// The listing may be null; setFileView then still wires the buttons but leaves the list
		// empty.
		String[] strFileData = _nowSmb.getFiles(strTargetPath);
		setFileView(strFileData);
		
		return false;
	}
	
	/**
	 * 受け取ったデータをビューに設定する
	 * @param strFileData ファイル一覧
	 */
	private void setFileView(String [] strFileData) {
		final LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// A brand-new layout is set on _builder each call, so it appears only after a dialog is
		// created from the builder.
		View layout = inflater.inflate(R.layout.dia_filelist, null, false);
		_builder.setView(layout);
		ListView list = (ListView) layout.findViewById(R.id.view_filelist);
		Button btn_other = (Button) layout.findViewById(R.id.btn_otherpc);
		Button btn_local = (Button) layout.findViewById(R.id.btn_localpc);
		// The tag records the folder shown when this view was built; the OK button reads it back
		// to report that folder.
		list.setTag(new myTextClass(_strFullPath));	// OKボタンで表示中のフォルダを返す
		
		btn_other.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to another host drops any root limit.
				killRootDirectory();
				// The first use asks for host, domain, user and password in a second dialog; later
				// uses reuse the saved settings.
				if (getSmbSetting() == false) {
					// SMB接続の設定をユーザーに入力させる
					AlertDialog.Builder builder = new AlertDialog.Builder(_context);
					builder.setTitle("接続先の設定").setCancelable(false);
					
					final View layout = inflater.inflate(R.layout.dia_setsmbconnect,null,false);
					builder.setView(layout);	// layoutを設定
					
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText txt_host = (EditText) layout.findViewById(R.id.smb_connect_host);
							EditText txt_domain = (EditText) layout.findViewById(R.id.smb_domain);
							EditText txt_user = (EditText) layout.findViewById(R.id.smb_username);
							EditText txt_pass = (EditText) layout.findViewById(R.id.smb_password);
							
							// Only stores the settings; the listing itself happens in showSmbPage.
							setSmb(txt_domain.getText().toString(),txt_user.getText().toString(),txt_pass.getText().toString(),txt_host.getText().toString());
								
							// キーボードを消す
							InputMethodManager manager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
							manager.hideSoftInputFromWindow(layout.getWindowToken(), 0);
							// showSmbPage runs on a new thread, and its dialog work goes through
							// _handler.
							new Thread(){
								public void run() {
									showSmbPage();	
								};
							}.start();
						}
					});
					
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// キーボードを消す
							InputMethodManager manager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
							manager.hideSoftInputFromWindow(layout.getWindowToken(), 0);
						}
					});
					AlertDialog dlg = builder.create();	// Dialogを作成
					dlg.show();
				} else 
					showSmbPage();
			}
		});

		
		btn_local.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: close the old dialog, switch to local, and get a fresh builder
				// that also clears _strFullPath. Then list "/[sdcard]" into that builder, set the
				// title and post the new dialog.
				dismiss();
				setLocal();
				createBuilder();
				killRootDirectory();
				setPathView("/[sdcard]");
				setPathTitle();
				PostShowDialog();
			}
		});
		
		if (strFileData == null) return;
		
		List<myTextClass> rows = new ArrayList<myTextClass>();
		for (int i = 0; i < strFileData.length; ++i)
			rows.add(new myTextClass(strFileData[i]));
		
		FileListAdapter adapter = new FileListAdapter(_context,rows);
		list.setAdapter(adapter);
		
		// リストをクリックするとフォルダをヒエラルキー的に移動する
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Adapter を取得して現在位置のレコードを取得
		        myTextClass record = (myTextClass)parent.getItemAtPosition(position);

		        //カレントパスを取得
		    	if (setPathView(_strFullPath + record.text1)) {
		        		_nowSmb.getFiles(_strFullPath);
		        		if (_callback != null) {
		            		_callback.OkCallBack(_nowSmb, _strFullPath);
		            		dismiss();
		            		return ;
		        		} else
		            		dismiss();
		        }
		        setPathTitle();
				show();
			}
		});
	}
	
	/**
	 * Switches the source to the saved remote settings, resets the builder and path, and lists the
	 * remote root. If the Smb object reports bError, it falls back to local storage, forgets the
	 * settings and lists "/[sdcard]" under a failure title. The new dialog is posted either way.
	 */
	private void showSmbPage() {
		dismiss();
		_nowSmb = _smbSetting;
		createBuilder();
		setPathView();
		if (_nowSmb.bError) {
			setLocal();
			_smbSetting = null;
			setPathView();
			_builder.setTitle("PCに接続出来ませんでした");
		} else 
			setPathTitle();
		PostShowDialog();
	}
	
	
	/**
	 * パスをタイトルとして設定する
	 */
	private void setPathTitle() {
		// Remote paths show as host@path, and local ones as the path alone.
		if (_nowSmb.isSmb())
			_builder.setTitle(""+_nowSmb.getHostName() + "@" + _strFullPath);
		else
			_builder.setTitle(""+_strFullPath);
	}
	
	/**
	 * Creates and shows on the calling thread, whereas PostShowDialog posts the same work to
	 * _handler.
	 */
	public void ShowDialog() {
		_dlg = _builder.create();
		_dlg.show();
	}
	
	public void PostShowDialog() {
		_handler.post( new Runnable() {
			@Override
			public void run() {
				_dlg = _builder.create();
				_dlg.show();
			}
		});
	}
	
	/**
	 * ダイアログを表示
	 */
	private void show() {
		// Replaces the visible dialog with one built from the current builder, whose view has just
		// been swapped.
		if (_dlg == null) return;
		_handler.post( new Runnable() {
			public void run() {
				_dlg.dismiss();
				_dlg = _builder.show();
			}
		});
	}
	
	/**
	 * ダイアログを消す
	 */
	private void dismiss() {
		if (_dlg == null) return;
		_handler.post( new Runnable() {
			public void run() {
				_dlg.dismiss();
			}
		});
	}
	
	private void setOkCancelOnClick(boolean bOkButtonTrue) {
		// Goes up one folder unless at _rootDir, relists into a new view and reshows the dialog.
		_builder.setPositiveButton("上へ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// １フォルダ上に上がる
				if (_rootDir != null && _rootDir.equals(_strFullPath)) {
					// つまりは何もしない
				} else {
					_strFullPath = FileListReturn.returnPath(_strFullPath);
				}
				setFileView(_nowSmb.getFiles(_strFullPath));
				setPathTitle();
				show();
			}
		});

		if (bOkButtonTrue == true) {
			_builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The reported path is the folder this dialog was showing; _callback must
					// already be set before OK or Cancel is pressed.
					ListView list = (ListView) _dlg.findViewById(R.id.view_filelist);
					myTextClass record = (myTextClass)list.getTag();
					_callback.OkCallBack(_nowSmb, record.text1);
				}
			});
		}
		
		_builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				_callback.CancelCallBack();
			}
		});
	}
	
	/**
	 * ファイル選択ダイヤログを作成する
	 * @param context
	 * @return
	 */
	public static FileDialog createDialog(Context context,Handler handler) {
		return createDialog(context,true,handler);
	}
	
	/**
	 * ファイル選択ダイヤログを作成する
	 * @param context
	 * @param bOkButtonTrue Ｏｋボタンを表示するか
	 * @return
	 */
	public static FileDialog createDialog(Context context,boolean bOkButtonTrue,Handler handler) {
		return createDialog(context,bOkButtonTrue,handler,"ファイル選択");
	}
	
	/**
	 * ファイル選択ダイヤログを作成する
	 * @param context
	 * @param bOkButtonTrue OKボタンの表示
	 * @param strTitle　ダイヤログのタイトル
	 * @return FileDialog
	 */
	public static FileDialog createDialog(Context context,boolean bOkButtonTrue,Handler handler,String strTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(strTitle).setCancelable(false);		
		return new FileDialog(builder,context,bOkButtonTrue,handler);
	}
	
	
	/**
	 * Gives a new builder with the same buttons and clears the path to "", so the next setPathView
	 * starts at the source's root. No title is set here; callers set it afterwards.
	 */
	private void createBuilder() {
		_builder = new AlertDialog.Builder(_context);
		_builder.setCancelable(false);		
		_strFullPath = "";
		
		setOkCancelOnClick(_bOkButtonTrue);
	}
	
	/**
	 * ルートディレクトリを設定する
	 */
	public void setRootDirectory() {
		// The current folder becomes the limit above which "上へ" and "[..]" do not go.
		_rootDir = this._strFullPath;
	}
	
	/**
	 * ルートディレクトリを設定する
	 */
	public void setRootDirectory(String strRoot) {
		_rootDir = strRoot;
	}
	
	/**
	 * ルートディレクトリを削除
	 */
	public void killRootDirectory() {
		_rootDir = null;
	}
	
	/**
	 * True once setSmb has run and no failed connection has cleared the settings.
	 */
	public boolean getSmbSetting() {
		return (_smbSetting != null);
	}
	
	
	
	/**
	 * ダイアログの結果を返すコールバックIFを定義
	 *
	 */
	public interface IFileDialogResultCallBack {
		/**
		 * strfullFileName is the picked file's full path when a list entry is clicked, or the
		 * displayed folder when OK is pressed.
		 */
		public abstract void OkCallBack(Smb nowSmb,String strfullFileName);
		public abstract void CancelCallBack();
	}

	/**
	 * 表示しているフォルダを取得
	 * @return
	 */
	public String getFullPath() {
		return _strFullPath;
	}

	/**
	 * フォルダを設定
	 * @param _strFullPath
	 */
	public void setFullPath(String _strFullPath) {
		this._strFullPath = _strFullPath;
	}
}
