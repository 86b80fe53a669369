package jp.co.ixverex.pfv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * ファイルを選択し、zipならパスワードを聞いて一時フォルダに展開して一覧を表示する
 */
public class main extends Activity {
	private Handler _handler = new Handler();

	// 選択結果のコールバック(zipなら展開、キャンセルで終了)
	private FileDialog.IFileDialogResultCallBack _callback = new FileDialog.IFileDialogResultCallBack() {
		public void OkCallBack(Smb nowSmb, String strfullFileName) {
			if (ZipEncript.isZip(strfullFileName)) askPassword(nowSmb, strfullFileName);
		}

		public void CancelCallBack() {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FileDialog dlg = FileDialog.createDialog(this, false, _handler);
		dlg.setCallBackInterface(_callback);
		dlg.setPathView();
		dlg.ShowDialog();
	}

	/**
	 * zipのパスワードを入力させる(空欄はパスワードなし)
	 */
	private void askPassword(final Smb smb, final String strFileName) {
		final EditText txtPass = new EditText(this);
		txtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(R.string.zip_password).setView(txtPass).setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					unzip(smb, strFileName, txtPass.getText().toString());
				}
			}).show();
	}

	/**
	 * zipを一時フォルダに展開し、進捗を表示する
	 */
	private void unzip(Smb smb, final String strFileName, final String strPassword) {
		final ZipEncript zip = new ZipEncript(this, smb);
		final ProgressDialogView progress = new ProgressDialogView(this, _handler, getString(R.string.zip_extracting), 500);
		progress.setTimerTaskHandler(new TimerTask() {
			public void run() {
				progress.setProgressBarCount(zip.iProgressPercent);
			}
		});
		progress.setCompleteCallback(new ProgressDialogView.IProgressDialogViewResultCallBack() {
			public void OkCallBack() {
				_handler.post(new Runnable() {
					public void run() {
						showZipFiles(zip);
					}
				});
			}

			public void CancelCallBack() {
			}
		});
		progress.show();

		new Thread() {
			public void run() {
				zip.ZipDecode(strFileName, strPassword);
			}
		}.start();
	}

	/**
	 * 展開したファイルの一覧を表示する
	 */
	private void showZipFiles(ZipEncript zip) {
		if (!zip.bLastResult) {
			new AlertDialog.Builder(this).setMessage(R.string.zip_error).setPositiveButton(android.R.string.ok, null).show();
			return;
		}
		FileDialog dlg = FileDialog.createDialog(this, false, _handler);
		dlg.setCallBackInterface(_callback);
		dlg.setFullPath(zip.getTempDir());
		dlg.setRootDirectory(zip.getTempDir());
		dlg.setPathView("");
		dlg.ShowDialog();
	}
}
