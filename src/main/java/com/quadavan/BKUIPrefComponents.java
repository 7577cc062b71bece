/*
 * Stores host-supplied BKStyle objects in a map keyed by activity type and component enum, and
 * applies them to the views the SDK screens build. setStyle fills the map, and each
 * setPreferencesFor... call looks up its pair through the same key function. Only the non-null
 * members of a style are copied onto the view, so an unstyled property keeps the SDK's own look.
 * Components from different enums that share a constant name stay apart because the key includes
 * the enum's class name. The map has no locking of its own.
 */
package com.quadavan;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.activitymanager.BKActivityTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host app's look for the SDK's screens: a style per activity type and component. Each
 * setPreferencesFor... call applies the style configured for its pair and does nothing when none is.
 */
public class BKUIPrefComponents {

    public enum BKActivityButtonTypes {
        BKACTIVITY_SUBMIT_BUTTON, BKACTIVITY_SURVEY_CONTINUE_BUTTON, BKACTIVITY_SURVEY_NEXT_BUTTON,
        BKACTIVITY_SURVEY_PREVIOUS_BUTTON, BKACTIVITY_TRIVIA_CONTINUE_BUTTON, BKACTIVITY_TRIVIA_NEXT_BUTTON,
        BKACTIVITY_TRIVIA_PREVIOUS_BUTTON
    }

    public enum BKActivityTextViewTypes {
        BKACTIVITY_HEADER_TV, BKACTIVITY_SURVEY_DESC_TV, BKACTIVITY_THANK_YOU_TV, BKACTIVITY_QUESTION_TV,
        BKACTIVITY_OPTION_TV, BKACTIVITY_SLIDE_MIN_TV, BKACTIVITY_SLIDE_MIN_LABEL_TV, BKACTIVITY_SLIDE_MAX_TV,
        BKACTIVITY_SLIDE_MAX_LABEL_TV, BKACTIVITY_SLIDE_TEXT_TV, BKACTIVITY_SCORE_TV, BKACTIVITY_TRIVIA_DESC_TV,
        BKACTIVITY_QUESTION_OPTION_TV, BKACTIVITY_LEADER_BOARD_TITLE_TV, BKACTIVITY_LEADER_BOARD_SCORE_TV,
        BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV, BKACTIVITY_LEADER_BOARD_GRADE_TV,
        BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV
    }

    public enum BKActivityImageViewType {BKACTIVITY_PORTRAIT_LOGO, BKACTIVITY_LANDSCAPE_LOGO}

    public enum BKActivityEditTextTypes {BKACTIVITY_SURVEY_EDIT_TEXT, BKACTIVITY_SURVEY_SKIP_EDIT_TEXT}

    public enum BKActivitySeekBarTypes {BKACTIVITY_SEEKBAR}

    public enum BKActivityImageButtonTypes {BKACTIVITY_SKIP_BUTTON}

    /**
     * The same constant name also appears in BKActivityRelativeLayoutTypes; key() adds the enum's
     * class name, so the two have separate entries.
     */
    public enum BKActivityLinearLayoutTypes {BKACTIVITY_BACKGROUND_IMAGE}

    public enum BKActivityRelativeLayoutTypes {BKACTIVITY_BACKGROUND_IMAGE}

    public enum BKActivityColorTypes {
        BKACTIVITY_TRIVIA_TITLE_COLOR, BKACTIVITY_TRIVIA_HEADER_COLOR, BKACTIVITY_PAGINATION_BORDER_COLOR,
        BKACTIVITY_PAGINATION_DEFAULT_COLOR, BKACTIVITY_BOTTOM_COLOR, BKACTIVITY_TRIVIA_GRADE_COLOR
    }

    /**
     * Graph types are not view components, but setPreferencesForGraphColor still uses them as the
     * component part of the key.
     */
    public enum BKGraphType {BKACTIVITY_BAR_GRAPH, BKACTIVITY_PIE_GRAPH}

    /**
     * The separator is styled through setPreferencesForOptionsSeparatorView; every constant can
     * also be passed to getPositionPercentageFromBottom.
     */
    public enum BKViewType {BKACTIVITY_BUTTON_SECTION_VIEW, BKACTIVITY_PAGINATION_VIEW, BKACTIVITY_OPTIONS_SEPARATOR_VIEW}

    /** A colour handed in and out of setPreferencesForUIColor; it keeps its value when nothing is configured. */
    public static class BKBGColors {
        /**
         * Defaults to 0, so a caller that does not set it first gets 0 back when nothing is
         * configured.
         */
        private int color;

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    /** What the host sets for one component; null members are left as the SDK draws them. */
    public static class BKStyle {
        /**
         * Boxed types let null mean unset, which keeps it distinct from a real 0 such as a
         * transparent colour.
         */
        public Integer textColor;
        public Integer backgroundColor;
        public Float textSize;
        public String text;
        public Drawable drawable;
        /**
         * Read only by setPreferencesForGraphColor.
         */
        public List<Integer> colors;
        /** Distance of the view from the bottom of the screen, in percent; 0 leaves it in place. */
        public int positionPercentageFromBottom;
    }

    /**
     * Keys come from key(). A stored null behaves like no entry, because every lookup treats a
     * null style as unconfigured.
     */
    private final Map<String, BKStyle> styles = new HashMap<>();

    /** Sets the style of a component in the screens of an activity type. */
    public void setStyle(BKActivityTypes activityType, Enum<?> component, BKStyle style) {
        // Replaces any earlier style for the same pair, so the last call wins.
        styles.put(key(activityType, component), style);
    }

    private BKStyle style(BKActivityTypes activityType, Enum<?> component) {
        return styles.get(key(activityType, component));
    }

    private static String key(BKActivityTypes activityType, Enum<?> component) {
        // getDeclaringClass is used instead of getClass because constants with bodies have
        // anonymous subclasses. For a type whose string form is T and
        // BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON, the key is
        // "T/BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON".
        return activityType + "/" + component.getDeclaringClass().getSimpleName() + "." + component.name();
    }

    /** Applies the text style configured for the pair, if any, to a text view, button or field. */
    private void applyText(TextView view, BKActivityTypes type, Enum<?> component) {
        BKStyle style = style(type, component);
        if (style == null) {
            return;
        }
        if (style.textColor != null) {
            view.setTextColor(style.textColor);
        }
        if (style.backgroundColor != null) {
            view.setBackgroundColor(style.backgroundColor);
        }
        if (style.textSize != null) {
            // setTextSize(float) interprets the value in sp.
            view.setTextSize(style.textSize);
        }
        if (style.text != null) {
            // This replaces whatever text the view held, so it only sticks if it runs after the
            // screen sets its own text.
            view.setText(style.text);
        }
    }

    /** Applies the background configured for the pair, if any: its drawable, else its colour. */
    private void applyBackground(View view, BKActivityTypes type, Enum<?> component) {
        BKStyle style = style(type, component);
        if (style == null) {
            return;
        }
        // When both are set the drawable wins and backgroundColor is ignored.
        if (style.drawable != null) {
            view.setBackground(style.drawable);
        } else if (style.backgroundColor != null) {
            view.setBackgroundColor(style.backgroundColor);
        }
    }

    public void setPreferencesForTextView(TextView view, BKActivityTypes type, BKActivityTextViewTypes component) {
        applyText(view, type, component);
    }

    public void setPreferencesForButton(Button button, BKActivityTypes type, BKActivityButtonTypes component) {
        applyText(button, type, component);
    }

    public void setPreferencesForEditText(EditText editText, BKActivityTypes type, BKActivityEditTextTypes component) {
        applyText(editText, type, component);
    }

    public void setPreferencesForImageView(ImageView imageView, BKActivityTypes type, BKActivityImageViewType component) {
        BKStyle style = style(type, component);
        // Only the drawable is used for image views; every other member of the style is ignored.
        if (style != null && style.drawable != null) {
            imageView.setImageDrawable(style.drawable);
        }
    }

    public void setPreferencesForImageButton(ImageButton button, BKActivityTypes type, BKActivityImageButtonTypes component) {
        BKStyle style = style(type, component);
        if (style != null) {
            if (style.drawable != null) {
                button.setImageDrawable(style.drawable);
            }
            if (style.backgroundColor != null) {
                button.setBackgroundColor(style.backgroundColor);
            }
        }
    }

    public void setPreferencesForSeekBar(SeekBar seekBar, BKActivityTypes type, BKActivitySeekBarTypes component) {
        BKStyle style = style(type, component);
        if (style != null && style.drawable != null) {
            // The drawable replaces only the thumb; the track keeps the SDK's look.
            seekBar.setThumb(style.drawable);
        }
    }

    public void setPreferencesForLinearLayout(LinearLayout layout, BKActivityTypes type, BKActivityLinearLayoutTypes component) {
        applyBackground(layout, type, component);
    }

    public void setPreferencesForRelativeLayout(RelativeLayout layout, BKActivityTypes type,
                                                BKActivityRelativeLayoutTypes component, boolean fullScreen) {
        applyBackground(layout, type, component);
    }

    public void setPreferencesForOptionsSeparatorView(View separator, BKActivityTypes type) {
        applyBackground(separator, type, BKViewType.BKACTIVITY_OPTIONS_SEPARATOR_VIEW);
    }

    /** Adds the configured colours of the graph type to colors. */
    public void setPreferencesForGraphColor(BKGraphType graphType, List<Integer> colors, BKActivityTypes type) {
        BKStyle style = style(type, graphType);
        if (style != null && style.colors != null) {
            // Appends instead of replacing, so colours already in the list stay first. Example: a
            // list [a, b] with configured [c] becomes [a, b, c].
            colors.addAll(style.colors);
        }
    }

    public void setPreferencesForUIColor(BKBGColors color, BKActivityTypes type, BKActivityColorTypes component) {
        BKStyle style = style(type, component);
        if (style != null && style.backgroundColor != null) {
            // Only backgroundColor carries the value here; with no style, or a null colour, the
            // holder keeps what it had.
            color.setColor(style.backgroundColor);
        }
    }

    /** The configured distance of the view from the bottom in percent, or 0 when none is set. */
    public int getPositionPercentageFromBottom(BKActivityTypes type, BKViewType viewType) {
        BKStyle style = style(type, viewType);
        // A style whose positionPercentageFromBottom is left at its default also returns 0, the
        // same as having no style at all.
        return style == null ? 0 : style.positionPercentageFromBottom;
    }
}
