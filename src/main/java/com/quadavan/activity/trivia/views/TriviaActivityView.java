/*
 * Builds and drives the trivia screen: a pager with one page per option, an optional description
 * page with a Continue button, a bottom bar of Next, Previous and Submit rows, a score in the
 * header, and after submission a leaderboard or chart of grades. The constructor creates the
 * title, score and option pages, and buildRootLayout must then be called to create the activity
 * layout, the question area and the bottom bar and to restore saved progress. Button taps in
 * onClick and page changes in onPageSelected move currentIndex and the pager together and turn
 * buttons on or off according to whether the current option is answered. An answered option with a
 * reveal pending holds the page for 800 ms before moving on. Submitting folds pending points into
 * the score, sends responses, fetches grades through GradesResponseHandler and ends in
 * showLeaderboard. Position, score, grades and display flags live on the shared TriviaQuestion,
 * which the grades handler also writes.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.SurveyCallback;
import com.quadavan.activity.survey.SurveyOrientation;
import com.quadavan.activity.survey.SurveyStyle;
import com.quadavan.activity.trivia.ChartType;
import com.quadavan.activity.trivia.DisplayUtil;
import com.quadavan.activity.trivia.pojos.Grades;
import com.quadavan.activity.trivia.pojos.LeaderboardEntry;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.RequestBuilder;
import com.quadavan.apirequests.TriviaApiHelper;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.networking.NetworkExecutor;
import com.quadavan.uicomponents.BKUIViewPager;
import com.quadavan.uicomponents.SurveyPageAdapter;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Serves as click listener for every button built by createButton and as page change listener on
 * the pager, so onClick and onPageSelected are the entry points for user navigation.
 */
public class TriviaActivityView implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Shared trivia state read and written throughout: position, score, grades and display flags.
     * It is package-private so GradesResponseHandler can store fetched grades on it.
     */
    final TriviaQuestion triviaData;
    /**
     * Handed to each option page; when a page reports an answer change it re-applies the button
     * rule for the current page. In sequential mode the buttons follow whether the current page's
     * option is answered; otherwise they are enabled. A single option uses the Submit button,
     * several use both Next buttons.
     */
    final OptionSelectedCallback optionCallback = new OptionSelectedCallback() {
        @Override
        public void onResponseReceived() {
            final boolean isSingle = (TriviaActivityView.this.options.size() == 1);
            if (TriviaActivityView.this.isSequential) {
                if (TriviaActivityView.this.options.get(TriviaActivityView.this.viewPager.getCurrentItem()).isAnswered()) {
                    if (isSingle) {
                        enableSubmitButton();
                    } else {
                        enableNextButton();
                        enableNextLayoutButton();
                    }
                } else {
                    if (isSingle) {
                        disableSubmitButton();
                    } else {
                        disableNextButton();
                        disableNextLayoutButton();
                    }
                }
            } else {
                if (isSingle) {
                    enableSubmitButton();
                } else {
                    enableNextButton();
                    enableNextLayoutButton();
                }
            }

        }
    };
    /**
     * One pager page per option; optionViews is indexed the same way, so a pager position indexes
     * both.
     */
    private final ArrayList<TriviaOption> options;
    private final SurveyCallback surveyCallback;
    private final ActivityData activityData;
    private final SurveyStyle uiConfig;
    private final TextView scoreView;
    private final TextView titleView;
    /**
     * Passed on to the leaderboard and graph views built in showLeaderboard.
     */
    private SubmitListener leaderboardCallback;
    /**
     * Text put back on nextButton by goToPreviousPage after advance relabelled it Submit.
     * createButton overwrites it with the preference-styled text of each non-Previous,
     * non-Continue button it builds, so it holds the text of the last such button.
     */
    private String nextLabel = "Next";
    /**
     * Logical step through the pages; advance and goToPreviousPage change it by one and
     * onPageSelected sets it to the pager position. Reaching the page count inside advance
     * triggers submission.
     */
    private int currentIndex = 0;
    /**
     * Text colour of the Previous button after preferences, captured in createButton before the
     * button is greyed and restored once Previous becomes usable.
     */
    private int defaultTextColor = Color.BLACK;
    /**
     * Taken from triviaData.isSelected(); when true, Next and Submit stay disabled until the
     * current option is answered.
     */
    private boolean isSequential = false;
    /**
     * Option pages built in the constructor; a slot stays null when its option has no question.
     */
    private View[] optionViews;
    private TextView headerText;
    private RelativeLayout contentLayout;
    private RelativeLayout descriptionLayout;
    private LinearLayout previousRowLayout;
    private LinearLayout submitRowLayout;
    private LinearLayout nextRowLayout;
    private LinearLayout continueLayout;
    private BKUIViewPager viewPager;
    private Button nextButton;
    private Button previousButton;
    private Button nextLayoutButton;
    private Button surveySubmitButton;
    private RelativeLayout questionContainer;
    private BKActivityLayout activityLayout;

    /**
     * Builds only the title, score, option pages and pager. The activity layout, button rows and
     * content layout come from buildRootLayout, so no button exists to be clicked until that has
     * run.
     */
    public TriviaActivityView(final Context context, final ActivityData activityData, final SurveyOrientation surveyOrientation,
                              final SurveyCallback surveyActionsCallback, final SubmitListener leaderboardCallback) {
        this.activityData = activityData;
        this.triviaData = this.activityData.getTrivia();
        this.surveyCallback = surveyActionsCallback;
        this.leaderboardCallback = leaderboardCallback;
        uiConfig = new SurveyStyle(context);
        options = triviaData.getOptions();
        isSequential = triviaData.isSelected();
        applyOrientation(context);
        scoreView = new TextViewOpenSansSemiBold(context);
        scoreView.setId(R.id.TRIVIA_SCORE_VIEW);
        RelativeLayout.LayoutParams scoreLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        scoreLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // Sizes converted from dp to pixels; full-screen mode widens the end margin of the score
        // and title from 15 dp to 80 dp.
        int margin = (int) DisplayUtil.dpToPx(10, context);
        int margin15 = (int) DisplayUtil.dpToPx(15, context);
        int margin20 = (int) DisplayUtil.dpToPx(20, context);
        int margin80 = (int) DisplayUtil.dpToPx(80, context);
        if(!triviaData.isFullScreen()) {
            scoreLayoutParam.setMargins(margin, margin20, margin15, margin20);

        }else
        {
            scoreLayoutParam.setMargins(margin, margin20, margin80, margin20);
        }
        scoreLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_END);

        scoreView.setLayoutParams(scoreLayoutParam);
        scoreView.setGravity(Gravity.RIGHT);
        scoreView.setTextSize(uiConfig.getTextSize());
        scoreView.setTextColor(Color.parseColor("#E42E46"));

        // Preferences, when loaded, are applied after the defaults above and so override them;
        // without them the defaults stay and an error is logged.
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(scoreView, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SCORE_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_SCORE_TV");
        }

        titleView = new TextViewOpenSansSemiBold(context);
        RelativeLayout.LayoutParams headerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(!triviaData.isFullScreen()) {
            headerLayout.setMargins(margin15, margin20, margin15, margin20);

        }else
        {
            headerLayout.setMargins(margin15, margin20, margin80, margin20);
        }

        // The title starts centred across the header; showHeader later moves it to the left of the
        // score once questions are shown.
        headerLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(headerLayout);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(uiConfig.getTextSize());
        titleView.setTextColor(Color.WHITE);
        titleView.setText(triviaData.getTitle());
        titleView.setMaxLines(3);

        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(titleView, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_HEADER_TV");
        }
        // Each option becomes one page. When createOptionView returns null the slot stays null and
        // only a log line is written. With a null options list no pager is built here.
        if (options != null) {
            final int totalCount = options.size();
            optionViews = new View[totalCount];
            for (int i = 0; i < totalCount; i++) {
                View optionView = createOptionView(options.get(i), context);
                if (optionView != null)
                    optionViews[i] = optionView;
                else {
                    BKUtilLogger.showErrorLog("bk_test", "Trivia view null");
                }

            }
            viewPager = createViewPager(surveyOrientation, optionViews, context);
        }

    }

    /**
     * Moves one step forward. Previous is restyled as usable, the Previous/Next row appears on
     * reaching step 1, Next becomes Submit on the last page, and reaching the page count submits.
     * With three pages the first two steps only move the pager, and the third press, made on the
     * Submit-labelled button, makes currentIndex 3 and submits.
     */
    private void advance(final Context context) {

        currentIndex++;
        previousButton.setSelected(true);
        previousButton.setTextColor(defaultTextColor);

        if (viewPager != null) {
            if (currentIndex == 1)
                previousRowLayout.setVisibility(View.VISIBLE);
            // On the last page Next is relabelled Submit and given the submit preferences;
            // goToPreviousPage restores the label from nextLabel.
            if (currentIndex == optionViews.length - 1) {
                nextButton.setText("Submit");
                if (AppSessionState.getInstance().uiPreferences != null) {
                    AppSessionState.getInstance().uiPreferences.setPreferencesForButton(nextButton, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
            }
            if (currentIndex == optionViews.length) {
                submitTrivia(context);
            }
            int itemIndex = viewPager.getCurrentItem() + 1;
            // The target page is stored on the trivia data so restoreState can return to it later.
            triviaData.setCurrentPosition(itemIndex);
            viewPager.setCurrentItem(itemIndex);
        }
    }

    /**
     * Wraps the pager in a container sized by computeHeight in popup mode or filling its parent in
     * full screen. It starts hidden; showHeader makes it visible, after the description page when
     * there is one.
     */
    private RelativeLayout createPagerContainer(Context context) {
        questionContainer = new RelativeLayout(context);
        final int HEIGHT = computeHeight(false, context);
        RelativeLayout.LayoutParams bottomLayout;
       if(!triviaData.isFullScreen()) {
            bottomLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, HEIGHT);
        }else
       {
           bottomLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

       }
        questionContainer.setVisibility(View.GONE);

        // A View can have only one parent, so the pager is detached from any earlier container
        // first; without this addView would throw IllegalStateException.
        if (viewPager.getParent() != null) {
            ((ViewGroup) viewPager.getParent()).removeView(viewPager);
        }
        questionContainer.addView(viewPager);
        questionContainer.setLayoutParams(bottomLayout);
        return questionContainer;
    }

    /**
     * Builds a bottom-bar button whose height is the bottom layout's fraction of the popup or
     * full-screen dimension, so activityLayout must already exist. The id and selected flag pick
     * the styling: Continue, Previous when selected is true, otherwise the Next/Submit look, which
     * starts greyed. Clicks go to this view's onClick.
     */
    private Button createButton(final int id, final String text, final int position, final boolean selected, final Context context) {
        Button button;
        if(this.triviaData.isRoundedStyle()){
            button = new RoundedButtonOpenSansSemiBold(context);
        }else
        {
            button = new ButtonOpenSansSemiBold(context);
        }
        LinearLayout.LayoutParams buttonParams;
        if (triviaData != null && !triviaData.isFullScreen()) {
            buttonParams = new LinearLayout.LayoutParams(0, (int) (activityLayout.getBottomLayoutHeightPer() * BKActivityLayout.getPopupDimension(false, context)));
        } else {
            buttonParams = new LinearLayout.LayoutParams(0, (int) (activityLayout.getBottomLayoutHeightPer() * BKActivityLayout.getFullScreenDimension(false, context)));
        }
        button.setId(id);
        button.setTextSize(uiConfig.getButtonTextSize());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setSingleLine(true);
        button.setGravity(Gravity.CENTER);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setTextColor(Color.WHITE);
        // Width 0 with weight 1 makes the buttons in one row split its width evenly.
        buttonParams.weight = 1;
        button.setText(text);
        button.setBackgroundColor(Color.parseColor("#328FFF"));
        button.setTextColor(Color.parseColor("#FFFFFF"));

        // Preference styling sits inside the try, so a failure there, including the String cast of
        // the button text, leaves the defaults set above and is only logged.
        try {
            if (id == R.id.SURVEY_BUTTON_CONTINUE) {
                BKUtilLogger.showDebugLog("bk_test", " setButtonProperties text continue: " + text);
                if (AppSessionState.getInstance().uiPreferences != null) {
                    AppSessionState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_CONTINUE_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
            } else if (selected) {
                if (AppSessionState.getInstance().uiPreferences != null) {
                    AppSessionState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_PREVIOUS_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
                // The preference colour is saved before greying so advance and goToPreviousPage
                // can restore it when Previous becomes active.
                defaultTextColor = button.getTextColors().getDefaultColor();
                button.setSelected(false);
                button.setTextColor(Color.GRAY);
            } else {
                if (AppSessionState.getInstance().uiPreferences != null) {
                    AppSessionState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_NEXT_BUTTON);
                    nextLabel = (String) button.getText();
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
                button.setSelected(false);
                button.setBackgroundColor(Color.GRAY);
            }
        } catch (Exception e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception", e);
        }
        button.setOnClickListener(this);
        button.setLayoutParams(buttonParams);
        return button;
    }

    /**
     * Greys Next and stops it taking clicks. Does nothing when nextButton is null, as before the
     * bottom bar exists or with a single option, where no Previous/Next row is built.
     */
    private void disableNextButton() {
        if (nextButton != null) {
            nextButton.setSelected(false);
            nextButton.setBackgroundColor(Color.GRAY);
            nextButton.setClickable(false);
        }
    }

    private void enableNextButton() {
        if (nextButton != null) {
            nextButton.setClickable(true);
            nextButton.setSelected(true);
            nextButton.setBackgroundColor(Color.parseColor("#328FFF"));
        }
    }

    /**
     * Height derived from the screen. With isWidth it is 80% of the width. Otherwise it is 45% of the
     * height in portrait and 40% elsewhere, so a 1920 px portrait screen gives 864. If there is no
     * WindowManager the metrics stay zero and the result is 0.
     */
    private int computeHeight(boolean isWidth, final Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(metrics);
        int HEIGHT = 0;
        if (isWidth) {
            HEIGHT = (int) (metrics.widthPixels * (0.8));
        } else {
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                BKUtilLogger.showInfoLog("bk_test", "orientation SRV portrait:");
                HEIGHT = (int) (metrics.heightPixels * 0.45);
            } else {
                BKUtilLogger.showInfoLog("bk_test", "orientation SRV landscape:");
                HEIGHT = (int) (metrics.heightPixels * 0.40);
            }
        }
        return HEIGHT;
    }

    /**
     * Returns null for an option without a question; otherwise builds an option page wired to
     * optionCallback so answer changes update the buttons.
     */
    private View createOptionView(TriviaOption triviaOption, Context context) {
        if (triviaOption.getQuestion() == null) {
            return null;
        }
        return new BKTriviaOptionsResponseView(context, triviaOption, optionCallback, triviaData, activityData);
    }

    /**
     * Dispatches on button id. Previous undoes an unrevealed answer and steps back. Next and
     * Next-layout wait for a pending reveal before moving. Continue leaves the description page.
     * Final submit is used when there is a single option; it is disabled once tapped, so the
     * answers are sent once.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.TRIVIA_SUBMIT_BUTTON_PREVIOUS) {
            hideKeyboard(v.getContext());
            // clearSelection runs before the page moves, so it acts on the page being left: an
            // answer still waiting for its reveal is removed along with its points.
            clearSelection();
            goToPreviousPage();

        } else if (id == R.id.TRIVIA_SUBMIT_BUTTON_NEXT) {
            hideKeyboard(v.getContext());
            if (options != null && options.size() > 0) {
                final TriviaOption option = options.get(viewPager.getCurrentItem());
                // Advances at once unless the current option is answered, has a reveal pending and
                // is not yet revealed.
                if (!option.isAnswered() || !option.isRevealPending() || option.isRevealed()) {
                    advance(v.getContext());
                } else {
                    lockCurrentOption();
                    // Options are locked first, and the page stays on screen 800 ms before the
                    // reveal is marked and the pager advances. The Handler posts to the looper of
                    // the thread running onClick. A second tap within the 800 ms posts again, but
                    // only the first run reveals and advances.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!option.isRevealed()) {
                                option.setRevealed(true);
                                option.setRevealPending(false);
                                advance(v.getContext());
                            }
                        }
                    }, 800);
                }
            } else {
                advance(v.getContext());
            }
        } else if (id == R.id.TRIVIA_BUTTON_CONTINUE) {
            showResults();
        } else if (id == R.id.SURVEY_BUTTON_SUBMIT_FINAL) {
            disableSubmitButton();
            submitTrivia(v.getContext());
        } else if (id == R.id.TRIVIA_BUTTON_NEXT_LAYOUT) {
            advanceFromQuestion(v.getContext());
        }
    }

    /**
     * Adds the pending points to the score and zeroes them, so a second call adds nothing. For
     * score 3, pending 2 and maximum 10 the text reads Score:5/10. It also points the slide layout
     * at the current page.
     */
    private void updateScore() {
        triviaData.setScore(triviaData.getScore() + triviaData.getPendingScore());
        triviaData.setPendingScore(0);
        scoreView.setText(String.format("Score:%1$S/%2$S", triviaData.getScore(), triviaData.getMaxScore()));
        activityLayout.setSlideLayout(viewPager.getCurrentItem());
    }

    /**
     * Steps back one page, doing nothing at step 0. Next gets nextLabel back in case advance had
     * made it Submit. Returning to step 0 shows the single Next row again; otherwise Previous is
     * restyled as active.
     */
    private void goToPreviousPage() {
        nextButton.setText(nextLabel);
        if (currentIndex > 0) {
            currentIndex--;
            if (currentIndex == 0) {
                nextRowLayout.setVisibility(View.VISIBLE);
            } else {
                previousButton.setSelected(true);
                previousButton.setTextColor(defaultTextColor);
            }
            if (viewPager != null) {
                int position = viewPager.getCurrentItem() - 1;
                triviaData.setCurrentPosition(position);
                viewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sets currentIndex to the page shown, then re-applies the same button rule as optionCallback
     * for the new page, leaving the Next-layout button as it is.
     */
    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        clearSelection();
        TriviaOption option = options.get(position);
        if (isSequential) {
            if (option.isAnswered()) {
                if (options.size() == 1) {
                    enableSubmitButton();
                } else {
                    enableNextButton();
                }
            } else {
                if (options.size() == 1) {
                    disableSubmitButton();
                } else {
                    disableNextButton();
                }
            }
        } else {
            if (options.size() == 1) {
                enableSubmitButton();
            } else {
                enableNextButton();
            }
        }
        // The score is refreshed after the buttons, and the page is locked if its option was
        // answered earlier, so a revisited answer cannot be changed.
        updateScore();
        lockCurrentOption();
    }

    /**
     * Undoes an answer only while its result is held back: the current option must be answered,
     * have a reveal pending and not be revealed yet. It hides every answer's result, marks the
     * option unanswered, deselects the selected answer, subtracts its points from the score and
     * resets the page. With several selected answers the last one in the list is taken.
     */
    private void clearSelection() {
        if (options != null && options.size() > 0) {
            TriviaOption currentOption = options.get(viewPager.getCurrentItem());
            if (!currentOption.isAnswered() || !currentOption.isRevealPending() || currentOption.isRevealed()) {
                return;
            }
            ArrayList<TriviaAnswer> answers = currentOption.getAnswers();
            TriviaAnswer selectedAnswer = null;
            for (int j = 0; j < answers.size(); j++) {
                if (answers.get(j).isSelected()) {
                    selectedAnswer = answers.get(j);
                }
                answers.get(j).setResultShown(false);
            }
            currentOption.setAnswered(false);
            if (selectedAnswer.isSelected()) {
                selectedAnswer.setSelected(false);
                triviaData.setScore(triviaData.getScore() - selectedAnswer.getPoints());
            }
            ((BKTriviaOptionsResponseView) optionViews[viewPager.getCurrentItem()]).resetOptions();
        }
    }

    /**
     * Does nothing when there is no Submit row, which is the case with several options.
     */
    private void enableSubmitButton() {
        if (surveySubmitButton != null) {
            surveySubmitButton.setClickable(true);
            surveySubmitButton.setSelected(true);
            surveySubmitButton.setBackgroundColor(Color.parseColor("#328FFF"));

        }
    }

    private void disableSubmitButton() {
        if (surveySubmitButton != null) {
            surveySubmitButton.setSelected(false);
            surveySubmitButton.setBackgroundColor(Color.LTGRAY);
            surveySubmitButton.setClickable(false);
        }
    }

    /**
     * Same 800 ms reveal wait as the Next press in onClick, but it ends in advanceToSubmit.
     * restoreState also uses it to step forward onto the saved page.
     */
    private void advanceFromQuestion(final Context context) {
        if (options != null && options.size() > 0) {
            final TriviaOption option = options.get(viewPager.getCurrentItem());
            if (!option.isAnswered() || !option.isRevealPending() || option.isRevealed()) {
                advanceToSubmit(context);
            } else {
                lockCurrentOption();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!option.isRevealed()) {
                            option.setRevealed(true);
                            option.setRevealPending(false);
                            advanceToSubmit(context);
                        }
                    }
                }, 800);
            }
        } else {
            advanceToSubmit(context);
        }
    }

    /**
     * Swaps the single Next row for the Previous/Next row before stepping, so from the second page
     * on both directions are offered.
     */
    private void advanceToSubmit(final Context context) {
        nextRowLayout.setVisibility(View.GONE);
        previousRowLayout.setVisibility(View.VISIBLE);
        advance(context);
    }

    /**
     * Locks the current page's answers only once its option is answered; unanswered pages stay
     * open.
     */
    private void lockCurrentOption() {
        if (options.get(viewPager.getCurrentItem()).isAnswered()) {
            ((BKTriviaOptionsResponseView) optionViews[viewPager.getCurrentItem()]).lockOptions();
        }
    }

    /**
     * Switches the header to question mode: the title moves left of the score and aligns left, the
     * pager container appears, the trivia data records that questions are showing and the score
     * text is filled. The vertical margins here are raw pixels, 20 in popup mode and 0 in full
     * screen, not dp.
     */
    private void showHeader() {
        final int margin15 = (int) DisplayUtil.dpToPx(15, titleView.getContext());
        RelativeLayout.LayoutParams headerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(!triviaData.isFullScreen()) {
            headerLayout.setMargins(margin15, 20, 10, 20);

        }else
        {
            headerLayout.setMargins(margin15, 0, 10, 0);
        }
        headerLayout.addRule(RelativeLayout.LEFT_OF, scoreView.getId());
        headerLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(headerLayout);
        titleView.setGravity(Gravity.LEFT);
        questionContainer.setVisibility(View.VISIBLE);
        triviaData.setShowingQuestions(true);
        updateScore();
    }

    /**
     * Finishes the quiz: folds the score, locks the last page, sends the responses, then fetches
     * grades. For the tabular chart type, matched ignoring case, the step away from the questions
     * is posted 800 ms later on the calling thread's looper, leaving the final page on screen;
     * other chart types continue at once.
     */
    private void submitTrivia(final Context context) {
        updateScore();
        lockCurrentOption();
        hideHeaderAndReport(context);
        if (triviaData.getChartType().equalsIgnoreCase(ChartType.tabular_form.name()))
        {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    triviaData.setShowingQuestions(false);
                    onSubmitComplete(context);
                }
            }, 800);

        }
        else
        {
            triviaData.setShowingQuestions(false);
            onSubmitComplete(context);
        }
    }

    /**
     * Hides the optional header text, then sends the collected responses for this activity's data.
     */
    private void hideHeaderAndReport(final Context context) {
        if (this.headerText != null) {
            headerText.setVisibility(View.INVISIBLE);
        }
        new TriviaApiHelper().submitResponses(activityData);
    }

    private void onSubmitComplete(Context context) {
        fetchGrades(context);
    }

    /**
     * Shows results. The first call adds one to the count of the grade whose name matches the user's
     * grade name, ignoring case. The height uses the same fraction as the buttons.
     */
    final void showLeaderboard(final Context context) {
        Grades grades = triviaData.getGrades();
        for (LeaderboardEntry row : grades.getCode()) {
            if (!triviaData.isCompleted() && row.getName().toLowerCase().equalsIgnoreCase(triviaData.getUserGradeName().toLowerCase())) {
                row.setCount(row.getCount() + 1);
            }
        }
        triviaData.setShowingResults(true);
        String chartType = triviaData.getChartType();
        int height = 0;
        if (triviaData.isFullScreen()) {
            height = (int) ((activityLayout.getBottomLayoutHeightPer()) * (BKActivityLayout.getFullScreenDimension(false, context)));
        } else {
            height = (int) ((activityLayout.getBottomLayoutHeightPer()) * (BKActivityLayout.getPopupDimension(false, context)));
        }
        if (chartType.equalsIgnoreCase(ChartType.tabular_form.name())) {

            BKTriviaLeaderboardView leaderboardView = createLeaderboardView(context, height);
            activityLayout.setLeaderBoardView(leaderboardView, triviaData.isSkipEnabled());
        } else {
            // ChartType.valueOf needs the exact constant name, case included, while the tabular
            // check above ignores case; a string matching no constant throws
            // IllegalArgumentException. The graph is animated after it is placed in the layout.
            BKTriviaGraphView graphObj = new BKTriviaGraphView(context, ChartType.valueOf(chartType).getCode(), triviaData, leaderboardCallback,activityLayout,height);
            activityLayout.setLeaderBoardView(graphObj, triviaData.isSkipEnabled());
            graphObj.animateAndSetData();
        }
    }

    /**
     * Starts from the default landscape mode and forces landscape on when the device is in
     * landscape and the trivia is shown as a popup; in full screen the default stands.
     */
    private void applyOrientation(Context context) {
        triviaData.setLandscapeMode(triviaData.getDefaultLandscapeMode());
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !this.triviaData.isFullScreen() ) {
            this.triviaData.setLandscapeMode(true);
        }
    }

    /**
     * Builds the pager for the given orientation, the two variants differing in their first
     * constructor flag, and fills it from the option pages. An offscreen limit of 1 keeps the
     * neighbouring pages of the current one built.
     */
    private BKUIViewPager createViewPager(SurveyOrientation surveyOrientation, View[] views, Context context) {

        switch (surveyOrientation) {
            case O_HORIZONTAL:
                viewPager = new BKUIViewPager(context, false, true);
                break;

            case O_VERTICAL:
                viewPager = new BKUIViewPager(context, true, true);
                break;

            default:
                break;
        }

        SurveyPageAdapter adapter = new SurveyPageAdapter(views);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(0);
        viewPager.setLayoutParams(contentLayoutParams);
        // Registering this view makes onPageSelected run on each page move, keeping currentIndex
        // and the buttons in step with the pager.
        viewPager.addOnPageChangeListener(this);
        return viewPager;

    }

    /**
     * Second construction step. activityLayout is created first because createButton,
     * createDescriptionView and updateScore read it; the question area is built before the bottom
     * bar, and restoreState runs last because it relies on the pager, rows and buttons being in
     * place.
     */
    public RelativeLayout buildRootLayout(Context context) {
        contentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(rootLayoutParams);
        activityLayout = new BKTriviaActivityLayout(context, activityData.getType(), surveyCallback, activityData);
        activityLayout.setTitleText(titleView,scoreView);
        // Starts the slide layout at page 0; updateScore moves it with the pager afterwards.
        activityLayout.setSlideLayout(0);
        activityLayout.setDescriptionView(createQuestionLayout(context),false);
        activityLayout.setBottomView(buildBottomBar(context));
        activityLayout.setSkipVisibility(triviaData.isSkipEnabled());
        contentLayout.addView(activityLayout);
        restoreState(context);
        return contentLayout;
    }

    /**
     * Chooses which button rows exist and which show at start. With a description only Continue
     * shows and the question rows wait hidden for showResults. Without one, a single option shows
     * Submit, and several show both the single Next row and the Previous/Next row. For a given
     * option count only the Submit row or the two Next rows are built, which is why the enable and
     * disable helpers check for null.
     */
    public RelativeLayout buildBottomBar(Context context) {

        RelativeLayout bottomBarView = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bottomBarView.setLayoutParams(bottomBarLayoutParams);
        bottomBarView.setId(R.id.TRIVIA_VIEW_ID_BOTTOM_BAR);
        bottomBarLayoutParams.addRule(RelativeLayout.BELOW, R.id.TRIVIA_VIEW_ID_CENTER);

        RelativeLayout buttonContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams buttonContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        buttonContainer.setLayoutParams(buttonContainerLayoutParams);
        // Rounded style pads the buttons on every side by the style padding; otherwise only a 2 px
        // top gap is left.
        if (triviaData.isRoundedStyle()) {
            int padding = uiConfig.getPadding();
            buttonContainer.setPadding(padding,padding,padding,padding);
        }
        else
            buttonContainer.setPadding(0, 2, 0, 0);
        buttonContainer.setId(R.id.TRIVIA_BOTTOM_BAR);



        if (!triviaData.getDescription().isEmpty()) {
            buttonContainer.addView(createContinueRow("Continue", context));
            if (options.size() == 1) {
                buttonContainer.addView(createSubmitRow("Submit", context));
            } else {
                buttonContainer.addView(createPreviousNextRow(context));
                buttonContainer.addView(createNextRow("Next", context));
            }
        } else {
            if (options.size() == 1) {
                buttonContainer.addView(createSubmitRow("Submit", context));
                submitRowLayout.setVisibility(View.VISIBLE);
            } else {
                buttonContainer.addView(createPreviousNextRow(context));
                buttonContainer.addView(createNextRow("Next", context));
                nextRowLayout.setVisibility(View.VISIBLE);
                previousRowLayout.setVisibility(View.VISIBLE);
            }
        }

        bottomBarView.addView(buttonContainer);

        return bottomBarView;
    }

    /**
     * Holds the single Submit button used when there is one option. It starts hidden and, in
     * sequential mode, disabled until the option is answered.
     */
    private LinearLayout createSubmitRow(final String text, final Context context) {

        submitRowLayout = new LinearLayout(context);
        submitRowLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams submitRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        submitRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        submitRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        submitRowLayout.setLayoutParams(submitRowLayoutParams);
        // The background set here and by the preferences is then replaced by enableSubmitButton or
        // disableSubmitButton below, since both set it.
        surveySubmitButton = createButton(R.id.SURVEY_BUTTON_SUBMIT_FINAL, text, 2, false, context);
        surveySubmitButton.setId(R.id.SURVEY_BUTTON_SUBMIT_FINAL);
        surveySubmitButton.setBackgroundColor(Color.parseColor("#4A90E2"));
        surveySubmitButton.setTextColor(Color.WHITE);

        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForButton(surveySubmitButton, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        ColorStateList colorStateList = surveySubmitButton.getTextColors();
        if (colorStateList != null)
            colorStateList.getDefaultColor();
        if (isSequential) {
            disableSubmitButton();
        } else {
            enableSubmitButton();
        }
        submitRowLayout.addView(surveySubmitButton);
        return submitRowLayout;
    }

    /**
     * Holds the full-width Next button shown on the first page; its press goes through
     * advanceFromQuestion, which swaps this row for the Previous/Next row. Sequential mode starts
     * it disabled.
     */
    private LinearLayout createNextRow(final String text, final Context context) {

        nextRowLayout = new LinearLayout(context);
        nextRowLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams nextRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        nextRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        if(!triviaData.isFullScreen()) {
            nextRowLayout.setGravity(Gravity.CENTER_VERTICAL);

        }else
        {
            nextRowLayout.setGravity(Gravity.CENTER_VERTICAL);

        }
        nextRowLayout.setLayoutParams(nextRowLayoutParams);
        nextLayoutButton = createButton(R.id.TRIVIA_BUTTON_NEXT_LAYOUT, text, 0, false, context);

        nextLayoutButton.setId(R.id.TRIVIA_BUTTON_NEXT_LAYOUT);

        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForButton(nextLayoutButton, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_NEXT_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        // The starting state is set only when options exist; with none the button keeps the grey
        // look from createButton.
        if (options != null && options.size() > 0) {
            if (isSequential) {
                disableNextLayoutButton();
            } else {
                enableNextLayoutButton();
            }
        }
        nextRowLayout.addView(nextLayoutButton);
        return nextRowLayout;
    }

    /**
     * Builds the intro page showing the description in a scroll view and hides the slide indicator
     * while it is up. Its height comes from computeHeight in popup mode or computeBottomHeight in
     * full screen.
     */
    private RelativeLayout createDescriptionView(Context context) {
        activityLayout.setSlideIndicatorVisibility(false);
        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setGravity(Gravity.CENTER);
        ScrollView scrollViewLayout = new ScrollView(context);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollViewLayout.setLayoutParams(scrollParams);
        TextView descriptionText = new TextViewOpenSansRegular(context);
        int height =  0;
        if(!triviaData.isFullScreen()) {
            height =computeHeight(false, context);
        }else
        {
            height =computeBottomHeight(false, context);
        }
        RelativeLayout.LayoutParams descriptionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        if(triviaData.isFullScreen())
        {
            descriptionParams.addRule(RelativeLayout.START_OF);

        }
        descriptionLayout.setLayoutParams(descriptionParams);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionText.setTextColor(Color.parseColor("#717171"));
        descriptionText.setTextSize(uiConfig.getTextSize());
        descriptionText.setGravity(Gravity.CENTER);
        descriptionText.setPadding(40,0,40,0);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        descriptionText.setLayoutParams(containerParams);

        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(descriptionText, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_TRIVIA_DESC_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        // After preferences, a plain colour background on the text is copied to the whole page so
        // the area around the text matches.
        ColorDrawable viewColor = descriptionText.getBackground() instanceof ColorDrawable
                ? (ColorDrawable) descriptionText.getBackground() : null;
        if (viewColor != null) {
            descriptionLayout.setBackgroundColor(viewColor.getColor());
        }

        descriptionText.setText(triviaData.getDescription());
        scrollViewLayout.addView(descriptionText);
        descriptionLayout.addView(scrollViewLayout);
        return descriptionLayout;

    }

    private LinearLayout createContinueRow(final String text, final Context context) {

        continueLayout = new LinearLayout(context);
        LinearLayout.LayoutParams continueLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        continueLayout.setOrientation(LinearLayout.HORIZONTAL);
        if(!triviaData.isFullScreen()) {
            continueLayout.setGravity(Gravity.CENTER_VERTICAL);

        }else
        {
            continueLayout.setGravity(Gravity.CENTER_VERTICAL);

        }
        continueLayout.setLayoutParams(continueLayoutParams);
        // Created under the survey continue id so createButton applies the continue preferences,
        // then renumbered to the trivia continue id that onClick listens for.
        Button continueButton = createButton(R.id.SURVEY_BUTTON_CONTINUE, text, 0, false, context);
        continueButton.setId(R.id.TRIVIA_BUTTON_CONTINUE);

        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForButton(continueButton, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_CONTINUE_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        continueLayout.addView(continueButton);
        return continueLayout;
    }

    /**
     * With a description the intro page comes first and the hidden pager follows; without one the
     * pager is added and shown at once through showHeader.
     */
    private LinearLayout createQuestionLayout(Context context) {
        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setId(R.id.SURVEY_VIEW_ID_CENTER);
        centerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));


        if (!triviaData.getDescription().isEmpty()) {
                centerLayout.addView(createDescriptionView(context));
                centerLayout.addView(createPagerContainer(context));

            } else {
                centerLayout.addView(createPagerContainer(context));
                showHeader();
            }

        return centerLayout;
    }

    /**
     * Rebuilds saved progress. An in-progress trivia skips the description and jumps to the saved
     * page; past the first page it goes back one and steps forward again so the button rows are
     * set as by a normal forward press. For saved position 2 the pager goes to 2, then 1, then
     * advanceFromQuestion moves it to 2. A completed trivia goes straight to the leaderboard.
     */
    private void restoreState(final Context context) {
        if (triviaData.isInProgress()) {
            if (!triviaData.getDescription().isEmpty()) {
                showResults();
            }
            viewPager.setCurrentItem(triviaData.getCurrentPosition(), true);
            if (triviaData.getCurrentPosition() > 0) {
                viewPager.setCurrentItem(triviaData.getCurrentPosition() - 1, true);
                advanceFromQuestion(context);
            }
        } else if (triviaData.isCompleted()) {
            showLeaderboard(context);
        }
    }

    /**
     * Two weight-1 buttons in a row of weight sum 2 with a spacer between: Previous, built greyed
     * through the selected flag, and Next, which advance relabels Submit on the last page. The
     * spacer is 2 px wide, or the style padding in rounded style.
     */
    private LinearLayout createPreviousNextRow(Context context) {
        previousRowLayout = new LinearLayout(context);
        previousRowLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams prevNextRowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        prevNextRowLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        previousRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        previousRowLayout.setWeightSum(2);
        previousRowLayout.setGravity(Gravity.CENTER_VERTICAL);
        previousRowLayout.setLayoutParams(prevNextRowLayoutParams);

        previousButton = createButton(R.id.TRIVIA_SUBMIT_BUTTON_PREVIOUS, "Previous", 1, true, context);

        View buttonMidDivider = new View(context);
        RelativeLayout.LayoutParams buttonMidDividerParams = new RelativeLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
        if(triviaData.isRoundedStyle()) {
            buttonMidDividerParams.width = uiConfig.getPadding();
        }
        buttonMidDivider.setLayoutParams(buttonMidDividerParams);
        buttonMidDivider.setBackgroundColor(Color.TRANSPARENT);


        nextButton = createButton(R.id.TRIVIA_SUBMIT_BUTTON_NEXT, "Next", 1, false, context);

        if (options != null && options.size() > 0) {
            if (isSequential) {
                disableNextButton();
            } else {
                enableNextButton();
            }
        }
        previousRowLayout.addView(previousButton);
        previousRowLayout.addView(buttonMidDivider);
        previousRowLayout.addView(nextButton);

        return previousRowLayout;
    }

    private void disableNextLayoutButton() {
        if (nextLayoutButton != null) {
            nextLayoutButton.setSelected(false);
            nextLayoutButton.setBackgroundColor(Color.LTGRAY);
            nextLayoutButton.setClickable(false);
        }
    }

    private void enableNextLayoutButton() {
        if (nextLayoutButton != null) {
            nextLayoutButton.setSelected(true);
            nextLayoutButton.setBackgroundColor(Color.parseColor("#328FFF"));
            nextLayoutButton.setClickable(true);
        }
    }

    /**
     * Hides the soft keyboard only when an input method is accepting text; it uses contentLayout's
     * window token, so buildRootLayout must have run.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager inputMethodMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodMgr.isAcceptingText()) {
            inputMethodMgr.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Leaves the description page: hides it and Continue, shows the slide indicator and the
     * question header, then reveals the Submit row for one option or the single Next row for
     * several.
     */
    private void showResults() {
        descriptionLayout.setVisibility(View.GONE);
        continueLayout.setVisibility(View.GONE);
        activityLayout.setSlideIndicatorVisibility(true);
        showHeader();
        if (options.size() == 1) {
            submitRowLayout.setVisibility(View.VISIBLE);
        } else {
            nextRowLayout.setVisibility(View.VISIBLE);
        }
    }

    private BKTriviaLeaderboardView createLeaderboardView(Context context, int bottomLayoutHeight) {
        return new BKTriviaLeaderboardView(context, triviaData, leaderboardCallback, bottomLayoutHeight);
    }

    /**
     * Full-screen height for the description page as a fraction of screen height, chosen by
     * density bucket, skip flag and orientation. An xhdpi portrait screen 1920 px tall with skip
     * enabled gives 0.69 × 1920 = 1324 after truncation. Densities outside the listed buckets use
     * 0.68 or 0.78. With isWidth the result is the full width.
     */
    private int computeBottomHeight(boolean isWidth, final Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(metrics);
        int HEIGHT = 0;
        if (isWidth) {
            HEIGHT = metrics.widthPixels;
        } else {
            int density = context.getResources().getDisplayMetrics().densityDpi;
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                case DisplayMetrics.DENSITY_MEDIUM: {
                    // In each bucket, portrait with skip enabled takes a smaller share than
                    // portrait without it.
                    if (triviaData.isSkipEnabled() && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                        HEIGHT = (int) (metrics.heightPixels * 0.60);
                    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        HEIGHT = (int) (metrics.heightPixels * 0.70);
                    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        HEIGHT = (int) (metrics.heightPixels * 0.63);
                    } else {
                        HEIGHT = (int) (metrics.heightPixels * 0.78);
                    }
                    break;
                }
                case DisplayMetrics.DENSITY_HIGH:
                case DisplayMetrics.DENSITY_XHIGH:
                case DisplayMetrics.DENSITY_XXHIGH: {
                    if (triviaData.isSkipEnabled() && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                        HEIGHT = (int) (metrics.heightPixels * 0.69);
                    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        HEIGHT = (int) (metrics.heightPixels * 0.78);
                    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        HEIGHT = (int) (metrics.heightPixels * 0.73);
                    } else {
                        HEIGHT = (int) (metrics.heightPixels * 0.78);
                    }
                    break;
                }
                default: {
                    if (triviaData.isSkipEnabled() && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                        HEIGHT = (int) (metrics.heightPixels * 0.68);
                    } else {
                        HEIGHT = (int) (metrics.heightPixels * 0.78);
                    }
                }
            }
        }
        return HEIGHT;
    }
    /**
     * Requests grades when a network is available and hands the reply to GradesResponseHandler,
     * which then shows the leaderboard; without a network the leaderboard is shown at once from
     * the grades already held. If building or executing the request throws, only the stack trace
     * is printed.
     */
    private void fetchGrades(final Context context) {

        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                // The request carries the trivia type's numeric value as text plus this activity's
                // id and key.
                int actID = BKActivityTypes.ACTIVITY_TRIVIA.getValue();
                String actVersion = "";

                NetworkExecutor.execute(new RequestBuilder(context).buildGradesRequest(String.valueOf(actID),
                        actVersion, activityData.getActivityId(), activityData.getActivityKey()),
                        new GradesResponseHandler(this, context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showLeaderboard(context);
        }
    }

}
