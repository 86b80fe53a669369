package jp.co.ixverex.pfv;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IPScanTest {
	@Test
	public void checkWifiReadsTheConnection() {
		main act = Robolectric.buildActivity(main.class).get();
		((WifiManager) act.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		assertTrue(new IPScan(act).checkWifi());
	}
}
