/*
 * TCP client for a short text protocol. A request is a 4-character command ("SGCC" asks for host
 * state, "SGCP" asks for a magic packet) followed by a 12-character MAC. A reply is 17 bytes: the
 * echoed command, 12 more bytes and a status byte, which is mapped onto pvHostInfo or
 * pvMagicPacketRecv. Public requests connect when there is no connected socket and otherwise reuse
 * it. run alternates state queries and wake requests every five seconds until the host reports OK
 * or the budget runs out.
 */
package jp.co.ixverex.pfv;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;


public class Packet {
	private static final String TAG = "jp.co.ixverex.pfv.Packet";
	public enum pvHostInfo {
		OK,
		OK_RUNWAIT,
		OK_SHUTDOWN,
		OK_STANDBY,
		MACERR,
		NG,
		NG_CONNECT, 
	}
	public enum pvMagicPacketRecv {
		OK,				// トラブル無し
		RUN_WAIT,		// 起動動作中
		RUNNING,		// 起動済み
		NG_MAC,			// NGMACアドレス指定
		NG_TIMEOUT,		// タイムアウトエラー
		NG_ERR,			// その他のエラー
		NG,				// その他のプロトコルエラー
	};
	private Socket _socket;
	private InputStream _inStream;
	private OutputStream _outStream;
	private String _ip;
	private int _port;
	private Thread _thread;
	
	/**
	 * Does not connect; the first request connects.
	 */
	public Packet(String ip,int port) {
		this._ip = ip;
		this._port = port;
		this._inStream = null;
		this._outStream = null;
		this._socket = null;
		this._thread = null;
	}
	
	/**
	 * A failed early connect is only logged, and the next request tries again.
	 */
	public Packet(String ip,int port,boolean connecting) {
		this._ip = ip;
		this._port = port;
		this._socket = null;
		this._inStream = null;
		this._outStream = null;
		this._thread = null;
		
		if (connecting == true) {
			try {
				connect();
			}catch (Exception e) {
				Log.d(TAG,"packet connect error");
			}
		}
	}

	
	/**
	 * ホストに接続する
	 * @return true:成功
	 */
	public boolean connect() {
			try {
				_socket = new Socket(_ip,_port);
				_inStream = _socket.getInputStream();
				_outStream = _socket.getOutputStream();
			}catch (Exception e) {
				Log.d(TAG, e.getMessage());
				return false;
			}
			
			if (_thread != null) {
				_thread.stop();
				_thread.destroy();
				_thread = null;
			}
			return isConnected();
	}
	
	public boolean isConnected() {
		return _socket != null && _socket.isConnected();
	}
	
	public void close() {
		if (_socket != null) {
			try {
				_socket.close();
			}catch (Exception e) { }
		}
	}
	
	/**
	 * ホストに接続してホストの動作
	 * @param mac MACアドレス
	 * @return ホストの状態
	 */
	public pvHostInfo getHostInfo(String mac) {
		if (!isConnected()) {
			if (!connect()) return pvHostInfo.NG_CONNECT;
		}
		// A MAC written as 12 ASCII hex digits without separators gives 12 bytes; any other length
		// returns NG.
		return this.sgccRequest(mac.getBytes());
	}
	public pvMagicPacketRecv sendMagicPacketRequest(String mac) {
		if (!isConnected()) {
			if (!connect()) return pvMagicPacketRecv.NG;
		}
		return this.sgcpRequest(mac.getBytes());
	}
	
	/**
	 * ホストの動作を取得する
	 * @return ホストの状態
	 */
	
	private pvHostInfo sgccRequest(byte [] mac) {
		if (mac.length != 12) return pvHostInfo.NG;
		
		try {
			_outStream.write("SGCC".getBytes());
			_outStream.write(mac);
		} catch (IOException e) {
			return pvHostInfo.NG;
		}
		// Waits for at least 17 bytes; null means a timeout or a read error.
		String strRecv = getStream(17);
		if (strRecv == null)
			return pvHostInfo.NG;
		
		if (strRecv.substring(0, 4).equals("SGCC") == false)
			return pvHostInfo.NG;
		
		String strPayload = strRecv.substring(4);

		// ペイロードの解析
		byte [] info = strPayload.getBytes();
		pvHostInfo retval;
        switch(info[12]) {
        case 1:
        	retval = pvHostInfo.OK_RUNWAIT;
        	break;
        case 2:
        	retval = pvHostInfo.OK;
        	break;
        case 3:
        	retval = pvHostInfo.OK_SHUTDOWN;
        	break;
        case 4:
        	retval = pvHostInfo.OK_STANDBY;
        	break;
        case 16:
        	retval = pvHostInfo.MACERR;
        	break;
        default:
        	retval = pvHostInfo.NG;
        }
        return retval;
	}
	
	/**
	 * マジックパケットを送る
	 * @return　OK,RUN_WAIT,RUNNING,NG_MAC,NG_TIMEOUT,NG_ERR,NG
	 */
	private pvMagicPacketRecv sgcpRequest(byte [] mac) {
		if (mac.length != 12) return pvMagicPacketRecv.NG;
		
		try {
			_outStream.write("SGCP".getBytes());
			_outStream.write(mac);
		} catch (IOException e) {
			return pvMagicPacketRecv.NG;
		}
		String strRecv = getStream(17);
		if (strRecv == null)
			return pvMagicPacketRecv.NG;
		if (strRecv.substring(0, 4).equals("SGCP") == false)
			return pvMagicPacketRecv.NG;
		
		String strPayload = strRecv.substring(4);

		// ペイロードの解析
		byte [] info = strPayload.getBytes();
		pvMagicPacketRecv retval;
        // Statuses 0, 1 and 2 report the wake progress, while 16, 32 and 48 map to NG_MAC,
        // NG_TIMEOUT and NG_ERR.
        switch(info[12]) {
        case 0:
        	retval = pvMagicPacketRecv.OK;
        	break;
        case 1:
        	retval = pvMagicPacketRecv.RUN_WAIT;
        	break;
        case 2:
        	retval = pvMagicPacketRecv.RUNNING;
        	break;
        case 16:
        	retval = pvMagicPacketRecv.NG_MAC;
        	break;
        case 32:
        	retval = pvMagicPacketRecv.NG_TIMEOUT;
        	break;
        case 48:
        	retval = pvMagicPacketRecv.NG_ERR;
        	break;
        default:
        	retval = pvMagicPacketRecv.NG;
        }
        return retval;
	}

	
	/**
	 * タイムアウト付きで指定サイズを受信する
	 * @param getSize サイズ
	 * @return 取得した文字列(タイムアウト・エラー時はnull)
	 */
	private String getStream(int getSize) {
		// Reads chunks of up to 1024 bytes until at least getSize bytes arrive, so the result may
		// hold extra bytes. It polls available() once a second and returns null after 10 seconds
		// with no data; that count restarts for each chunk. Each chunk is decoded on its own as
		// UTF-8.
		int allsize = getSize;
		String ret = "";
		byte [] data = new byte[1024];
		
		try {
			while (_socket != null && isConnected() && allsize > 0) {
				int timeout = 10;
				while (true) {
					if (_inStream.available() > 0) {
						int size = _inStream.read(data);
						if (size > 0) {
							ret += new String(data,0,size,"UTF-8");
							allsize -= size;
						}
						break;
					}
					// 待つ
					Thread.sleep(1000);
					timeout--;
					if (timeout <= 0) return null;
				}
			}
		} catch (Exception e) {
			Log.d(TAG,e.getMessage());
			return null;
		}
		return ret;
	}
	
	/**
	 * ホスト起動する
	 * @param mac
	 * @return 0:起動済み -1:エラー 1:タイムアウト
	 */
	public int run(String mac,int timeoutsec){
		// Example: timeoutsec 12 allows three rounds (12, 7, 2) before returning 1. Each round
		// returns 0 if the state is OK, and returns -1 only for a plain NG wake reply; otherwise
		// it sleeps 5 seconds. Time spent waiting for replies is not subtracted from timeoutsec.
		while (timeoutsec > 0) {
			if (getHostInfo(mac) == pvHostInfo.OK) return 0;
			pvMagicPacketRecv ret = sendMagicPacketRequest(mac);
			if (ret == pvMagicPacketRecv.NG) return -1;
			// 5秒待つ
			try {
				Thread.sleep(5000);
			}catch (Exception e) {				}
			timeoutsec -= 5;
		}
		return 1;
	}
}
