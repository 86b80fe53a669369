package org.talrelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Paint;
import android.icu.lang.UCharacter;
import android.icu.lang.UProperty;
import android.text.AndroidCharacter;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.talrelix.bean.PfvConfBean;
import org.talrelix.util.EastAsianWidth;

@RunWith(RobolectricTestRunner.class)
public class TalrelixTest {
	@Test
	public void beanValuesAndPasswordChange() {
		PfvConfBean bean = new PfvConfBean("jp.pkg", "001122334455", 5, 1, "old");
		ContentValues values = bean.getValues();
		assertEquals(5, values.size());
		assertEquals("001122334455", values.getAsString("macaddress"));
		assertEquals(Integer.valueOf(1), values.getAsInteger("nowcount"));

		assertFalse(bean.changePassword("wrong", "new"));
		assertEquals("old", bean.getPasswd());
		assertTrue(bean.changePassword("old", "new"));
		assertEquals("new", bean.getValues().getAsString("passwd"));
	}

	/**
	 * Robolectric leaves AndroidCharacter's native width lookup empty; on a device it reads ICU's
	 * East Asian width, as this does.
	 */
	@Implements(AndroidCharacter.class)
	public static class IcuAndroidCharacter {
		@Implementation
		protected static void getEastAsianWidths(char[] src, int start, int count, byte[] dest) {
			for (int i = 0; i < count; i++)
				dest[i] = (byte) UCharacter.getIntPropertyValue(src[start + i], UProperty.EAST_ASIAN_WIDTH);
		}
	}

	@Test
	@Config(shadows = IcuAndroidCharacter.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)	// PreFroyo measures with Paint
	public void eastAsianWidthMarksWideAndNarrow() throws Exception {
		byte[] widths = new byte[2];
		EastAsianWidth.getInstance().measure("x漢a".toCharArray(), 1, 3, widths, new Paint(), 8);
		assertArrayEquals(new byte[] {AndroidCharacter.EAST_ASIAN_WIDTH_WIDE, AndroidCharacter.EAST_ASIAN_WIDTH_NARROW}, widths);

		// before Froyo the rendered widths decide
		Constructor<?> preFroyo = Class.forName("org.talrelix.util.EastAsianWidth$PreFroyo").getDeclaredConstructor();
		preFroyo.setAccessible(true);
		Paint paint = new Paint();
		widths = new byte[2];
		((EastAsianWidth) preFroyo.newInstance()).measure("x漢a".toCharArray(), 1, 3, widths, paint, (int) paint.measureText("a"));
		assertArrayEquals(new byte[] {AndroidCharacter.EAST_ASIAN_WIDTH_WIDE, AndroidCharacter.EAST_ASIAN_WIDTH_NARROW}, widths);
	}
}
