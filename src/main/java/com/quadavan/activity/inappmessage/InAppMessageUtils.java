/*
 * Static helpers for in-app message screens: scaling and styling text, lightening a colour for
 * gradients, and rendering the message view to a PNG whose path becomes the share action's
 * payload. They act only on the values passed in and keep no state.
 */
package com.quadavan.activity.inappmessage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quadavan.activity.inappmessage.pojos.ActivityInfo;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Text styling and the share picture of in-app messages. */
public final class InAppMessageUtils {
    private InAppMessageUtils() {
    }

    /** The font size (sp on a 360 dp wide screen) scaled to this screen's shorter side. */
    public static float scaleTextSize(int fontSize, Context context) {
        Configuration config = context.getResources().getConfiguration();
        int shorterSide = Math.min(config.screenWidthDp, config.screenHeightDp);
        // Dividing by 360f keeps the fraction. Example: fontSize 14 on a 411 dp shorter side gives
        // 14 * 411 / 360 ≈ 15.98; a 0 size in the configuration returns the font size unscaled.
        return shorterSide > 0 ? fontSize * shorterSide / 360f : fontSize;
    }

    /** 1 left, 2 centre, 3 right; anything else centres. The text is centred vertically. */
    public static void applyTextAlignment(int alignment, TextView textView) {
        // START and END follow the layout direction, so 1 aligns to the right in a right-to-left
        // layout.
        int horizontal = alignment == 1 ? Gravity.START : alignment == 3 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        textView.setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    /** 0 normal, 1 bold, 2 italic, 3 bold italic (Typeface styles), 4 the text underlined. */
    public static void applyFontStyle(int fontStyle, TextView textView, String text) {
        if (fontStyle == 4) {
            SpannableString underlined = new SpannableString(text == null ? "" : text);
            // The underline spans the whole text, and a null text becomes an empty one.
            underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
            textView.setText(underlined);
        } else if (fontStyle > 0 && fontStyle < 4) {
            // Values 1 to 3 equal the Typeface BOLD, ITALIC and BOLD_ITALIC constants, and the
            // current family is kept. 0 and values outside 0 to 4 change nothing, so an existing
            // bold style is not cleared.
            textView.setTypeface(textView.getTypeface(), fontStyle);
        }
    }

    /** The colour 40% of the way from the given one to white, keeping its alpha. */
    public static int getGradientColor(String hexColor) {
        // parseColor throws IllegalArgumentException for an unrecognised string, and that is not
        // caught here.
        int color = Color.parseColor(hexColor);
        return Color.argb(Color.alpha(color), lighter(Color.red(color)), lighter(Color.green(color)),
                          lighter(Color.blue(color)));
    }

    private static int lighter(int channel) {
        // Integer arithmetic: 100 becomes 100 + 155 * 2 / 5 = 162, 0 becomes 102, and 255 stays
        // 255.
        return channel + (255 - channel) * 2 / 5;
    }

    /**
     * Saves a picture of the message less its bottom buttonHeight px as a PNG in the cache folder,
     * for the share action, and returns its path; "" when there is nothing to draw or it can't be
     * saved.
     */
    public static String buildActionPayload(View contentView, ActivityInfo activityInfo, int buttonHeight) {
        int width = contentView.getWidth();
        // Drawing starts at the top left, so a shorter bitmap crops off the bottom buttonHeight
        // px. A buttonHeight at least as tall as the view gives the empty result below.
        int height = contentView.getHeight() - buttonHeight;
        // Width and height are 0 before the view has been laid out.
        if (width <= 0 || height <= 0) {
            return "";
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(picture));
        File file = new File(contentView.getContext().getCacheDir(),
                             "iam_" + activityInfo.getActivity().getActivityId() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            BKUtilLogger.showErrorLog("bk_test", "IAM picture not saved", e);
            return "";
        } finally {
            // Runs on both the success and failure paths; once compress has written the file, the
            // bitmap is no longer needed.
            picture.recycle();
        }
    }
}
