/*
 * Checks MainActivity.getImageFromText on native graphics by decoding the PNG bytes it returns
 * with BitmapFactory. The arguments are the text, the width, a third number, the transparency, the
 * justification and the style. The tests cover width and wrapping, the fallback for unknown
 * justification and style, and how transparency scales the text's alpha.
 */
package com.quavevia.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static Bitmap decode(byte[] png) {
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void textBecomesPngAsWideAsAskedAndAsTallAsItsLines() {
        byte[] oneWord = MainActivity.getImageFromText("Dragon", 300, 20, 100, "Left", "Bold");
        byte[] manyWords = MainActivity.getImageFromText(
                "Dragon master wins the long battle against the ancient fire dragon of the north", 300, 20, 100, "Left", "Bold");
        // 0x89 and 'P' are the first two bytes of the PNG signature.
        assertEquals((byte) 0x89, oneWord[0]);
        assertEquals('P', oneWord[1]);
        Bitmap one = decode(oneWord);
        Bitmap many = decode(manyWords);
        assertEquals(300, one.getWidth());
        assertEquals(300, many.getWidth());
        // The long sentence wraps into more lines at the same width, so its bitmap is taller.
        assertTrue(many.getHeight() > one.getHeight());
    }

    @Test
    public void unknownJustificationAndStyleFallBackToCentredDefault() {
        byte[] unknown = MainActivity.getImageFromText("Dragon", 200, 20, 100, "Justify", "Wavy");
        byte[] centred = MainActivity.getImageFromText("Dragon", 200, 20, 100, "Center", "Regular");
        byte[] left = MainActivity.getImageFromText("Dragon", 200, 20, 100, "Left", "Regular");
        // Compares the whole encoded bytes, so "Justify" with "Wavy" must render exactly as
        // "Center" with "Regular", while "Left" must differ.
        assertArrayEquals(centred, unknown);
        assertTrue(!java.util.Arrays.equals(left, unknown));
    }

    @Test
    public void transparencyBelowFullFadesTheText() {
        int[] alpha = new int[2];
        for (int i = 0; i < 2; i++) {
            // Transparency is 100 for i = 0 and 50 for i = 1; half of 255 is about 128, which is
            // why the second maximum alpha must fall between 100 and 150.
            Bitmap text = decode(MainActivity.getImageFromText("Dragon", 200, 20, 100 - 50 * i, "Left", "Bold"));
            for (int x = 0; x < text.getWidth(); x++) {
                for (int y = 0; y < text.getHeight(); y++) {
                    alpha[i] = Math.max(alpha[i], Color.alpha(text.getPixel(x, y)));
                }
            }
        }
        assertEquals(255, alpha[0]);
        assertTrue(alpha[1] > 100 && alpha[1] < 150);
    }
}
