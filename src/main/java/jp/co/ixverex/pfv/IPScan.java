/*
 * Finds hosts on the local networks. It collects the device's dotted addresses once at
 * construction, then scan probes .2 to .253 of each address's /24 with reachability checks and
 * returns [address, host name] pairs. checkWifi works apart from that: it logs configured Wi‑Fi
 * networks and reports whether the current connection has a nonzero IP.
 */
package jp.co.ixverex.pfv;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * ローカルIPを取得して、PINGコマンドを送って、
 * PINGに応答があれば、そのIPを返す
 */
public class IPScan {
	private String [] _strIpAddr;
	private int _iWifiIpAddr;
	private Activity _act;
	
	public IPScan(Activity act) {
		_act = act;
		
		// A failure while listing interfaces is only printed.
		try {
			getIPAddress();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void getIPAddress() throws IOException {

	    List<String> ipList = new ArrayList<String>();
	    for (Enumeration<NetworkInterface> en = NetworkInterface
	            .getNetworkInterfaces(); en.hasMoreElements();) {
	        NetworkInterface ni = en.nextElement();
	        for (Enumeration<InetAddress> enIp = ni.getInetAddresses(); enIp
	                .hasMoreElements();) {
	            InetAddress in = enIp.nextElement();
	            String ip = in.getHostAddress();
	            // Only non-loopback addresses containing a dot are kept, so colon-only IPv6 forms
	            // are dropped.
	            if (!"".equals(ip) && !"0.0.0.0".equals(ip) && !in.isLoopbackAddress()
	                    && ip.contains(".")) {
	                ipList.add(ip);
	            }
	        }
	    }
	    if (ipList.size() != 0) {
	        _strIpAddr = ipList.toArray(new String[ipList.size()]);
	    } else {
	        _strIpAddr = new String[0];
	    }
	}

	/**
	 * IPが取れるならばTrue
	 * @return
	 */
	public boolean checkWifi() {
		// WIFIでIPアドレスを取れるかチェック
		WifiManager myWifiManager = (WifiManager)_act.getSystemService( Context.WIFI_SERVICE );
		List<WifiConfiguration> configs = myWifiManager.getConfiguredNetworks();
		
		if (configs != null) {
			for (WifiConfiguration config: configs) {
				Log.d("WIFIINFO",config.toString());
			}
		}

		WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
		if ( myWifiInfo == null ) return false;
		_iWifiIpAddr = myWifiInfo.getIpAddress();
		// WifiInfo.getIpAddress returns 0 when no address is assigned.
		return _iWifiIpAddr != 0;
	}
	
	/**
	 * PINGスキャンを行う
	 * @throws Exception 
	 */
	public String [][] scan() throws Exception {
		List<String[]> list = new ArrayList<String []>();
		for (int iLoop = 0;iLoop < _strIpAddr.length;iLoop++) {
			// LOCALIPのIPを取得する
			String strIp = "";
			String [] strIpSplit = _strIpAddr[iLoop].split("[.]");
			byte ipv4 [] = new byte[4];
			
			for (int i = 0;i < strIpSplit.length - 1;i++) {
				strIp += (strIpSplit[i] + ".");
				ipv4[i] = (byte)Integer.parseInt(strIpSplit[i]);
			}
			
			// pingを飛ばす
			for (int i = 2;i < 254;i++) {
				ipv4[3] = (byte)i;
				String strAdr = strIp + i;
				InetAddress adr = InetAddress.getByAddress(ipv4);
				if (adr.isReachable(200)) {
					String[] add = new String[] { strAdr,adr.getHostName() }; 
					list.add( add );
					Log.d("PING",strAdr + " " +  adr.getHostName());
				}
			}
		}
		
		return list.toArray(new String [list.size() ][ 2 ] ); 
	}
}
