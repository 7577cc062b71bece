/*
 * Builds a trivia results screen in code. It has a coloured header with score and grade, a bar or
 * pie chart of how the grade options were chosen, a one-column option list that starts hidden, a
 * legend strip and a submit button. The constructor stores its inputs and then builds the whole
 * tree once through createContentView, which stacks the builders from top to bottom. Swiping on
 * the chart or touching the legend strip calls showGridView to swap the chart for the list, and
 * the up arrow swaps them back. The chart stays empty until animateAndSetData is called after
 * construction; that call supplies values, labels and colours and refreshes the list.
 */
package com.quadavan.activity.trivia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollBarView;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollPieView;
import com.quadavan.activity.opinionpoll.charting.ChartMathUtils;
import com.quadavan.activity.opinionpoll.pojos.PollGraphColors;
import com.quadavan.activity.survey.SurveyStyle;
import com.quadavan.activity.trivia.ChartType;
import com.quadavan.activity.trivia.DisplayUtil;
import com.quadavan.activity.trivia.pojos.LeaderboardEntry;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ColorUtils;
import com.quadavan.utils.DeviceTypeUtils;
import com.quadavan.utils.SwipeGestureListener;

import java.util.ArrayList;
import java.util.List;

public class BKTriviaGraphView extends RelativeLayout {
	private TriviaQuestion triviaData;
	private LinearLayout chartContainer, legendContainer;
	private BKOpinionPollPieView pieChartView;
	private BKOpinionPollBarView barChartView;
	private GridView gridView;
	private OptionsAdapter gridAdapter;
	private GestureDetector gestureDetector;
	/**
	 * Shared by both slide animations. When either one ends it clears the animation on both the
	 * list and the chart container, so the fill-after state of the finished animation stops
	 * holding the view.
	 */
	private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Assumes createContentView has already assigned gridView and chartContainer, which
			// the constructor guarantees before any animation can start.
			gridView.clearAnimation();
			chartContainer.clearAnimation();
		}
	};
	private ImageView slideTopImage;
	private SubmitListener resultListener;
	private final SurveyStyle surveyHelper;
	private int graphType;
	private int bottomLayoutHeight;
	/**
	 * Forwards a tap on the submit button to the caller's listener. A null listener turns the tap
	 * into a no-op.
	 */
	View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (resultListener != null) {
				resultListener.onSubmit();
			}
		}
	};
	/**
	 * Attached only to the chart view, and gestureDetector is created in getGraphLayout just
	 * before that, so it is never null here. Returning true consumes every touch on the chart.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			return true;
		}
	};

	public BKTriviaGraphView(Context ctxt, int type, TriviaQuestion responseData, SubmitListener listener,
			BKActivityLayout activityLayout, int bottomHeight) {
		// The fields must be set before createContentView runs, because every builder reads
		// triviaData, graphType, bottomLayoutHeight or surveyHelper.
		super(ctxt);
		surveyHelper = new SurveyStyle(ctxt);
		graphType = type;
		triviaData = responseData;
		resultListener = listener;
		bottomLayoutHeight = bottomHeight;
		// The whole tree is built here, once. Later calls only toggle visibility or feed data to
		// the views created now.
		addView(createContentView());
	}

	/**
	 * Wraps the chart in a holder sized by device type and display mode. It also creates
	 * gestureDetector and the single chart view that animateAndSetData later fills.
	 */
	private RelativeLayout getGraphLayout() {
		Context context = getContext();
		RelativeLayout graphlayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams;
		LinearLayout.LayoutParams graphRlparams;
		if (DeviceTypeUtils.getDeviceType(context) == DeviceTypeUtils.TABLET) {
			// On a tablet the outer holder is half the full-screen width. On a phone it fills the
			// parent's width.
			graphRlparams = new LinearLayout.LayoutParams(BKActivityLayout.getFullScreenDimension(true, context) / 2,
					LayoutParams.WRAP_CONTENT);
		} else {
			graphRlparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// The 0.8 weight only shares out spare space along the capsule's vertical axis. Width
		// comes from the values above.
		graphRlparams.weight = 0.8f;
		graphlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		graphlayout.setLayoutParams(graphRlparams);
		RelativeLayout rlGraph = new RelativeLayout(context);
		if (DeviceTypeUtils.getDeviceType(context) == DeviceTypeUtils.TABLET) {
			// On a tablet the chart is 1/1.3 of the graph width and centred. For example, a
			// width of 1300 gives 1000.
			layoutParams = new RelativeLayout.LayoutParams((int) (getGraphWidth(context) / 1.3),
					LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if (DeviceTypeUtils.getDeviceType(context) == DeviceTypeUtils.PHONE && triviaData.isFullScreen()) {
			// On a phone in full screen the chart is half the graph width and centred.
			layoutParams = new RelativeLayout.LayoutParams(getGraphWidth(context) / 2, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			// On a phone that is not in full screen the chart fills the width, and its height
			// equals the popup width, so the drawing area comes out roughly square.
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getGraphWidth(context));
		}
		rlGraph.setLayoutParams(layoutParams);
		SwipeGestureListener sgl = new SwipeGestureListener();
		// Any swipe that the listener reports on the chart opens the option list. The dy value is
		// only logged.
		sgl.setSwipeCallback(new SwipeGestureListener.SwipeCallback() {
			@Override
			public void onSwipe(float dy) {
				BKUtilLogger.devD("onTouch dy :" + dy);
				showGridView();
			}
		});
		gestureDetector = new GestureDetector(context, sgl);
		// Only one chart view is created. A graph type equal to the bar code gives a bar chart,
		// and any other value gives a pie. The other field stays null, and animateAndSetData makes
		// the same test, so it never reaches the null one.
		if (graphType == ChartType.bar_graph.getCode()) {
			barChartView = new BKOpinionPollBarView(context, BKActivityTypes.ACTIVITY_TRIVIA);
			barChartView.setLabelsVisibilty(true);
			rlGraph.addView(barChartView);
			barChartView.setOnTouchListener(touchListener);
		} else {
			pieChartView = new BKOpinionPollPieView(context);
			pieChartView.setLabelsVisibilty(true);
			rlGraph.addView(pieChartView);
			pieChartView.setOnTouchListener(touchListener);
		}
		graphlayout.addView(rlGraph);
		return graphlayout;
	}

	/**
	 * Copies each option's value in option order. These values drive the chart, and getGraphLabels
	 * indexes its labels against them. With no options the result is an empty array.
	 */
	private int[] getGraphValues() {
		ArrayList<LeaderboardEntry> chartData = triviaData.getGrades().getOptions();
		int[] graphValues = new int[chartData.size()];
		for (int i = 0; i < chartData.size(); i++) {
			graphValues[i] = chartData.get(i).getValue();
		}
		return graphValues;
	}

	/**
	 * The button and its holder both take bottomLayoutHeight as their height, and the button is
	 * pinned to the holder's bottom.
	 */
	private View getSubmitButtonLayout() {
		RelativeLayout bottomLayout = new RelativeLayout(getContext());
		bottomLayout.setContentDescription("bottomLayout");
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				bottomLayoutHeight);
		surveyHelper.getPadding();
		bottomLayout.setPadding(0, 0, 0, 0);
		bottomLayout.setLayoutParams(relativeParams);
		Context ctxt = getContext();
		Button submitButton;
		if (triviaData.isRounded()) {
			submitButton = new RoundedButtonOpenSansSemiBold(ctxt);
		} else {
			submitButton = new ButtonOpenSansSemiBold(ctxt);
		}
		submitButton.setMaxLines(1);
		submitButton.setSingleLine();
		submitButton.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, bottomLayoutHeight);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		submitButton.setBackgroundColor(Color.parseColor("#328FFF"));
		submitButton.setTextColor(Color.WHITE);
		submitButton.setTypeface(null, Typeface.BOLD);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setLayoutParams(relativeLayoutParams);
		// UI preferences are applied after the default blue background, white bold text and 16 sp
		// size, so any style they set overrides those defaults.
		if (AppSessionState.getInstance().uiPreferences != null) {
			AppSessionState.getInstance().uiPreferences.setPreferencesForButton(submitButton, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
		}
		// The text is set after the preferences, so any text they set is replaced with "Submit".
		submitButton.setText("Submit");
		submitButton.setOnClickListener(submitClickListener);
		bottomLayout.addView(submitButton);
		return bottomLayout;
	}

	/**
	 * Loads the slide-in animation resource and then forces a 300 ms duration, whatever the
	 * resource declares. Fill-after keeps the end frame until animationListener clears it.
	 */
	private void animateSlideTop(View viewAnim) {
		Animation anim = AnimationUtils.loadAnimation(viewAnim.getContext(), R.anim.trivia_graph_slide_top);
		viewAnim.setAnimation(anim);
		anim.setAnimationListener(animationListener);
		anim.setDuration(300);
		anim.setFillAfter(true);
		viewAnim.startAnimation(anim);
	}

	/**
	 * Assigns chartContainer and returns it. It holds a vertical capsule with the chart between
	 * two axis captions.
	 */
	private View createChartView() {
		Context context = getContext();
		chartContainer = new LinearLayout(context);
		chartContainer.setContentDescription("chartView");
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// dp are converted to pixels so the margins stay the same physical size across screen
		// densities.
		int lrMargin = (int) DisplayUtil.dpToPx(5, context);
		int tbMargin = (int) DisplayUtil.dpToPx(10, context);
		lparams.setMargins(lrMargin, tbMargin, lrMargin, tbMargin);
		// Weight 1 matches the weight given to the list, so the two share spare vertical space in
		// the same way. Only one of them is visible at a time.
		lparams.weight = 1;
		chartContainer.setLayoutParams(lparams);
		chartContainer.setOrientation(LinearLayout.VERTICAL);
		chartContainer.setGravity(Gravity.CENTER);
		LinearLayout graphCapsule = new LinearLayout(getContext());
		LinearLayout.LayoutParams capsuleParams = new LinearLayout.LayoutParams(
				context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		graphCapsule.setLayoutParams(capsuleParams);
		graphCapsule.setOrientation(LinearLayout.VERTICAL);
		TextView blankExtremeLeft = new TextViewOpenSansRegular(getContext());
		blankExtremeLeft.setId(R.id.BAR_Y_TEXT);
		blankExtremeLeft.setText("Responses");
		LinearLayout.LayoutParams blankLeftParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		blankLeftParams.gravity = Gravity.LEFT;
		blankLeftParams.weight = 0.10f;
		blankExtremeLeft.setLayoutParams(blankLeftParams);
		TextView blankExtremeRight = new TextViewOpenSansRegular(getContext());
		blankExtremeRight.setId(R.id.BAR_X_TEXT);
		blankExtremeRight.setText("Grades");
		LinearLayout.LayoutParams blankRightParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		blankRightParams.setMargins(0, 0, tbMargin, 0);
		blankRightParams.gravity = Gravity.RIGHT;
		blankRightParams.weight = 0.10f;
		blankExtremeRight.setLayoutParams(blankRightParams);
		blankExtremeRight.setGravity(Gravity.RIGHT);
		// The captions sit above and below the chart holder. Their ids let other code find them by
		// id.
		graphCapsule.addView(blankExtremeLeft);
		graphCapsule.addView(getGraphLayout());
		graphCapsule.addView(blankExtremeRight);
		// The "Responses" and "Grades" captions only make sense for a bar chart, so a pie chart
		// removes them from layout entirely.
		if (graphType == ChartType.bar_graph.getCode()) {
			blankExtremeLeft.setVisibility(View.VISIBLE);
			blankExtremeRight.setVisibility(View.VISIBLE);
		} else {
			blankExtremeLeft.setVisibility(View.GONE);
			blankExtremeRight.setVisibility(View.GONE);
		}
		chartContainer.addView(graphCapsule);
		return chartContainer;
	}

	/**
	 * Top-to-bottom order is header, up arrow, list, chart, legend strip, submit button. The list
	 * and chart take turns in the middle.
	 */
	private View createContentView() {
		Context context = getContext();
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				triviaData.isFullScreen() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(relParams);
		ll.addView(createHeaderLayout(context));
		slideTopImage = new ImageView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		slideTopImage.setLayoutParams(layoutParams);
		slideTopImage.setId(R.id.TRIVIA_TOP_SLIDE_GRAPH_LAYOUT);
		slideTopImage.setImageResource(R.drawable.graph_slide_top);
		// INVISIBLE rather than GONE keeps the arrow's space reserved, so showing it does not
		// shift the views below.
		slideTopImage.setVisibility(View.INVISIBLE);
		slideTopImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverse of showGridView(): chart back in with a slide, list hidden, legend
				// strip shown again, up-arrow hidden.
				if (chartContainer != null) {
					chartContainer.setVisibility(View.VISIBLE);
					animateSlideTop(chartContainer);
				}
				if (gridView != null) {
					gridView.setVisibility(View.GONE);
				}
				if (legendContainer != null) {
					legendContainer.setVisibility(View.VISIBLE);
				}
				if (slideTopImage != null) {
					slideTopImage.setVisibility(View.INVISIBLE);
				}
			}
		});
		ll.addView(slideTopImage);
		// createGridView and createChartView assign gridView and chartContainer, so they must run
		// before the visibility calls below.
		ll.addView(createGridView());
		ll.addView(createChartView());
		// The screen opens on the chart, with the list removed from layout.
		gridView.setVisibility(View.GONE);
		chartContainer.setVisibility(View.VISIBLE);
		// legendContainer is created after both toggle handlers exist, which is why they check it
		// for null.
		legendContainer = new LinearLayout(context);
		legendContainer.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams legendParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		legendParams.gravity = Gravity.CENTER_HORIZONTAL;
		legendContainer.setLayoutParams(legendParams);
		TextView titleTV = new TextView(context);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER_HORIZONTAL;
		titleTV.setLayoutParams(titleParams);
		titleTV.setText("Swipe up for legend");
		legendContainer.addView(titleTV);
		ImageView legendArrow = new ImageView(context);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
		legendArrow.setLayoutParams(arrowParams);
		legendArrow.setId(R.id.TRIVIA_BOTTOM_SLIDE_GRAPH_LAYOUT);
		legendArrow.setImageResource(R.drawable.graph_slide_bottom);
		// The strip opens the list as soon as a finger touches it, without waiting for a swipe or
		// a release, and returns true to consume the whole gesture.
		legendContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showGridView();
				}
				return true;
			}
		});
		legendContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGridView();
			}
		});
		legendContainer.addView(legendArrow);
		ll.addView(legendContainer);
		ll.addView(getSubmitButtonLayout());
		// In full screen the list already fills the parent, so the height match is needed only in
		// the popup layout.
		if (!triviaData.isFullScreen()) {
			// Once the chart is laid out, give the grid the same height
			chartContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// Sets the list height to the chart container's height after that container's
					// first layout, so swapping between the two keeps the height steady.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
					params.height = chartContainer.getHeight();
					// The listener removes itself after its first run, so the height is copied
					// only once. The method name depends on the platform level, with the older
					// name used below Jelly Bean.
					if (chartContainer.getViewTreeObserver().isAlive()) {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							chartContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							chartContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				}
			});
		}
		return ll;
	}

	/**
	 * Hides the chart and slides in the option list. It also hides the
	 * legend strip without collapsing it and shows the up-arrow that leads back.
	 */
	private void showGridView() {
		if (chartContainer != null) {
			// GONE removes the chart from layout so the list can take its place. INVISIBLE is used
			// below for the legend so its space stays reserved.
			chartContainer.setVisibility(View.GONE);
		}
		if (gridView != null) {
			gridView.setVisibility(View.VISIBLE);
			animateSlideBottom(gridView);
		}
		if (legendContainer != null) {
			legendContainer.setVisibility(View.INVISIBLE);
		}
		if (slideTopImage != null) {
			slideTopImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mirrors animateSlideTop with the slide-bottom resource, the same 300 ms duration, the same
	 * fill-after and the same shared end listener.
	 */
	private void animateSlideBottom(View viewAnim) {
		Animation anim = AnimationUtils.loadAnimation(viewAnim.getContext(), R.anim.trivia_graph_slide_bottom);
		viewAnim.setAnimation(anim);
		anim.setAnimationListener(animationListener);
		anim.setDuration(300);
		anim.setFillAfter(true);
		viewAnim.startAnimation(anim);
	}

	/**
	 * Assigns gridView and gridAdapter. Default colours are written into triviaData before the
	 * adapter is built from it, so list rows have colours even before animateAndSetData supplies
	 * the chart's colours.
	 */
	public View createGridView() {
		triviaData.setValues(PollGraphColors.DEFAULT_COLORS);
		Context context = getContext();
		gridView = new GridView(getContext());
		gridView.setId(R.id.ID_INNER_LAYOUT);
		// One column makes the grid behave as a vertical list with one row per option.
		gridView.setNumColumns(1);
		LinearLayout.LayoutParams relParams;
		if (triviaData.isFullScreen()) {
			relParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			// The popup height is only a starting value. The layout listener in createContentView
			// later replaces it with the chart container's height.
			int gridHeight = getScaledHeight(false, context);
			relParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, gridHeight);
		}
		int lrMargin = (int) DisplayUtil.dpToPx(5, context);
		int tbMargin = (int) DisplayUtil.dpToPx(10, context);
		relParams.setMargins(lrMargin, tbMargin, lrMargin, tbMargin);
		relParams.weight = 1;
		gridView.setLayoutParams(relParams);
		// Scrollbars are hidden and overscroll is disabled, so the list shows no scrolling cues.
		gridView.setScrollbarFadingEnabled(false);
		gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		gridView.setVerticalScrollBarEnabled(false);
		gridAdapter = new OptionsAdapter(triviaData);
		gridView.setAdapter(gridAdapter);
		// Full-screen mode adds the survey style's padding inside the grid, on all four sides.
		if (triviaData.isFullScreen()) {
			int padding = surveyHelper.getPadding();
			gridView.setPadding(padding, padding, padding, padding);
		}
		return gridView;
	}

	/**
	 * Builds the header with the results title, score and grade.
	 */
	private LinearLayout createHeaderLayout(Context context) {
		// Ten dp of vertical padding above and below the header content, converted to pixels.
		int padding = (int) DisplayUtil.dpToPx(10, context);
		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setId(R.id.ID_HEADER_LAYOUT);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setBackgroundColor(Color.parseColor("#328FFF"));
		headerLayout.setPadding(0, padding, 0, padding);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		if (triviaData.isFullScreen()) {
			headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		}
		TextView resultTitleTV = new TextViewOpenSansRegular(getContext());
		// The title fills the parent's height inside the header and is then resized with the
		// survey title text size, overriding the size set by styleTextView.
		styleTextView(resultTitleTV, View.VISIBLE, true, "RESULTS", LayoutParams.MATCH_PARENT, 5);
		resultTitleTV.setTextSize(surveyHelper.getTitleTextSize());
		// This reuses the params object that styleTextView set, so changing its gravity takes
		// effect without another setLayoutParams call.
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) resultTitleTV.getLayoutParams();
		lparams.gravity = Gravity.CENTER_HORIZONTAL;
		resultTitleTV.setGravity(Gravity.CENTER_HORIZONTAL);
		if (AppSessionState.getInstance().uiPreferences != null) {
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(resultTitleTV, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_TITLE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_TV");
		}
		headerLayout.addView(resultTitleTV);

		// Layout preferences are applied to the header before its score and grade rows are added,
		// so they act on the header container itself.
		if (AppSessionState.getInstance().uiPreferences != null) {
			AppSessionState.getInstance().uiPreferences.setPreferencesForLinearLayout(headerLayout, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityLinearLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_HEADER_LAYOUT");
		}
		LinearLayout scoregradeLayout = new LinearLayout(context);
		scoregradeLayout.setOrientation(LinearLayout.HORIZONTAL);
		scoregradeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		headerLayout.addView(scoregradeLayout);
		LinearLayout scoreLayout = new LinearLayout(context);
		scoreLayout.setOrientation(LinearLayout.VERTICAL);
		// Width 0 with weight 1, here and on the grade column, splits the row into two equal
		// halves whatever the text widths.
		LinearLayout.LayoutParams scoreLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		scoreLayoutParams.weight = 1;
		scoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		scoreLayout.setLayoutParams(scoreLayoutParams);
		TextView scoreTextTV = new TextViewOpenSansRegular(getContext());
		styleTextView(scoreTextTV, View.VISIBLE, true, "Score", LayoutParams.WRAP_CONTENT, 5);
		if (AppSessionState.getInstance().uiPreferences != null) {
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(scoreTextTV, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_TV");
		}
		scoreLayout.addView(scoreTextTV);
		TextView scoreTV = new TextViewOpenSansSemiBold(getContext());
		// The score shown is getScore() as plain text.
		styleTextView(scoreTV, View.VISIBLE, true, String.valueOf(triviaData.getScore()), LayoutParams.WRAP_CONTENT,
				5);
		scoreTV.setTextColor(Color.parseColor("#E42E46"));
		if (AppSessionState.getInstance().uiPreferences != null) {
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(scoreTV, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test",
					"Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV");
		}
		scoreLayout.addView(scoreTV);
		scoregradeLayout.addView(scoreLayout);
		LinearLayout gradeLayout = new LinearLayout(context);
		gradeLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams gradeLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		gradeLayoutParams.weight = 1;
		gradeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		gradeLayout.setLayoutParams(gradeLayoutParams);
		TextView gradeTextTV = new TextViewOpenSansRegular(getContext());
		styleTextView(gradeTextTV, View.VISIBLE, true, "Grade", LayoutParams.WRAP_CONTENT, 5);
		if (AppSessionState.getInstance().uiPreferences != null) {
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(gradeTextTV, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_TV");
		}
		gradeLayout.addView(gradeTextTV);
		TextView gradeTV = new TextViewOpenSansSemiBold(getContext());
		// The grade shown is the question's tag in upper case. animateAndSetData also passes that
		// tag to the pie chart.
		styleTextView(gradeTV, View.VISIBLE, true, triviaData.getTag().toUpperCase(), LayoutParams.WRAP_CONTENT,
				5);
		gradeTV.setTextColor(Color.parseColor("#E42E46"));
		if (AppSessionState.getInstance().uiPreferences != null) {
			AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(gradeTV, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test",
					"Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV");
		}
		gradeLayout.addView(gradeTV);
		scoregradeLayout.addView(gradeLayout);

		headerLayout.setLayoutParams(headerParams);

		return headerLayout;
	}

	/**
	 * The chart is sized from the full-screen dimension or the popup dimension, depending on the
	 * question's display mode.
	 */
	private int getGraphWidth(Context context) {
		return triviaData.isFullScreen() ? BKActivityLayout.getFullScreenDimension(false, context)
				: BKActivityLayout.getPopupDimension(false, context);
	}

	/**
	 * isWidth=true gives 0.8 of the screen width. isWidth=false gives 0.45 of the height in portrait,
	 * or 0.4 otherwise. For example, a 2000 px portrait height gives 900, and 1080 px in landscape
	 * gives 432. Without a WindowManager the metrics stay 0, so the result is 0.
	 */
	private int getScaledHeight(boolean isWidth, Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		int height = 0;
		double deviceFactor = 0.80;
		if (wm != null) {
			wm.getDefaultDisplay().getMetrics(metrics);
		}
		if (isWidth) {
			height = (int) (deviceFactor * metrics.widthPixels);
		} else {
			deviceFactor = 0.45;
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				BKUtilLogger.showInfoLog("bk_test", "orientation SRV portrait:");
				height = (int) (deviceFactor * metrics.heightPixels);
			} else {
				deviceFactor = 0.4;
				BKUtilLogger.showInfoLog("bk_test", "orientation SRV landscape:");
				height = (int) (deviceFactor * metrics.heightPixels);
			}
		}
		return height;
	}

	/**
	 * Call this only after construction. It relies on the chart view and grid that the constructor
	 * built.
	 */
	public void animateAndSetData() {
		BKUtilLogger.showDebugLog("bk_test", " OP animateViewAndSetData");
		int[] chartvalues = getGraphValues();
		// Default colours are used unless UI preferences supply at least four colours for this
		// chart type. For example, three preferred colours are ignored and the defaults stay.
		int[] chartColors = PollGraphColors.DEFAULT_COLORS;

		List<Integer> uiDataList = new ArrayList<Integer>();
		List<Integer> uiPieGraphDataList = new ArrayList<Integer>();
		if (graphType == ChartType.bar_graph.getCode()) {
			// Bar labels are plain upper-case option labels with no percentage.
			String[] datalabels = getGraphLabels(false, chartvalues);
			if (AppSessionState.getInstance().uiPreferences != null) {
				AppSessionState.getInstance().uiPreferences.setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType.BKACTIVITY_BAR_GRAPH,
						uiDataList, BKActivityTypes.ACTIVITY_TRIVIA);
			} else {
				BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : bar graph");
			}
			if (uiDataList.size() >= 4) {
				chartColors = ColorUtils.toIntArray(uiDataList);
			} else {
				BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : bar graph - should provide minimum four colors");
			}

			barChartView.setDataToBarView(chartvalues, datalabels, chartColors);
			// Data is set before animate is called, so the animation runs over the new values.
			barChartView.animator.animate(1000);
		} else {
			if (AppSessionState.getInstance().uiPreferences != null) {
				AppSessionState.getInstance().uiPreferences.setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType.BKACTIVITY_PIE_GRAPH,
						uiPieGraphDataList, BKActivityTypes.ACTIVITY_TRIVIA);
			} else {
				BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : pie graph");
			}
			if (uiPieGraphDataList.size() >= 4) {
				chartColors = ColorUtils.toIntArray(uiPieGraphDataList);
			} else {
				BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : pie graph - should provide minimum four colors");
			}

			// Pie labels include percentages, and the upper-case tag is passed in as well.
			pieChartView.setData(chartvalues, getGraphLabels(true, chartvalues), chartColors,
					triviaData.getTag().toUpperCase());
			pieChartView.animator.animate(1000, 1000);
		}
		// The colours actually used are written back into triviaData, and the adapter is notified,
		// so list rows match the chart's colours.
		triviaData.setValues(chartColors);

		if (gridView != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one label per option, in the same order as graphValues. This relies on graphValues
	 * having one entry per option, which holds when it comes from getGraphValues.
	 */
	private String[] getGraphLabels(boolean addPercent, int[] graphValues) {
		ArrayList<LeaderboardEntry> chartData = triviaData.getGrades().getOptions();
		String[] graphLabels = new String[chartData.size()];
		// The total is computed once and shared by every percentage below.
		int graphSum = ChartMathUtils.sum(graphValues);
		for (int i = 0; i < chartData.size(); i++) {
			if (addPercent) {
				try {
					// Options with value 0 get an empty label. If every value is 0 the sum is 0,
					// but each label then takes this empty branch, so percentage is never called
					// with a zero total. "%%" is a literal percent sign: label "a" with a
					// percentage result of 25 reads "A-25%".
					graphLabels[i] = chartData.get(i).getValue() == 0 ? "" : String.format("%1$s-%2$s%%", chartData.get(i).getLabel().toUpperCase(), ChartMathUtils.percentage(graphValues[i], graphSum));
				} catch (Exception e) {
					// If formatting or the percentage fails, the label falls back to the plain
					// upper-case option label, without a percentage.
					e.printStackTrace();
					graphLabels[i] = chartData.get(i).getLabel().toUpperCase();
				}

			} else {
				graphLabels[i] = chartData.get(i).getLabel().toUpperCase();
			}
		}
		return graphLabels;
	}

	/**
	 * Applies common text styling and returns the same view. Horizontal margins are a fixed 10 and
	 * the vertical margin is passed in, both as raw pixels with no dp conversion. The height
	 * argument becomes the layout height.
	 */
	private TextView styleTextView(TextView textView, int visibility, boolean singleLine, String text, int height,
								   int verticalMargin) {
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		layoutparams.setMargins(10, verticalMargin, 10, verticalMargin);
		textView.setVisibility(visibility);
		textView.setGravity(Gravity.CENTER);
		// A new SurveyStyle is built on every call just to read the text size. Callers that want a
		// different size must set it after this returns.
		textView.setTextSize(new SurveyStyle(getContext()).getTextSize());
		textView.setText(text);
		textView.setSingleLine(singleLine);
		textView.setLayoutParams(layoutparams);
		// Every styled text is white by default. Callers override this afterwards for the red
		// score and grade values.
		textView.setTextColor(Color.WHITE);
		return textView;
	}

}
