/*
 * Fills a byte array with the wide or narrow class of each char in a range, using one of two
 * singletons chosen by PreferenceConstants.PRE_FROYO. The older path measures each glyph with the
 * given Paint and compares its width to charWidth, while the newer path asks AndroidCharacter
 * directly. Each Holder builds its instance only when getInstance first reaches that branch.
 */
package org.talrelix.util;

import android.graphics.Paint;
import android.text.AndroidCharacter;

public abstract class EastAsianWidth {

    /**
     * wideAttribute is filled from index 0 for the char at start, so it needs end minus start
     * entries; only the measuring path uses paint and charWidth.
     */
    public abstract void measure(char[] charArray, int start, int end, byte[] wideAttribute, Paint paint,
            int charWidth);

    public static EastAsianWidth getInstance() {
        return PreferenceConstants.PRE_FROYO ? PreFroyo.Holder.sInstance
                : FroyoAndBeyond.Holder.sInstance;
    }

    /**
     * Before Froyo, characters are classified as wide or narrow by comparing
     * their rendered width against the narrow character width.
     */
    private static class PreFroyo extends EastAsianWidth {

        /**
         * Size of the buffer holding the measured character widths.
         */
        private static final int BUFFER_SIZE = 4096;

        /**
         * getTextWidths writes into this single buffer, so a range may hold at most BUFFER_SIZE
         * chars.
         */
        private float[] mWidths = new float[BUFFER_SIZE];

        @Override
        public void measure(char[] charArray, int start, int end, byte[] wideAttribute, Paint paint,
                int charWidth) {

            paint.getTextWidths(charArray, start, end - start, mWidths);

            // With charWidth 8, a width of 8.7 truncates to 8 and counts as narrow, while 16.0
            // becomes 16 and counts as wide; any other width, smaller ones included, is also
            // marked wide.
            for (int i = 0, N = end - start; i < N; ++i)
                wideAttribute[i] = (byte) (((int) mWidths[i]) != charWidth ?
                        AndroidCharacter.EAST_ASIAN_WIDTH_WIDE : AndroidCharacter.EAST_ASIAN_WIDTH_NARROW);
        }

        private static class Holder {

            private static final PreFroyo sInstance = new PreFroyo();

        }

    }

    /**
     * Uses the platform's East Asian width lookup.
     */
    private static class FroyoAndBeyond extends EastAsianWidth {

        @Override
        public void measure(char[] charArray, int start, int end, byte[] wideAttribute, Paint paint,
                int charWidth) {
            // Paint and charWidth are ignored here, because the platform supplies the class of
            // each char.
            AndroidCharacter.getEastAsianWidths(charArray, start, end - start, wideAttribute);
        }

        private static class Holder {

            private static final FroyoAndBeyond sInstance = new FroyoAndBeyond();

        }

    }

}
