package jp.co.ixverex.pfv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, local browsing and zips, through main as its tab runs it. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private String dir;		// this test's own folder under sdcard/

	@Before
	public void makeFolder() throws Exception {
		dir = "t" + UUID.randomUUID().toString().substring(0, 8);
		new File("sdcard/" + dir + "/sub").mkdirs();
		Files.write(new File("sdcard/" + dir + "/a.txt").toPath(), "abc".getBytes());
	}

	@After
	public void removeFolder() {
		ZipEncript.deleteFile(new File("sdcard/" + dir));
	}

	// the helpers that drive the screen as a person would

	static main start() {
		main act = Robolectric.buildActivity(main.class).setup().get();
		idle();
		return act;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog shown() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String title() {
		return String.valueOf(shadowOf(shown()).getTitle());
	}

	static List<String> rows() {
		ListView list = shown().findViewById(R.id.view_filelist);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) rows.add(((myTextClass) list.getItemAtPosition(i)).text1);
		return rows;
	}

	static void pick(String row) {
		ListView list = shown().findViewById(R.id.view_filelist);
		int i = rows().indexOf(row);
		assertTrue(row + " in " + rows(), i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	static void press(int button) {
		assertEquals(View.VISIBLE, shown().getButton(button).getVisibility());
		shown().getButton(button).performClick();
		idle();
	}

	/** Answers the zip's password and waits until the extracted files or the failure show. */
	static void openZip(String row, String password) throws InterruptedException {
		pick(row);
		((EditText) shadowOf(shown()).getView()).setText(password);
		press(DialogInterface.BUTTON_POSITIVE);
		awaitNext(ShadowDialog.getLatestDialog());
	}

	/** Waits until a worker thread has another dialog than this one shown. */
	static void awaitNext(Dialog dialog) throws InterruptedException {
		for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == dialog; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	static File zip(String name, String password, String... pathsAndTexts) throws Exception {
		File src = Files.createTempDirectory("zipsrc").toFile();
		ZipParameters params = new ZipParameters();
		if (password != null) {
			params.setEncryptFiles(true);
			params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
		}
		for (int i = 0; i < pathsAndTexts.length; i += 2) {
			File f = new File(src, pathsAndTexts[i]);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), pathsAndTexts[i + 1].getBytes());
		}
		net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(name, password == null ? null : password.toCharArray());
		for (File f : src.listFiles()) {
			if (f.isDirectory()) zip.addFolder(f, params);
			else zip.addFile(f, params);
		}
		return new File(name);
	}

	static String extracted(main act, String name) throws Exception {
		return new String(Files.readAllBytes(new File(new ZipEncript(act, new Smb()).getTempDir() + name).toPath()));
	}

	// the tests

	@Test
	public void tabActivityAddsTwoTabsOfMainSecondSelected() {
		TabHost host = Robolectric.buildActivity(FileTabActivity.class).setup().get().getTabHost();
		assertEquals(1, host.getCurrentTab());
		assertEquals(main.class.getName(), shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
	}

	@Test
	public void startListsSdcardThenFoldersAreEnteredAndLeft() {
		start();
		assertEquals("[..]", rows().get(0));
		assertTrue(rows().contains("[" + dir + "]"));
		pick("[" + dir + "]");
		assertEquals("sdcard/" + dir + "/", title());
		assertEquals(List.of("[..]", "[sub]", "a.txt"), rows());
		pick("[sub]");
		assertEquals("sdcard/" + dir + "/sub/", title());
		pick("[..]");
		assertEquals(List.of("[..]", "[sub]", "a.txt"), rows());
		press(DialogInterface.BUTTON_POSITIVE);	// 上へ
		assertEquals("sdcard/", title());
		assertTrue(rows().contains("[" + dir + "]"));
	}

	@Test
	public void okButtonHandsTheFolderShownAndCancelFinishes() {
		main act = start();
		final String[] got = new String[2];
		FileDialog dlg = FileDialog.createDialog(act, true, new Handler());
		dlg.setCallBackInterface(new FileDialog.IFileDialogResultCallBack() {
			public void OkCallBack(Smb nowSmb, String strfullFileName) {
				got[0] = strfullFileName;
			}

			public void CancelCallBack() {
				got[1] = "cancel";
			}
		});
		dlg.setPathView();
		dlg.ShowDialog();
		pick("[" + dir + "]");
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("sdcard/" + dir + "/", got[0]);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("cancel", got[1]);

		main tab = start();
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(tab.isFinishing());
	}

	@Test
	public void plainZipIsExtractedAndListed() throws Exception {
		zip("sdcard/" + dir + "/p.zip", null, "x.txt", "plain bytes", "y.txt", "more");
		main act = start();
		pick("[" + dir + "]");
		openZip("p.zip", "");
		assertEquals(List.of("[..]", "x.txt", "y.txt"), rows());
		assertEquals("plain bytes", extracted(act, "x.txt"));
	}

	@Test
	public void passwordZipWithFolderIsExtractedAndItsRootHolds() throws Exception {
		zip("sdcard/" + dir + "/e.zip", "pw", "d/in.txt", "secret bytes");
		main act = start();
		pick("[" + dir + "]");
		openZip("e.zip", "pw");
		assertEquals(List.of("[..]", "[d]"), rows());
		assertEquals("secret bytes", extracted(act, "d/in.txt"));
		String root = new ZipEncript(act, new Smb()).getTempDir();
		pick("[d]");
		assertEquals(List.of("[..]", "in.txt"), rows());
		press(DialogInterface.BUTTON_POSITIVE);	// 上へ
		assertEquals(root, title());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(root, title());
		pick("[..]");
		assertEquals(root, title());
	}

	@Test
	public void wrongPasswordOrNoZipSaysItCouldNotBeExtracted() throws Exception {
		zip("sdcard/" + dir + "/e.zip", "pw", "in.txt", "secret");
		Files.write(new File("sdcard/" + dir + "/bad.zip").toPath(), "not a zip".getBytes());
		start();
		pick("[" + dir + "]");
		openZip("e.zip", "wrong");
		assertEquals("zipを展開出来ませんでした", String.valueOf(shadowOf(shown()).getMessage()));
		start();
		pick("[" + dir + "]");
		openZip("bad.zip", "");
		assertEquals("zipを展開出来ませんでした", String.valueOf(shadowOf(shown()).getMessage()));
	}
}
