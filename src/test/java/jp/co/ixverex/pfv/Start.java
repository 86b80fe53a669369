package jp.co.ixverex.pfv;

import static jp.co.ixverex.pfv.MainTest.rows;
import static jp.co.ixverex.pfv.MainTest.shown;
import static jp.co.ixverex.pfv.MainTest.title;

import android.content.DialogInterface;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app in Robolectric and prints what its screen shows (README: the start command). */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Robolectric.buildActivity(FileTabActivity.class).setup();
		MainTest.start();	// the selected tab's activity, as its tab would start it
		System.out.println("title: " + title());
		for (int id : new int[] {R.id.btn_otherpc, R.id.btn_localpc})
			System.out.println("button: " + ((Button) shown().findViewById(id)).getText());
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE})
			if (shown().getButton(which).getVisibility() == Button.VISIBLE)
				System.out.println("button: " + shown().getButton(which).getText());
		for (String row : rows())
			System.out.println("row: " + row);
	}
}
