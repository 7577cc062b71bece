/*
 * Builds a row for an image answer: a square image on the start side and a checkbox centered in
 * the row. The views are built once in the constructor and then refilled by bindOption. bindOption
 * loads the image from the activity's download directory, using the answer text as the file name,
 * and shows the checkbox only for the correct answer. Tapping the row marks the bound answer
 * selected and passes it to the controller, unless the controller's current option reports
 * visible. applyBackground then paints the container with the settings' hint color for a correct
 * answer and its label color for a selected one.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.activity.survey.SurveyStyle;
import com.quadavan.activity.trivia.DisplayUtil;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.inbox.InboxFileUtils;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DrawableUtils;

import java.io.File;

public class BKTriviaOptionsResponseImageRow extends LinearLayout
{
	private CheckBox checkBox;
	private final OptionsController controller;
	private final SurveyStyle surveyStyle;
	private LinearLayout container;
	/**
	 * Replaced on each bindOption call. The click handler reads this field, so a tap always acts
	 * on the most recently bound answer.
	 */
	private TriviaAnswer option;
	private final TriviaQuestion triviaSettings;
	private ImageView imageView;
	private final ActivityData activityData;

	public BKTriviaOptionsResponseImageRow(Context context, OptionsController controller, TriviaOption triviaOption, TriviaAnswer option,
			TriviaQuestion triviaSettings, ActivityData activityData)
	{
		super(context);
		this.controller = controller;
		this.option = option;
		this.triviaSettings = triviaSettings;
		this.activityData = activityData;
		surveyStyle = new SurveyStyle(context);
		// createContainer assigns container, checkBox and imageView. setIndex, bindOption and
		// applyBackground rely on all three later.
		addView(createContainer());

	}

	private StateListDrawable getCheckBoxDrawable()
	{
		return DrawableUtils.getCheckBoxDrawable(getContext(), false, BKActivityTypes.ACTIVITY_TRIVIA);
	}

	private void setBitmapToImageView(String filePath)
	{
		filePath = "file://" + filePath;
		DisplayUtil.loadImage(getContext(), filePath, imageView);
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

	/**
	 * The selected color is set after the correct color, so a correct answer that is also selected
	 * shows the selected color. Color.parseColor throws if the settings value is not a parsable
	 * color string.
	 */
	public void applyBackground()
	{
		if (option.isCorrect())
		{
			container.setBackgroundColor(Color.parseColor(triviaSettings.getHint()));
		}
		if (option.isSelected())
		{
			container.setBackgroundColor(Color.parseColor(triviaSettings.getLabel()));
		}
	}

	public View getOptionsRow()
	{
		Context context = getContext();
		LinearLayout rowLayout = new LinearLayout(context);
		LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		rowLayout.setLayoutParams(params);

		RelativeLayout optionLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams optionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Side margin in pixels, also subtracted twice from the image side below.
		int sideMargin = 30;
		int dpsMargin = 2;
		int pixelMargin = (int) DisplayUtil.dpToPx(dpsMargin, context);
		if (triviaSettings.isFullScreen())
		{
			sideMargin = 40;
		}
		optionLayoutParams.setMargins(sideMargin, pixelMargin, sideMargin, pixelMargin);

		optionLayout.setLayoutParams(optionLayoutParams);

		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		checkBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		checkBoxParams.setMargins(10, 0, 10, 0);

		checkBox = new CheckBox(context);

		// Not clickable, so a tap is not consumed by the box and reaches the row's click listener
		// instead.
		checkBox.setClickable(false);
		checkBox.setLayoutParams(checkBoxParams);
		checkBox.setGravity(Gravity.CENTER);
		// Checked state reflects whether the answer is correct, not whether the user picked it.
		checkBox.setChecked(option.isCorrect());
		checkBox.setTextColor(Color.BLACK);
		checkBox.setButtonDrawable(getCheckBoxDrawable());

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// Portrait: the image side is half of the scaled width minus both side margins; e.g. if
		// the helper returns 864, the side is 432 - 60 = 372 px. Landscape: a quarter of
		// surveyStyle's screen width, e.g. 1920 / 4 = 480, minus 60 gives 420 px.
		int screenWidth = BKActivityLayout.getScaledScreenSize(true, context);
		int height = screenWidth / 2;
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			screenWidth = surveyStyle.getScreenWidth() / 4;
			height = screenWidth;
		}
		height = height - (sideMargin * 2);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(height, height);

		// ALIGN_PARENT_START follows right-to-left layouts on API 17 and later; older versions
		// fall back to the left edge.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		}
		else
		{
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		imageParams.setMargins(20, 20, 20, 20);
		imageView.setLayoutParams(imageParams);

		imageView.setPadding(surveyStyle.getPadding(), surveyStyle.getPadding(), surveyStyle.getPadding(), surveyStyle.getPadding());

		optionLayout.addView(imageView);

		optionLayout.addView(checkBox);
		rowLayout.addView(optionLayout);

		return rowLayout;
	}

	public void setIndex(int index)
	{
		container.setTag(index);
	}

	public void bindOption(TriviaAnswer option)
	{
		this.option = option;
		boolean isChecked = this.option.isCorrect();
		checkBox.setChecked(isChecked);
		// INVISIBLE rather than GONE keeps the checkbox's space, so the row's layout does not
		// shift between correct and other answers.
		checkBox.setVisibility(isChecked ? VISIBLE : INVISIBLE);
		// The image path is the activity directory, derived from the file name in activityData,
		// plus a separator and the answer text as the file name.
		String downloadPath = InboxFileUtils.getActivityDirPath(imageView.getContext(), InboxFileUtils.getFileName(activityData.getData()));
		String imagePath = downloadPath + File.separator + option.getAnswerText();
		setBitmapToImageView(imagePath);
	}

	public void reset()
	{
	}

	public LinearLayout createRowLayout()
	{
		LinearLayout rowLayout = new LinearLayout(getContext());
		rowLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		rowLayout.addView(getOptionsRow());
		rowLayout.setLayoutParams(params);
		rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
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
					// The tapped answer is the user's pick.
					option.setSelected(true);
					controller.onOptionChanged(option);
				}
			}
		});

		return rowLayout;
	}

}
