/*
 * Renders a string as white text on a transparent bitmap and returns it as PNG bytes. StaticLayout
 * wraps the text to MaxTextWidth pixels, and the bitmap is that wide and as tall as the wrapped
 * layout.
 */
package com.quavevia.permissions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.ByteArrayOutputStream;

public class MainActivity {
    static  boolean    DebugMode   = false;

    public static byte[] getImageFromText(String inputText, int MaxTextWidth, int aFontSizeInPixels, int aTransparancy, String aFontJustification, String aFontStyle)
    {
        TextPaint textPaint = new TextPaint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.parseColor("#ffffff"));
        // aTransparancy is treated as a percentage: 50 gives 50*255/100 = 127 through integer
        // division, and 100 gives 255.
        textPaint.setAlpha(aTransparancy * 255 / 100);
        textPaint.setTextSize(aFontSizeInPixels);

        // Any other style string keeps the paint's default typeface; a null aFontStyle throws
        // NullPointerException.
        if (aFontStyle.equals("Bold"))
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        else if (aFontStyle.equals("Italic"))
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.ITALIC));
        else if (aFontStyle.equals("BI"))
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD_ITALIC));

        // Centre is the fallback, so any justification other than "Left" or "Right" centres each
        // line. NORMAL and OPPOSITE follow text direction, meaning left and right only for
        // left-to-right text.
        Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
        if (aFontJustification.equals("Left"))
            align = Layout.Alignment.ALIGN_NORMAL;
        else if (aFontJustification.equals("Right"))
            align = Layout.Alignment.ALIGN_OPPOSITE;

        float spacingmultiplier = 1;
        float spacingAddition = 0;
        boolean includepad = true;
        StaticLayout myStaticLayout = new StaticLayout(inputText,
            textPaint,
            MaxTextWidth,
            align,
            spacingmultiplier,
            spacingAddition,
            includepad);

        // ARGB_4444 keeps an alpha channel so undrawn pixels stay transparent, at 4 bits per
        // channel. The height is the layout's: three wrapped lines give three line heights plus
        // font padding, since includepad is true.
        Bitmap textBitmap   =   Bitmap.createBitmap(MaxTextWidth, myStaticLayout.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas textCanvas   =   new Canvas(textBitmap);
        textCanvas.save();
        textCanvas.translate(0, 0);
        myStaticLayout.draw(textCanvas);
        textCanvas.restore();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        textBitmap.compress(Bitmap.CompressFormat.PNG, aTransparancy, stream);
        byte[] byteArray = stream.toByteArray();
        // The bitmap's pixels are released right after encoding; the returned array no longer
        // depends on it.
        textBitmap.recycle();
        return byteArray;
    }
}
