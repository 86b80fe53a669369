package jp.co.ixverex.pfv;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * IPScan.scan() pings each interface's /24: this test runs only in the JVM that netns/bin/java starts
 * in a network namespace with nothing but loopback, holding 192.168.10.1/24 (pom.xml, execution scan-in-netns).
 */
@RunWith(RobolectricTestRunner.class)
public class IPScanScanTest {
	@Test
	public void scanFindsTheLanSubnetButNotLoopbackWithHostNames() throws Exception {
		String[][] found = new IPScan(Robolectric.buildActivity(main.class).get()).scan();
		List<String> expected = new ArrayList<String>();
		for (int i = 2; i < 254; i++) expected.add("192.168.10." + i);
		List<String> addresses = new ArrayList<String>();
		for (String[] row : found) {
			addresses.add(row[0]);
			assertEquals(InetAddress.getByName(row[0]).getHostName(), row[1]);
		}
		assertEquals(expected, addresses);
	}
}
