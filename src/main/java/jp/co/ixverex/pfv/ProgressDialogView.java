package jp.co.ixverex.pfv;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps a horizontal ProgressDialog scaled 0 to 100 that can be refreshed by a repeating timer,
 * closing itself and calling the completion callback when the bar reaches 100.
 */
public class ProgressDialogView {
	private int _iProgressBarCount;
	private Handler _changeHandle;
	private ProgressDialog _progress;
	private int _iTimerCount;
	private TimerTask _timerTask;
	private String _strMessage;
	private Timer _timer;
	private IProgressDialogViewResultCallBack _okCallback;

	/**
	 * 内部処理呼び出しコンストラクター①．
	 * タイマー値を未使用にする場合
	 * @param context プログレスバーを使用するContext
	 * @param changeHandle プログレスバーを変更するためのHandle
	 * @param strFirstMessage 最初のテクスト
	 */
	public ProgressDialogView( Context context, Handler changeHandle, String strFirstMessage )
	{
		Initial( context, strFirstMessage, changeHandle, 0 );
	}

	/**
	 * 内部処理呼び出しコンストラクター②．
	 * タイマー値を使用にする場合
	 * @param context プログレスバーを使用するContext
	 * @param changeHandle プログレスバーを変更するためのHandle
	 * @param strFirstMessage 最初のテクスト
	 * @param iTimerCount タイマー値
	 */
	public ProgressDialogView( Context context, Handler changeHandle, String strFirstMessage, int iTimerCount )
	{
		Initial( context, strFirstMessage, changeHandle, iTimerCount );
	}

	/**
	 * プログレストのメンバー変数設定処理
	 * @param context プログレスバーを使用するContext
	 * @param strFirstMessage 最初のテクスト
	 * @param changeHandle プログレスバーを変更するためのHandle
	 * @param iTimerCount プログレスを実行するタイマーの値
	 */
	private void Initial(Context context, String strFirstMessage,Handler changeHandle, int iTimerCount )
	{
		_progress = new ProgressDialog( context );				// ProgressDialog
		_progress.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );	// スタイルを横長に
	    _progress.setMax( 100 );											// 最大100
		_progress.setProgress( 0 );										// 現在の値は"0"
		_progress.setMessage( strFirstMessage );							// メッセージ設定
		// The back key cannot close the dialog, so only dismiss() closes it.
		_progress.setCancelable( false );								// キャンセル不可

		_iTimerCount = iTimerCount;

		_timerTask = null;												// タイムタスクはnull
		_timer = null;													// タイマーはnull

		_changeHandle = changeHandle;

		_strMessage = strFirstMessage;
	}

	/**
	 * ダイアログを表示する処理
	 */
	public void show()
	{
		_progress.show();											// ダイアログを表示

		// タイマー値が0の場合タイマー起動処理をしない
		if ( _iTimerCount != 0 ) {
			setTimer();												// タイマーの起動処理
		}
	}

	// タイマー処理のタイマータスクを設定する処理
	public void setTimerTaskHandler( TimerTask task )
	{
		_timerTask = task;
	}

	/**
	 * コールバック処理をセットする処理
	 * @param callback 処理終了時のコールバック処理
	 */
	public void setCompleteCallback( IProgressDialogViewResultCallBack callback )
	{
		_okCallback = callback;
	}

	/**
	 * タイマー設定処理
	 */
	private void setTimer()
	{
		_timer = new Timer( true );							// タイマーの起動
		// Delay and period are both _iTimerCount milliseconds, so with 500 the first tick runs
		// after 0.5 s and then every 0.5 s. The timer thread is a daemon, so it does not keep the
		// process alive.
		_timer.schedule(
				new TimerTask() {
					public void run()
					{
						synchronized ( this ) {
							if ( _timerTask != null ) {		// タイマータスクに処理が設定されている場合実行する
								// The user task runs on the timer thread before the refresh, so a
								// count or message it sets is posted in this same tick.
								_timerTask.run();			//タイマータスクの本体が実行
							}
							reViewProgress();				// プログレスの表示更新

							// プログレスバーが値最大の場合にタイマーを停止し、コールバック処理を呼び出し
							if ( _progress.getProgress() == _progress.getMax() ) {
								dismiss();
								_okCallback.OkCallBack();
							}
						}
					}
				}
				, _iTimerCount
				, _iTimerCount
		);
	}

	// プログレスバーを表示する処理
	public void reViewProgress()
	{
		// Dialog updates go through the handler, and the count and message are read when the
		// Runnable runs, not when it is posted.
		_changeHandle.post(
			new Runnable() {
				@Override
		    	public void run() {
					_progress.setProgress( _iProgressBarCount );
					_progress.setMessage( _strMessage );
				}
			}
		);
	}

	// プログレスバーを閉じる処理
	public void dismiss()
	{
		_progress.dismiss();
		// タイマー未使用の場合はタイマーが生成されていない
		if ( _timer != null ) {
			_timer.cancel();
			_timer.purge();
		}
	}

	/** プログレスバーの値を設定する処理
	 *
	 * @param _iProgressBarCount 新しい値設定
	 */
    public void setProgressBarCount(int _iProgressBarCount) {
		// The bar's maximum is 100, so the count is shown against the range 0 to 100.
		this._iProgressBarCount = _iProgressBarCount;
	}

    /**
     * プログレスバーの値を取得する処理
     * @return プログレスバーの値
     */
    public int getProgressBarCount() {
		return _iProgressBarCount;
	}

    /**
     * プログレスバーのテクストを取得する処理
     * @return プログレスバーのテクスト
     */
    public String getMessage() {
		return _strMessage;
	}

    /**
     * プログレスバーのテクストを設定する処理
     * @param strMessage 新しいテクスト
     */
    public void setMessage( String strMessage )
	{
		_strMessage = strMessage;
	}

	//プログレスのクローズ処理のコールバック処理クラス・インターフェース
	static public interface IProgressDialogViewResultCallBack {
		public void OkCallBack();
		public void CancelCallBack();
	}
}
