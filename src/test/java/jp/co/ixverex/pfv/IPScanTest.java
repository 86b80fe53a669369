package jp.co.ixverex.pfv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class IPScanTest {
	@Test
	public void checkWifiReadsTheConnection() throws Exception {
		main act = Robolectric.buildActivity(main.class).get();
		WifiManager wifi = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setInetAddress(InetAddress.getByName("192.168.10.5"));
		shadowOf(wifi).setConnectionInfo(connected);
		assertTrue(new IPScan(act).checkWifi());
	}
}
