/*
 * Builds a trivia results view with three parts: a header, a single-column grid of answer rows,
 * and a submit button. The header shows a title, the score, and the settings' getTag() value in
 * upper case as the grade. The constructor stores the settings, the listener and the button height
 * before calling createContentLayout, because every builder reads those fields. All three parts
 * sit in one RelativeLayout and are placed by id. The grid always goes below the header id. In
 * full-screen mode the grid also sits above the bottom-aligned button wrapper; otherwise the
 * wrapper sits below the grid's id. UI preferences from AppSessionState restyle each view when
 * present, and for the header views an error is logged when they are absent.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.SurveyStyle;
import com.quadavan.activity.trivia.DisplayUtil;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.utils.BKUtilLogger;

public class BKTriviaLeaderboardView extends LinearLayout
{
	private final SurveyStyle surveyStyle;
	private final TriviaQuestion triviaSettings;
	/**
	 * Height in pixels of the submit wrapper. In the rounded style the button inside it is shorter
	 * by two inner paddings.
	 */
	private final int buttonHeight;

	public BKTriviaLeaderboardView(Context context, TriviaQuestion triviaSettings, SubmitListener submitListener, int buttonHeight)
	{
		super(context);
		surveyStyle = new SurveyStyle(context);
		this.triviaSettings = triviaSettings;
		// The click handler reads this field only when a click happens, so a null listener makes
		// Submit do nothing rather than fail.
		this.listener = submitListener;
		this.buttonHeight = buttonHeight;
		// Must stay last: the builders read surveyStyle, triviaSettings and buttonHeight, which
		// are still null or zero until the lines above assign them.
		addView(createContentLayout());
	}

	private View getSubmitButtonLayout()
	{
		// Bottom layout holding the submit button
		RelativeLayout bottomLayout = new RelativeLayout(getContext());
		// This id is the anchor for the grid's ABOVE rule in full-screen mode. In the other mode
		// this wrapper anchors to the grid's ID_INNER_LAYOUT instead.
		bottomLayout.setId(R.id.TRIVIA_SUBMIT_BUTTON_NEXT);
		bottomLayout.setContentDescription("bottomLayout");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeight);

		int padding = surveyStyle.getInnerPadding();
		int height = buttonHeight;
		// Only the rounded style gets inner padding around the button, which is made shorter by
		// it. The square style fills the wrapper edge to edge.
		if (triviaSettings.isRounded())
		{
			bottomLayout.setPadding(padding, padding, padding, padding);
			// For example, with buttonHeight 120 and inner padding 16, the button gets 120 - 32 =
			// 88 px, which fits exactly inside the padded wrapper.
			height -= 2 * padding;
		}
		else
		{
			bottomLayout.setPadding(0, 0, 0, 0);
		}

		// In full screen the wrapper pins to the bottom of the content layout. Otherwise it
		// follows the grid directly and the whole layout wraps its content.
		if (triviaSettings.isFullScreen())
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		else
		{
			params.addRule(RelativeLayout.BELOW, R.id.ID_INNER_LAYOUT);
		}
		bottomLayout.setLayoutParams(params);

		// Submit button
		Context context = getContext();

		Button btnSubmit;
		if (triviaSettings.isRounded())
		{
			btnSubmit = new RoundedButtonOpenSansSemiBold(context);
		}
		else
		{
			btnSubmit = new ButtonOpenSansSemiBold(context);
		}

		btnSubmit.setMaxLines(1);
		btnSubmit.setSingleLine();
		btnSubmit.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams paramsSubmitButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		paramsSubmitButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnSubmit.setBackgroundColor(Color.parseColor("#328FFF"));
		btnSubmit.setTextColor(Color.WHITE);
		btnSubmit.setTypeface(null, Typeface.BOLD);
		btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// This replaces the CENTER_VERTICAL set a few lines above, so the label ends up centered
		// both ways.
		btnSubmit.setGravity(Gravity.CENTER);
		btnSubmit.setLayoutParams(paramsSubmitButton);
		// Runs after the fixed defaults, so any styling the preferences apply replaces them. With
		// no preferences the defaults stay and, unlike the header views, nothing is logged.
		if (AppSessionState.getInstance().uiPreferences != null)
		{
			AppSessionState.getInstance().uiPreferences.setPreferencesForButton(btnSubmit, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
		}

		// Text is set after the preferences call, so whatever that call does to text, the label
		// reads Submit.
		btnSubmit.setText("Submit");
		btnSubmit.setOnClickListener(submitClickListener);

		bottomLayout.addView(btnSubmit);

		return bottomLayout;
	}

	private SubmitListener listener;
	/**
	 * Initialized as a field before the constructor body runs. It forwards each click to listener
	 * when one is set.
	 */
	View.OnClickListener submitClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (listener != null)
			{
				listener.onSubmit();
			}
		}
	};

	/**
	 * Builds the single-column grid, backed by an OptionsAdapter over triviaSettings. When not
	 * full screen, the grid's height is fixed by getScaledScreenSize(false); for example, 0.45 of
	 * a 2000 px portrait screen gives 900 px. In full screen it stretches between the header and
	 * the button wrapper and gets inner padding.
	 */
	public View createGridView()
	{
		Context context = this.getContext();
		GridView gridView = new GridView(this.getContext());
		gridView.setId(R.id.ID_INNER_LAYOUT);
		gridView.setNumColumns(1);
		RelativeLayout.LayoutParams params;
		if (!triviaSettings.isFullScreen())
		{
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, getScaledScreenSize(false, context));
		}
		else
		{
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		}
		params.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
		if (triviaSettings.isFullScreen())
		{
			params.addRule(RelativeLayout.ABOVE, R.id.TRIVIA_SUBMIT_BUTTON_NEXT);
		}
		gridView.setLayoutParams(params);
		// Scrollbars are hidden and overscroll is disabled. This affects only visuals, not whether
		// the grid scrolls.
		gridView.setScrollbarFadingEnabled(false);
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setVerticalScrollBarEnabled(false);

		gridView.setAdapter(new OptionsAdapter(triviaSettings));
		if (triviaSettings.isFullScreen())
		{
			int padding = surveyStyle.getInnerPadding();
			gridView.setPadding(padding, padding, padding, padding);
		}
		return gridView;
	}

	/**
	 * Reads the default display's metrics. If the window service is missing, the metrics stay zero
	 * and the result is 0. The width case returns 80 percent of widthPixels, e.g. 1080 gives 864.
	 * The height case returns 45 percent in portrait and 40 percent in any other orientation, e.g.
	 * 2000 gives 900 or 800. The int cast truncates any fraction.
	 */
	private int getScaledScreenSize(boolean isWidth, Context context)
	{
		// Fraction of the screen width or height, depending on the flag and orientation
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		if (wm != null)
		{
			wm.getDefaultDisplay().getMetrics(metrics);
		}

		if (isWidth)
		{
			return (int) (metrics.widthPixels * 0.8);
		}
		else
		{
			int orientation = context.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				BKUtilLogger.showInfoLog("bk_test", "orientation SRV portrait:");
				return (int) (metrics.heightPixels * 0.45);
			}
			else
			{
				BKUtilLogger.showInfoLog("bk_test", "orientation SRV landscape:");
				return (int) (metrics.heightPixels * 0.4);

			}
		}
	}

	/**
	 * Adds header, grid and button wrapper to one RelativeLayout in that order. Their rules
	 * reference each other's ids as siblings, so all three must stay children of this same layout.
	 */
	public RelativeLayout createContentLayout()
	{
		Context context = this.getContext();
		RelativeLayout layout = new RelativeLayout(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layout.addView(createHeaderLayout(context));

		layout.addView(createGridView());

		layout.addView(getSubmitButtonLayout());
		layout.setLayoutParams(params);

		return layout;
	}

	private LinearLayout createHeaderLayout(Context context)
	{
		// 10 dp converted to pixels, used as the header's top and bottom padding.
		int pad = (int) DisplayUtil.dpToPx(10, context);

		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setId(R.id.ID_HEADER_LAYOUT);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setBackgroundColor(Color.parseColor("#328FFF"));
		headerLayout.setPadding(0, pad, 0, pad);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Only full screen centers the header's children vertically.
		if (triviaSettings.isFullScreen())
		{
			headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		}
		// header
		TextView titleTV = new TextViewOpenSansRegular(getContext());
		titleTV = styleTextView(titleTV, VISIBLE, true, "RESULTS", ViewGroup.LayoutParams.MATCH_PARENT, 5);
		// Replaces the small text size that styleTextView just set with the style's regular text
		// size.
		titleTV.setTextSize(surveyStyle.getTextSize());
		((LayoutParams) titleTV.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		titleTV.setGravity(Gravity.CENTER_HORIZONTAL);
		if (AppSessionState.getInstance().uiPreferences != null)
		{
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(titleTV, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_TITLE_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_TV");
		}
		headerLayout.addView(titleTV);

		// Preferences for the header background run after the title is added. Without preferences
		// the fixed background color set above stays.
		if (AppSessionState.getInstance().uiPreferences != null)
		{
			AppSessionState.getInstance().uiPreferences.setPreferencesForLinearLayout(headerLayout, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityLinearLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_HEADER_LAYOUT");
		}

		// A horizontal row with two columns, score and grade. Each column has width 0 and weight
		// 1, so they split the row evenly.
		LinearLayout linearLayoutContainer = new LinearLayout(context);
		linearLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
		linearLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerLayout.addView(linearLayoutContainer);

		LinearLayout scoreLabel = new LinearLayout(context);
		scoreLabel.setOrientation(LinearLayout.VERTICAL);
		LayoutParams scoreLabelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		scoreLabelParams.weight = 1;
		scoreLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		scoreLabel.setLayoutParams(scoreLabelParams);
		TextView scoreHeading = new TextViewOpenSansRegular(getContext());
		scoreHeading = styleTextView(scoreHeading, VISIBLE, true, "Score", ViewGroup.LayoutParams.WRAP_CONTENT, 5);
		if (AppSessionState.getInstance().uiPreferences != null)
		{
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(scoreHeading, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_TV");
		}
		scoreLabel.addView(scoreHeading);

		TextView resultTxt = new TextViewOpenSansSemiBold(getContext());
		// The score column shows getScore() as its number.
		resultTxt = styleTextView(resultTxt, VISIBLE, true, String.valueOf(triviaSettings.getScore()), ViewGroup.LayoutParams.WRAP_CONTENT, 5);
		// Set after styleTextView, which would otherwise leave this text white.
		resultTxt.setTextColor(Color.parseColor("#E42E46"));
		if (AppSessionState.getInstance().uiPreferences != null)
		{
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(resultTxt, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV");
		}
		scoreLabel.addView(resultTxt);
		linearLayoutContainer.addView(scoreLabel);

		LinearLayout gradeLabel = new LinearLayout(context);
		gradeLabel.setOrientation(LinearLayout.VERTICAL);
		LayoutParams gradeLabelParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		gradeLabelParams.weight = 1;
		gradeLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		gradeLabel.setLayoutParams(gradeLabelParams);
		TextViewOpenSansRegular gradeHeading = new TextViewOpenSansRegular(getContext());
		// The return value can be dropped because styleTextView changes the given view and returns
		// that same view.
		styleTextView(gradeHeading, VISIBLE, true, "Grade", ViewGroup.LayoutParams.WRAP_CONTENT, 5);
		if (AppSessionState.getInstance().uiPreferences != null)
		{
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(gradeHeading, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_TV");
		}
		gradeLabel.addView(gradeHeading);

		TextView gradeText = new TextViewOpenSansSemiBold(getContext());
		// getTag() must be non-null here; otherwise toUpperCase throws a NullPointerException
		// while the header is being built.
		gradeText = styleTextView(gradeText, VISIBLE, true, triviaSettings.getTag().toUpperCase(), ViewGroup.LayoutParams.WRAP_CONTENT, 5);
		gradeText.setTextColor(Color.parseColor("#E42E46"));
		if (AppSessionState.getInstance().uiPreferences != null)
		{
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(gradeText, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV");
		}
		gradeLabel.addView(gradeText);
		linearLayoutContainer.addView(gradeLabel);

		// The header spans the full width, and its height wraps the title and the two columns.
		headerLayout.setLayoutParams(layoutParams);

		return headerLayout;
	}

	/**
	 * Gives a text view the given height and single-line mode, 10 px side margins, top and bottom
	 * margins equal to verticalMargin, centered white small text, and the given visibility. It returns
	 * the same view, so callers must set any other size or color after this call.
	 */
	private TextView styleTextView(TextView textView, int visibility, boolean isSingleLine, String text, int height, int verticalMargin)
	{
		LinearLayout.LayoutParams sharingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
		sharingParams.setMargins(10, verticalMargin, 10, verticalMargin);
		textView.setVisibility(visibility);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(new SurveyStyle(getContext()).getSmallTextSize());

		textView.setText(text);
		textView.setSingleLine(isSingleLine);
		// These are LinearLayout params, so the view must go into a LinearLayout; every caller
		// here adds it to one.
		textView.setLayoutParams(sharingParams);
		textView.setTextColor(Color.WHITE);
		return textView;
	}

}
