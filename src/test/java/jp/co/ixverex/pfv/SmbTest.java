package jp.co.ixverex.pfv;

import static jp.co.ixverex.pfv.MainTest.awaitNext;
import static jp.co.ixverex.pfv.MainTest.idle;
import static jp.co.ixverex.pfv.MainTest.openZip;
import static jp.co.ixverex.pfv.MainTest.pick;
import static jp.co.ixverex.pfv.MainTest.press;
import static jp.co.ixverex.pfv.MainTest.rows;
import static jp.co.ixverex.pfv.MainTest.shown;
import static jp.co.ixverex.pfv.MainTest.start;
import static jp.co.ixverex.pfv.MainTest.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import jcifs.smb.SmbFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing a PC and Smb's file calls against the PC that samba/pc starts on loopback (share pfv, user pfv). */
@RunWith(RobolectricTestRunner.class)
public class SmbTest {
	private String dir;		// this test's own folder on the share
	private Smb pc = new Smb("", "pfv", "pfv-pass", "localhost");

	@Before
	public void makeFolder() throws Exception {
		dir = "t" + UUID.randomUUID().toString().substring(0, 8);
		new SmbFile("smb://pfv:pfv-pass@localhost/pfv/" + dir + "/").mkdir();
	}

	/** Answers the connect dialog and returns it; the PC is listed on a worker thread. */
	static Dialog connect(String host, String password) {
		shown().findViewById(R.id.btn_otherpc).performClick();
		idle();
		Dialog settings = shown();
		((EditText) shown().findViewById(R.id.smb_connect_host)).setText(host);
		((EditText) shown().findViewById(R.id.smb_username)).setText("pfv");
		((EditText) shown().findViewById(R.id.smb_password)).setText(password);
		press(DialogInterface.BUTTON_POSITIVE);
		return settings;
	}

	@Test
	public void otherPcListsShareFoldersFilesAndOpensAZip() throws Exception {
		File zip = MainTest.zip(Files.createTempDirectory("z") + "/p.zip", null, "x.txt", "from the pc");
		assertTrue(pc.putSmbFile("pfv/" + dir + "/p.zip", Files.readAllBytes(zip.toPath())));
		assertTrue(pc.putSmbFile("pfv/" + dir + "/a.txt", "abc"));
		main act = start();
		awaitNext(connect("localhost", "pfv-pass"));
		assertEquals("localhost@", title());
		assertTrue(rows().contains("[pfv]"));
		pick("[pfv]");
		pick("[" + dir + "]");
		assertEquals("localhost@pfv/" + dir + "/", title());
		assertEquals(List.of("[..]", "a.txt", "p.zip"), rows());

		shown().findViewById(R.id.btn_localpc).performClick();
		idle();
		assertEquals("sdcard/", title());

		shown().findViewById(R.id.btn_otherpc).performClick();	// the settings are kept
		idle();
		pick("[pfv]");
		pick("[" + dir + "]");
		openZip("p.zip", "");
		assertEquals(List.of("[..]", "x.txt", "zip.zip"), rows());	// zip.zip: the copy taken from the PC
		assertEquals("from the pc", MainTest.extracted(act, "x.txt"));
	}

	@Test
	public void wrongPasswordOrNoPcGoesBackToLocalFiles() throws Exception {
		new File("sdcard/" + dir).mkdirs();
		start();
		for (String host : new String[] {"localhost", "127.0.0.2"}) {
			awaitNext(connect(host, "wrong"));
			assertEquals("PCに接続出来ませんでした", title());
			assertTrue(rows().contains("[" + dir + "]"));
		}
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Dialog settings = connect("127.0.0.1:" + silent.getLocalPort(), "pfv-pass");
			assertEquals("接続先の設定", title());	// the screen goes on while the PC is silent
			silent.accept().close();
			awaitNext(settings);
		}
		assertEquals("PCに接続出来ませんでした", title());
		new File("sdcard/" + dir).delete();
	}

	@Test
	public void filesAreWrittenAndReadBack() throws Exception {
		byte[] bytes = {0, 1, 2, (byte) 0xff};
		assertTrue(pc.putSmbFile("pfv/" + dir + "/b.bin", bytes));
		assertArrayEquals(bytes, pc.getSmbFile("pfv/" + dir + "/b.bin"));
		String local = Files.createTempDirectory("l") + "/b.bin";
		assertTrue(pc.putLocalFile(local, bytes));
		assertArrayEquals(bytes, pc.getLocalFile(local));
		assertEquals("b.bin", Smb.getFileName(local));
		assertEquals(null, pc.getSmbFile("pfv/" + dir + "/none"));
	}
}
