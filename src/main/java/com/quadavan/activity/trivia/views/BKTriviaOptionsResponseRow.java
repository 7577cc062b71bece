/*
 * Builds a row for a text answer: the answer label on the start side, a checkbox at the end, and a
 * thin separator line below. bindOption sets the label and checks the box for the correct answer.
 * Tapping the row marks the answer selected and passes it to the controller, unless the
 * controller's current option reports visible. applyBackground paints optionLayout with the
 * settings' hint color for a correct answer, the label color for a selected one, or transparent
 * otherwise; resetBackground clears it. Building the row also calls controller.onOptionChanged
 * once when the constructor's answer is correct.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.SurveyStyle;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DrawableUtils;

public class BKTriviaOptionsResponseRow extends LinearLayout
{
	private CheckBox checkBox;
	private final OptionsController controller;
	private final SurveyStyle surveyStyle;
	private LinearLayout container;
	private TriviaAnswer option;
	private TextView optionText;
	private final TriviaQuestion triviaSettings;
	private RelativeLayout optionLayout;

	public BKTriviaOptionsResponseRow(Context context, OptionsController controller, TriviaAnswer option, TriviaQuestion triviaSettings)
	{
		super(context);
		this.controller = controller;
		this.option = option;
		this.triviaSettings = triviaSettings;
		surveyStyle = new SurveyStyle(context);
		addView(createContainer());

	}

	private StateListDrawable getCheckBoxDrawable()
	{
		return DrawableUtils.getCheckBoxDrawable(this.getContext(), false, BKActivityTypes.ACTIVITY_TRIVIA);
	}

	public LinearLayout createContainer()
	{
		container = new LinearLayout(this.getContext());
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(params);
		container.addView(createRowLayout());
		return container;
	}

	public void applyBackground()
	{
		// Tracks whether either color was set, so a row that is neither correct nor selected is
		// cleared. optionLayout persists across bindOption calls, so the clearing keeps a rebound
		// row from showing an old color.
		boolean isBGApplied = false;
		if (option.isCorrect())
		{
			// When an answer is both correct and selected, the later label color wins. parseColor
			// throws if either settings value is not a parsable color string.
			optionLayout.setBackgroundColor(Color.parseColor(triviaSettings.getHint()));

			isBGApplied = true;
		}
		if (option.isSelected())
		{
			optionLayout.setBackgroundColor(Color.parseColor(triviaSettings.getLabel()));
			isBGApplied = true;
		}
		if (!isBGApplied)
		{
			optionLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public View getOptionsRow()
	{
		LinearLayout rowLayout = new LinearLayout(this.getContext());
		LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		rowLayout.setLayoutParams(params);

		// Used below to scale getBorderSize into the padding. For example, size 1 at density 2.0
		// gives 1 * 2.0 + 0.8 = 2.8, which truncates to 2 px.
		float density = this.getResources().getDisplayMetrics().density;

		optionLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams optionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Full screen gets 25 px top and bottom padding instead of 20, which makes each row
		// taller.
		if (triviaSettings.isFullScreen())
		{
			optionLayout.setPadding(10, 25, 10, 25);
		}
		else
		{
			optionLayout.setPadding(10, 20, 10, 20);
		}
		optionLayout.setLayoutParams(optionLayoutParams);

		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		}
		else
		{
			checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		checkBoxParams.setMargins(10, 0, 10, 0);
		checkBox = new CheckBox(this.getContext());
		// The id lets the label's START_OF (LEFT_OF before API 17) rule reference the checkbox. Each row's RelativeLayout
		// resolves the id among its own children.
		checkBox.setId(R.id.SURVEY_OPTION_CHECKBOX);

		// Not clickable, so taps pass through the box to the row's click listener.
		checkBox.setClickable(false);
		checkBox.setLayoutParams(checkBoxParams);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setChecked(option.isCorrect());
		// Notifies the controller during construction, before any tap. bindOption does not repeat
		// this call for later answers.
		if (option.isCorrect())
		{
			controller.onOptionChanged(option);
		}
		checkBox.setPadding(surveyStyle.getPadding() + (int) (surveyStyle.getBorderSize() * density + 0.8f), surveyStyle.getPadding(),
				surveyStyle.getPadding(), surveyStyle.getPadding());
		checkBox.setTextColor(Color.BLACK);
		checkBox.setButtonDrawable(getCheckBoxDrawable());

		optionText = new TextViewOpenSansRegular(this.getContext());

		RelativeLayout.LayoutParams optionTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			optionTextParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		}
		else
		{
			optionTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		// Ending the label at the checkbox keeps long text from running under it. Text past three
		// lines is cut off with an ellipsis.
		optionTextParams.addRule(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ? RelativeLayout.START_OF : RelativeLayout.LEFT_OF, checkBox.getId());
		optionTextParams.setMargins(10, 0, 10, 0);
		optionText.setLayoutParams(optionTextParams);
		optionText.setPadding(surveyStyle.getPadding() + (int) (surveyStyle.getBorderSize() * density + 0.8f), surveyStyle.getPadding(),
				surveyStyle.getPadding(), surveyStyle.getPadding());
		optionText.setTextSize(new SurveyStyle(getContext()).getTextSize());
		// Creates the typeface from the asset file again for each row. createFromAsset throws if
		// the file is missing from the app's assets.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
		optionText.setTypeface(font);
		optionText.setMaxLines(3);
		optionText.setEllipsize(TextUtils.TruncateAt.END);
		optionText.setGravity(Gravity.CENTER_VERTICAL);
		optionText.setTextColor(Color.parseColor("#000000"));
		// Runs after the fixed size, font and black color, so any styling the preferences apply
		// replaces those defaults.
		if (AppSessionState.getInstance().uiPreferences != null)
		{
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(optionText, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_OPTION_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_QUESTION_OPTION_TV");
		}

		optionLayout.addView(checkBox);
		optionLayout.addView(optionText);

		rowLayout.addView(optionLayout);

		View separator = new View(getContext());

		// A 1 px full-width line placed under optionLayout in the vertical row. Because it sits
		// outside optionLayout, the color applyBackground paints does not cover it.
		separator.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1));
		separator.setBackgroundColor(Color.parseColor("#AAAAAA"));

		if (AppSessionState.getInstance().uiPreferences != null)
		{
			AppSessionState.getInstance().uiPreferences.setPreferencesForOptionsSeparatorView(separator, BKActivityTypes.ACTIVITY_TRIVIA);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey options separator - bg color.");
		}
		rowLayout.addView(separator);

		return rowLayout;
	}

	public void setIndex(int index)
	{
		container.setTag(index);
	}

	/**
	 * Sets only the checked state and the label text. It does not notify the controller, and it
	 * leaves the background as it was.
	 */
	public void bindOption(TriviaAnswer option)
	{
		this.option = option;
		checkBox.setChecked(this.option.isCorrect());
		optionText.setText(option.label);
	}

	/**
	 * Clears optionLayout's background, which is where applyBackground paints.
	 */
	public void resetBackground()
	{
		optionLayout.setBackgroundColor(Color.TRANSPARENT);
	}

	public LinearLayout createRowLayout()
	{
		LinearLayout rowLayout = new LinearLayout(this.getContext());
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		rowLayout.addView(getOptionsRow());
		rowLayout.setLayoutParams(params);
		rowLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (controller.getCurrentOption().isVisible())
				{
					// nothing
				}
				else
				{
					BKUtilLogger.showDebugLog("bk_test", " checkbox isChecked after click ==" + !option.isCorrect());
					// Only sets this answer as selected; nothing here clears the selection on
					// other rows.
					option.setSelected(true);
					controller.onOptionChanged(option);
				}
			}
		});

		return rowLayout;
	}

}
