package org.talrelix.util;

import android.os.Build;

public class PreferenceConstants {
	// Froyo (API 8) より前の端末か
	public static final boolean PRE_FROYO = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
}
