/*
 * Builds and runs a paged survey screen: the constructor turns each question into a response view
 * and loads the views into a non-swipeable pager, and createContentView then puts a header, an
 * optional logo, the description or pager, and a bottom button bar into a BKSurveyActivityLayout.
 * Button clicks arrive in onClick, which moves pages forward or back; a required question blocks
 * forward moves until it is answered, and responseCallback enables or greys the buttons as answers
 * come in. Leaving the last page calls finishSurvey, which shows thank-you views, sends the
 * answers, reports the activity and plays a slide-out then slide-in animation that ends in
 * callback.onSurveyFinished. The constructor must run before createContentView, which builds
 * surveyLayout before the centre and bottom views that call into it. Position is held in three
 * places kept in step: currentPage, the pager's current item and the survey's saved current index.
 */
package com.quadavan.activity.survey.views;

import android.annotation.SuppressLint;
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
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.QuestionType;
import com.quadavan.activity.survey.SurveyCallback;
import com.quadavan.activity.survey.SurveyOrientation;
import com.quadavan.activity.survey.SurveyStyle;
import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.ActivityReporter;
import com.quadavan.apirequests.SurveyApiClient;
import com.quadavan.apirequests.SurveyRequestBuilder;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.uicomponents.BKUIViewPager;
import com.quadavan.uicomponents.SurveyPageAdapter;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceTypeUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the click listener of every button made by createButton and as the page-change
 * listener of the pager made by createPager, so all navigation comes back into this one object.
 */
@SuppressWarnings("deprecation")
public class SurveyPageController implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Handed to every response view and run when the user gives an answer. It checks the question
     * on the pager's current page, which works because questions, pages and pager items share the
     * same index, and then enables or greys the forward button for that page.
     */
    final OptionSelectedCallback responseCallback = new OptionSelectedCallback() {
        @Override
        public void onResponseReceived() {
            // With no questions there is no current question to check, so nothing is updated.
            if (questions.size() != 0) {
                SurveyQuestion question = questions.get(viewPager.getCurrentItem());
                if (question.getRequired() == 1) {
                    QuestionType questionType = question.getQuestionType();
                    if (questionType != null) {
                        switch (questionType) {
                            case Q_RATING_MULTIPLE:
                            case Q_MULTIPLE_EMOJI:
                            case Q_MULTIPLE_SLIDER:
                                // A multi-part rating counts as answered only when every option is
                                // rated. For example, with three sub-ratings of which two are
                                // rated, the loop stops at the unrated one and clears the flag, so
                                // Next stays grey. The flag is only cleared here, never set.
                                ArrayList<SurveyOption> surveyOptions = question.getOptions();
                                for (int i = 0; i < surveyOptions.size(); i++) {
                                    if (!surveyOptions.get(i).rated) {
                                        question.setAnswered(false);
                                        break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (question.isAnswered()) {
                        // A one-question survey has no Next row; createBottomBar gives it only the
                        // final Submit button, so that button is the one to toggle.
                        if (questions.size() == 1) {
                            selectFinalSubmit();
                        } else {
                            selectNextButton();
                            selectNextLayoutButton();
                        }
                    } else {
                        if (questions.size() == 1) {
                            deselectFinalSubmit();
                        } else {
                            deselectNextButton();
                            deselectNextLayoutButton();
                        }
                    }

                } else {
                    // An optional question never blocks progress, so the forward button is enabled
                    // whatever the answer state.
                    if (questions.size() == 1) {
                        selectFinalSubmit();
                    } else {
                        selectNextButton();
                    }
                }
            }
        }
    };
    /**
     * Shows the survey title. It is built in the constructor, where its margins are set, and
     * restyled from the UI preferences in createContentView.
     */
    private final TextView headerView;
    /**
     * The same list object as surveyData.questions; its index matches the pages array and the
     * pager's item positions.
     */
    private final ArrayList<SurveyQuestion> questions;
    private final SurveyStyle style;
    private final ActivityData activity;
    private final SurveyCallback callback;
    private final SurveyData surveyData;
    private final String title;
    /**
     * Last step of the finishing animation: when the slide-in ends, the host is told through the
     * callback that the survey is finished.
     */
    final Animation.AnimationListener slideInListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {

        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationEnd(Animation animation) {
            callback.onSurveyFinished();

        }
    };
    /**
     * Chains the two animations: when the slide-out ends, the same content view slides back in,
     * and that slide-in's listener ends the survey.
     */
    final Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {


        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationEnd(Animation animation) {
            slideInView(contentLayout);
        }
    };
    /**
     * One view per question, in question order. An entry stays null when createResponseView has no
     * view for the question type.
     */
    private View[] pages;
    private BKUIViewPager viewPager;
    private BKActivityLayout surveyLayout;
    private LinearLayout nextLayout;
    private LinearLayout previousLayout;
    private LinearLayout finalLayout;
    private LinearLayout continueLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout descriptionContainer;
    private Button nextButton;
    private Button nextLayoutButton;
    private Button previousButton;
    private Button finalSubmitButton;
    /**
     * Page counter moved by advancePage and goToPreviousPage and reset by onPageSelected to the
     * page the pager actually shows.
     */
    private int currentPage = 0;
    private RelativeLayout pagerContainer;
    /**
     * Text colour for an enabled Previous or Next button. createButton takes it from the Previous
     * button after the UI preferences are applied, so the preferences decide it.
     */
    private int selectedColor = Color.BLACK;
    /**
     * Text colour for an enabled final Submit button, read in createSubmitLayout after the
     * preferences are applied.
     */
    private int submitColor = Color.BLACK;
    /**
     * Label that the Next button goes back to after advancePage has renamed it "Submit";
     * createButton overwrites it with the text the preferences give.
     */
    private String nextLabel = "Next";


    /**
     * Only builds the parts that do not need the layout host: header text view, one response view
     * per question and the pager. Nothing is attached to a window until createContentView runs.
     */
    public SurveyPageController(Context context, ActivityData activity, SurveyOrientation orientation,
                                SurveyCallback callback) {
        this.activity = activity;
        surveyData = this.activity.getSurvey();
        this.callback = callback;
        style = new SurveyStyle(context);
        questions = this.surveyData.questions;
        title = surveyData.getTitle();


        this.headerView = new TextViewOpenSansSemiBold(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the boxed layout gets fixed margins here; in full screen the top margin is set
        // later from the measured height of the close button.
        if (!this.surveyData.isFullScreen()) {
            textParams.setMargins(30, 20, 30, 10);
        }
        headerView.setPadding(0, 0, 0, 0);
        headerView.setLayoutParams(textParams);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextSize(style.getHeaderTextSize());
        headerView.setTextColor(Color.parseColor("#373737"));

        // Without a question list, pages and viewPager stay null, and later code that checks
        // viewPager skips the pager parts.
        if (questions != null) {
            int pageCount = questions.size();
            pages = new View[pageCount];
            for (int index = 0; index < pageCount; index++) {
                View view = createResponseView(questions.get(index), context);
                if (view != null) {
                    pages[index] = view;
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "Survey view null");
                }
            }

            // createPager also assigns the viewPager field itself, so the field is set before this
            // assignment as well.
            viewPager = createPager(orientation, pages, context);
        }

        // Runs after the pager is built but does not depend on it; it only sets the expanded flag
        // from the defaults and the orientation.
        applyOrientationDefaults(context);
    }

    /**
     * Handles the one-button Next row, which is shown before the first forward move. It swaps that
     * row for the Previous/Next row and advances, but a required and unanswered question leaves
     * both rows as they are.
     */
    private void showNextLayout(Context context) {
        // A required question must be answered before moving on
        if (questions.get(viewPager.getCurrentItem()).getRequired() == 1) {
            if (questions.get(viewPager.getCurrentItem()).isAnswered()) {
                nextLayout.setVisibility(View.GONE);
                previousLayout.setVisibility(View.VISIBLE);
                advancePage(context);
            }

        } else {
            nextLayout.setVisibility(View.GONE);
            previousLayout.setVisibility(View.VISIBLE);
            advancePage(context);
        }
    }

    /**
     * Moves one page forward. For a three-page survey: from page 0 currentPage becomes 1 and the
     * Previous row appears; from page 1 it becomes 2, the last index, and Next is renamed
     * "Submit"; from page 2 it becomes 3, equal to the page count, and the survey is finished.
     */
    private void advancePage(Context context) {
        currentPage += 1;

        // After any forward move there is a page to go back to, so Previous is shown as enabled.
        previousButton.setSelected(true);

        previousButton.setTextColor(selectedColor);

        if (viewPager != null) {

            if (currentPage == 1) {
                previousLayout.setVisibility(View.VISIBLE);
            }

            if (currentPage == pages.length - 1) {
                // The renamed button keeps its Next id, so the next click goes through the same
                // onClick branch and reaches finishSurvey here once currentPage equals the page
                // count.
                nextButton.setText("Submit");

                // Without UI preferences only an error is logged, and the button keeps the style
                // it was created with.
                if (AppSessionState.getInstance().uiPreferences != null) {
                    AppSessionState.getInstance().uiPreferences.setPreferencesForButton(nextButton, BKActivityTypes.ACTIVITY_SURVEY,
                            BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }

            }

            if (currentPage == pages.length) {
                finishSurvey(context);
            }

            // The target index comes from the pager, not from currentPage. It is saved in
            // surveyData before the move so restoreSavedPage can resume there later.
            int itemIndex = viewPager.getCurrentItem() + 1;
            surveyData.setCurrentIndex(itemIndex);
            viewPager.setCurrentItem(itemIndex);
        }
    }

    /**
     * Holds the pager. In full screen it fills its parent; otherwise its height comes from
     * computeBodyHeight, for example 1080 px on a 2400 px tall portrait screen. It starts hidden
     * and is shown by showPagerWithoutDescription.
     */
    private RelativeLayout createPagerLayout(Context context) {
        pagerContainer = new RelativeLayout(context);
        int bodyHeight = computeBodyHeight(false, context);

        RelativeLayout.LayoutParams params;

        if (surveyData.isFullScreen()) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bodyHeight);
        }

        pagerContainer.setVisibility(View.GONE);
        // A view may have only one parent. Adding the pager while it is still attached elsewhere
        // throws IllegalStateException, so it is detached first; this lets the content be rebuilt
        // around the same pager. A survey without questions has no pager and the container stays
        // empty.
        if (viewPager != null) {
            if (viewPager.getParent() != null) {
                ((ViewGroup) viewPager.getParent()).removeView(viewPager);
            }
            pagerContainer.addView(viewPager);
        }
        // The layout params decided above are applied only after the pager is added; they size the
        // container, not the pager.
        pagerContainer.setLayoutParams(params);

        return pagerContainer;
    }

    /**
     * Order matters: the thank-you views replace the survey content first, then the answers are
     * sent and the activity reported, then the slide indicator is hidden.
     */
    private void finishSurvey(Context context) {
        setupCompletionViews(context);
        submitSurvey(context);
        surveyLayout.setSlideIndicatorVisibility(false);

        // The Handler uses the calling thread's looper; the animations start 800 ms later so the
        // thank-you view is in place before the content slides.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideInView(contentLayout);

                slideOutView(contentLayout);
            }
        }, 800);
    }

    /**
     * Two separate thank-you views are made because one view can have only one parent; one goes
     * into the description slot and one into the thanks slot.
     */
    private void setupCompletionViews(Context context) {
        surveyLayout.setDescriptionView(createThankYouView(context), true);
        surveyLayout.setThanksView(createThankYouView(context), true, true, false, false);
    }

    /**
     * The request is built from the whole activity, which holds the answers gathered on the
     * question objects; the send and the report each use their own client made from the given
     * context.
     */
    private void submitSurvey(Context context) {
        SurveyRequestBuilder builder = new SurveyRequestBuilder();
        JSONObject surveyRequest = builder.build(activity);
        SurveyApiClient client = new SurveyApiClient(context);
        client.sendActivityResponse(surveyRequest);
        ActivityReporter reporter = new ActivityReporter(context);
        reporter.reportActivity(activity.getActivityId(), activity.getCampaignId(), false);
    }

    /**
     * Routes clicks by view id; the ids are the ones createButton assigns, so a new button needs
     * both a new id and a branch here.
     */
    public void onClick(View view) {
        int id = view.getId();

        // The keyboard is hidden before the page changes so a free-text answer's keyboard does not
        // stay over the next page.
        if (id == R.id.SURVEY_SUBMIT_BUTTON_PREVIOUS) {
            hideKeyboard(view.getContext());
            goToPreviousPage();
        } else if (id == R.id.SURVEY_SUBMIT_BUTTON_NEXT) {

            hideKeyboard(view.getContext());

            // Greying a button does not disable it; this check is what stops a forward move on a
            // required, unanswered question.
            if (questions.get(viewPager.getCurrentItem()).getRequired() == 1) {
                if (questions.get(viewPager.getCurrentItem()).isAnswered()) {
                    advancePage(view.getContext());
                }

            } else {
                advancePage(view.getContext());
            }
        } else if (id == R.id.SURVEY_BUTTON_CONTINUE) {
            // The Continue button, shown only when the survey has a description, leaves the
            // description and shows the questions.
            proceedFromContinue();
        } else if (id == R.id.SURVEY_BUTTON_SUBMIT_FINAL) {
            // A one-question survey finishes through this button, with the same required-answer
            // gate as Next.
            if (questions.get(viewPager.getCurrentItem()).getRequired() == 1) {
                if (questions.get(viewPager.getCurrentItem()).isAnswered()) {
                    finishSurvey(view.getContext());
                }

            } else {
                finishSurvey(view.getContext());
            }


        } else if (id == R.id.SURVEY_BUTTON_NEXT_LAYOUT) {

            // The one-button Next row applies its own required-answer check inside showNextLayout.
            showNextLayout(view.getContext());
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called by the pager after its page changes. It resets currentPage to the shown page and sets
     * the forward button's state for the new question, the same way responseCallback does, then
     * moves the slide indicator.
     */
    public void onPageSelected(int pageNumber) {
        currentPage = pageNumber;

        // The pager's page number indexes the question list directly, so pages and questions have
        // to stay the same length and order.
        if (questions.get(pageNumber).getRequired() == 1) {
            if (questions.get(pageNumber).isAnswered()) {

                if (questions.size() == 1) {
                    selectFinalSubmit();
                } else {
                    selectNextButton();
                }

            } else {
                if (questions.size() == 1) {
                    deselectFinalSubmit();
                } else {
                    deselectNextButton();
                }

            }

        } else {
            if (questions.size() == 1) {
                selectFinalSubmit();
            } else {
                selectNextButton();
            }
        }


        updateSlidePosition(pageNumber);
    }

    /**
     * The view that sits above the bottom bar; its id is the anchor of the bar's BELOW rule. With
     * a description, the description comes first and the pager stays hidden until Continue;
     * without one, the pager is shown at once.
     */
    private LinearLayout createCenterLayout(Context context) {
        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setId(R.id.SURVEY_VIEW_ID_CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerLayout.setLayoutParams(params);
        // An empty description, not a null one, is what selects the no-description path; the
        // string is read without a null check.
        if (!surveyData.getDescription().isEmpty()) {
            centerLayout.addView(createDescriptionLayout(context));
            centerLayout.addView(createPagerLayout(context));
        } else {
            centerLayout.addView(createPagerLayout(context));
            showPagerWithoutDescription();
        }
        return centerLayout;
    }

    /**
     * Builds the scrollable description. The slide indicator is hidden while it shows, because no
     * question page is visible yet.
     */
    private RelativeLayout createDescriptionLayout(Context context) {
        surveyLayout.setSlideIndicatorVisibility(false);
        descriptionContainer = new RelativeLayout(context);
        descriptionContainer.setGravity(Gravity.CENTER);

        ScrollView descScrollView = new ScrollView(context);
        descScrollView.setLayoutParams(
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the scroll view gets 100 px of bottom padding so its text can scroll
            // clear of the bottom edge.
            descScrollView.setPadding(0, 0, 0, 100);
        }

        TextView description = new TextViewOpenSansRegular(context);
        int descHeight;
        // A boxed survey uses the same height as the pager container; a full-screen one uses the
        // density-based height from computeDescriptionHeight.
        if (!surveyData.isFullScreen()) {
            descHeight = computeBodyHeight(false, context);
        } else {
            descHeight = computeDescriptionHeight(false, context);

        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, descHeight);
        if (surveyData.isFullScreen()) {
            params.addRule(RelativeLayout.START_OF);
        }
        descriptionContainer.setLayoutParams(params);
        // The params variable is reused: from here on it is the text view's own wrap-content
        // params, not the container's.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        description.setTextColor(Color.parseColor("#717171"));
        description.setTextSize(style.getBodyTextSize());
        description.setGravity(Gravity.CENTER);
        description.setPadding(40, 0, 40, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        description.setLayoutParams(params);
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(description, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SURVEY_DESC_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        // The container takes the description's background colour, so a colour set by the UI
        // preferences fills the whole area, not just the text. Only a ColorDrawable background is
        // read; any other background is left on the text alone.
        ColorDrawable viewColor = description.getBackground() instanceof ColorDrawable
                ? (ColorDrawable) description.getBackground() : null;
        if (viewColor != null) {
            descriptionContainer.setBackgroundColor(viewColor.getColor());
        }
        description.setText(surveyData.getDescription());
        descScrollView.addView(description);

        descriptionContainer.addView(descScrollView);
        return descriptionContainer;
    }

    /**
     * Returns a blank image view; what it shows comes only from the UI preferences applied in
     * createContentView.
     */
    private ImageView createLogoView(Context context) {
        ImageView logo = new ImageView(context);
        logo.setId(R.id.SURVEY_VIEW_ID_LOGO);
        logo.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        logo.setLayoutParams(params);
        return logo;
    }

    /**
     * Enables the final Submit button in the colour captured in createSubmitLayout.
     */
    private void selectFinalSubmit() {
        finalSubmitButton.setSelected(true);
        finalSubmitButton.setTextColor(submitColor);
    }

    /**
     * Builds the row with Previous and Next side by side. Each button has weight 1 of the sum of
     * 2, and the spacer between them is 2 px wide, or the style's button margin in the rounded
     * style. The row starts hidden.
     */
    private LinearLayout createPreviousNextLayout(Context context) {

        previousLayout = new LinearLayout(context);
        previousLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        previousLayout.setOrientation(LinearLayout.HORIZONTAL);
        previousLayout.setWeightSum(2f);
        previousLayout.setGravity(Gravity.CENTER_VERTICAL);

        previousLayout.setLayoutParams(params);

        previousButton = createButton(R.id.SURVEY_SUBMIT_BUTTON_PREVIOUS, "Previous", 1, true,
                context);
        View buttonSplit = new View(context);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (surveyData.isRoundedStyle()) {
            dividerParams.width = style.getButtonMargin();
        }
        buttonSplit.setLayoutParams(dividerParams);
        buttonSplit.setBackgroundColor(Color.TRANSPARENT);

        nextButton = createButton(R.id.SURVEY_SUBMIT_BUTTON_NEXT, "Next", 1, false, context);
        // The first Next state depends on the current question: required starts greyed, optional
        // starts enabled. This needs the pager, which exists whenever this row is built because it
        // is only built for a non-empty question list.
        if (questions.get(viewPager.getCurrentItem()).getRequired() == 1) {
            deselectNextButton();
        } else {
            selectNextButton();
        }

        previousLayout.addView(previousButton);
        previousLayout.addView(buttonSplit);
        previousLayout.addView(nextButton);

        return previousLayout;
    }

    /**
     * Resumes a survey that was left part way. The pager is put one page before the saved index
     * and showNextLayout then advances it, so advancePage re-applies the page-dependent state
     * (Previous row, Submit label, saved index). Example: a saved index of 2 lands on page 1, then
     * page 2 if page 1's question is answered or optional; a saved index of 0 stays on the first
     * page. A survey without questions has no pager and nothing to resume.
     */
    private void restoreSavedPage(Context context) {
        if (surveyData.isRestoring() && viewPager != null) {
            if (!surveyData.getDescription().isEmpty()) {
                // With a description, Continue is run first so the description is hidden and the
                // pager shown before it moves.
                proceedFromContinue();
            }
            // For a saved index of 0 this is the only move made; for higher indexes it is replaced
            // by the next call.
            viewPager.setCurrentItem(surveyData.getCurrentIndex(), true);
            if (surveyData.getCurrentIndex() > 0) {
                viewPager.setCurrentItem(surveyData.getCurrentIndex() - 1, true);
                showNextLayout(context);
            }
        }
    }

    /**
     * Starts from the survey's expanded default; a boxed survey in landscape is expanded whatever
     * that default is.
     */
    private void applyOrientationDefaults(Context context) {
        surveyData.setExpanded(surveyData.isExpandedByDefault());
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && !surveyData.isFullScreen()) {
            surveyData.setExpanded(true);
        }
    }

    /**
     * Uses contentLayout's window token, so it works only after createContentView has built that
     * layout; the keyboard is hidden only when it is accepting text.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard.isAcceptingText()) {
            keyboard.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
        }
    }

    /**
     * Masks out the screen-size bits of the configuration; large and extra-large screens give
     * true, small and normal give false.
     */
    boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Builds the single Submit row used when the survey has one question. The row starts hidden,
     * and the button gets a built-in blue look that the UI preferences may then replace.
     */
    private LinearLayout createSubmitLayout(String buttonLabel, Context context) {

        finalLayout = new LinearLayout(context);
        finalLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        finalLayout.setOrientation(LinearLayout.HORIZONTAL);
        finalLayout.setGravity(Gravity.CENTER_VERTICAL);

        finalLayout.setLayoutParams(params);

        finalSubmitButton = createButton(R.id.SURVEY_BUTTON_SUBMIT_FINAL, buttonLabel, 2, false, context);
        finalSubmitButton.setId(R.id.SURVEY_BUTTON_SUBMIT_FINAL);

        finalSubmitButton.setBackgroundColor(Color.parseColor("#50C7FF"));
        finalSubmitButton.setTextColor(Color.WHITE);

        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForButton(finalSubmitButton, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        // The submit colour is read after the preferences and before the state is set, since
        // deselecting overwrites the text colour with light grey and would lose it.
        ColorStateList colorStateList = finalSubmitButton.getTextColors();
        if (colorStateList != null) {
            submitColor = colorStateList.getDefaultColor();
        }
        // A required question starts with Submit greyed; an optional one starts with it enabled.
        if (questions.get(viewPager.getCurrentItem()).getRequired() == 1) {
            deselectFinalSubmit();
        } else {
            selectFinalSubmit();
        }

        finalLayout.addView(finalSubmitButton);

        return finalLayout;
    }

    /**
     * Picks the bottom rows from the survey's shape. With a description, the Continue row shows
     * and the Submit row, or the Previous/Next and Next rows, wait hidden for proceedFromContinue.
     * Without one, those rows are shown at once. With no questions the bar is empty.
     */
    public RelativeLayout createBottomBar(Context context) {


        RelativeLayout parent = new RelativeLayout(context);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(mainParams);

        parent.setId(R.id.SURVEY_VIEW_ID_BOTTOM_BAR);

        // The rule is added to the params object the parent already holds, so it still takes
        // effect.
        mainParams.addRule(RelativeLayout.BELOW, R.id.SURVEY_VIEW_ID_CENTER);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The rounded style pads the bar by the button margin so the rounded buttons are kept off
        // its edges.
        if (surveyData.isRoundedStyle()) {
            int padding = style.getButtonMargin();
            layout.setPadding(padding, padding, padding, padding);
        } else {
            layout.setPadding(0, 0, 0, 0);
        }
        layout.setId(R.id.SURVEY_BOTTOM_BAR);

        if (questions != null && questions.size() > 0) {
            if (!surveyData.getDescription().isEmpty()) {
                layout.addView(createContinueLayout("Continue", context));
                if (questions.size() == 1) {
                    layout.addView(createSubmitLayout("Submit", context));
                } else {
                    layout.addView(createPreviousNextLayout(context));
                    layout.addView(createNextLayout("Next", context));
                }

            } else {
                if (questions.size() == 1) {
                    layout.addView(createSubmitLayout("Submit", context));
                    finalLayout.setVisibility(View.VISIBLE);
                } else {
                    layout.addView(createPreviousNextLayout(context));
                    layout.addView(createNextLayout("Next", context));
                    nextLayout.setVisibility(View.VISIBLE);
                    previousLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        parent.addView(layout);
        return parent;
    }


    /**
     * Main entry point for the host; it returns the root view to attach. surveyLayout is made
     * first because the centre and bottom builders call into it, and restoreSavedPage runs last
     * because it needs the buttons and rows those builders create.
     */
    public RelativeLayout createContentView(Context context) {
        isLargeScreen(context);


        contentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);

        surveyLayout = new BKSurveyActivityLayout(context, activity.getType(), this.callback, this.activity);

        // Header, logo and everything else here depend on the UI preferences; without them only an
        // error is logged and the logo is neither shown nor set.
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(headerView, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
            ImageView logoImg = createLogoView(context);
            logoImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            // The preferences hold separate portrait and landscape logos, chosen by the current
            // orientation.
            int orientation = DeviceTypeUtils.getOrientation(context);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                AppSessionState.getInstance().uiPreferences.setPreferencesForImageView(logoImg, BKActivityTypes.ACTIVITY_SURVEY,
                        BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_PORTRAIT_LOGO);
            } else {
                AppSessionState.getInstance().uiPreferences.setPreferencesForImageView(logoImg, BKActivityTypes.ACTIVITY_SURVEY,
                        BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_LANDSCAPE_LOGO);
            }

            // The logo counts as present only if the preferences gave it an image or a background;
            // otherwise the layout's logo area is hidden.
            boolean isLogoIconAvailable = true;
            if (logoImg.getDrawable() == null && logoImg.getBackground() == null) {
                isLogoIconAvailable = false;
            }
            surveyLayout.setLogoVisibility(isLogoIconAvailable);

            if (logoImg.getVisibility() == View.VISIBLE) {
                surveyLayout.setLogo(logoImg);
            }

        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        headerView.setTextSize(style.getHeaderTextSize());
        headerView.setText(title);


        surveyLayout.setHeaderText(headerView);
        surveyLayout.setDescriptionView(createCenterLayout(context), false);
        surveyLayout.setBottomView(createBottomBar(context));

        surveyLayout.setSkipVisibility(surveyData.isSkipEnabled());
        contentLayout.addView(surveyLayout);

        // In full screen the header has to start below the close button, whose height is known
        // only after layout, so the margin is set from a one-time global-layout listener.
        if (surveyData.isFullScreen()) {
            final ImageButton closeButton = surveyLayout.getCloseButton();
            ViewTreeObserver.OnGlobalLayoutListener viewListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {

                    // The close button's measured height becomes the header's top margin; for
                    // example, a 96 px button gives a top margin of 96 px.
                    int buttonPosition = closeButton.getHeight();
                    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textParams.setMargins(30, buttonPosition, 30, 10);
                    headerView.setPadding(0, 0, 0, 0);
                    headerView.setLayoutParams(textParams);

                    // Ensure you call it only once :
                    if (closeButton.getViewTreeObserver().isAlive()) {
                        // The older removal method is used below API 16, where the newer one is
                        // not available.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            closeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            closeButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            };
            closeButton.getViewTreeObserver().addOnGlobalLayoutListener(viewListener);

        }

        restoreSavedPage(context);
        return contentLayout;
    }

    /**
     * Builds a thank-you panel as tall as the layout's body. The label shares the panel's params
     * object, so it gets the same full width and body height.
     */
    private View createThankYouView(Context context) {

        RelativeLayout baseLayout = new RoundedRelativeLayout(context);
        int bodyHeight = BKActivityLayout.getBodyHeight(false, context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bodyHeight);
        baseLayout.setLayoutParams(params);
        baseLayout.setGravity(Gravity.CENTER);

        TextView thankLabel = new TextViewOpenSansRegular(context);
        thankLabel.setPadding(15, 15, 15, 15);
        thankLabel.setTextColor(Color.parseColor("#717171"));

        thankLabel.setLayoutParams(params);
        baseLayout.setBackgroundResource(R.drawable.rounded_corners_blue);
        thankLabel.setGravity(Gravity.CENTER);
        thankLabel.setTextSize(style.getBodyTextSize());
        // With UI preferences present, the inner layout goes back to its default style before the
        // thank-you text is styled.
        if (AppSessionState.getInstance().uiPreferences != null) {
            surveyLayout.setInnerLayoutStyleToDefault();
            AppSessionState.getInstance().uiPreferences.setPreferencesForTextView(thankLabel, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_THANK_YOU_TV);
        }

        // An empty message from the survey falls back to the app's default thank-you string.
        if (activity.getSurvey().getThankYouMessage().isEmpty()) {
            thankLabel.setText(R.string.thank_you_label);
        } else {
            thankLabel.setText(activity.getSurvey().getThankYouMessage());
        }
        baseLayout.addView(thankLabel);
        return baseLayout;
    }

    /**
     * Enables the one-button Next row's button in the captured selected colour.
     */
    private void selectNextLayoutButton() {
        nextLayoutButton.setSelected(true);
        nextLayoutButton.setTextColor(selectedColor);
    }

    /**
     * Shows the questions and puts the slide indicator on the first page; used both on the
     * no-description path and after Continue.
     */
    private void showPagerWithoutDescription() {
        pagerContainer.setVisibility(View.VISIBLE);
        surveyData.setQuestionsVisible(true);
        updateSlidePosition(0);
    }

    /**
     * Greys the final Submit button; light grey stands for disabled, though the click still
     * reaches onClick.
     */
    private void deselectFinalSubmit() {
        finalSubmitButton.setSelected(false);
        finalSubmitButton.setTextColor(Color.LTGRAY);
    }

    /**
     * Builds the Continue row. Unlike the other rows it is not hidden, because it is the first
     * control shown when there is a description.
     */
    private LinearLayout createContinueLayout(String buttonLabel, Context context) {

        continueLayout = new LinearLayout(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        continueLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (!surveyData.isFullScreen()) {
            continueLayout.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            continueLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        continueLayout.setLayoutParams(params);
        Button buttonContinue = createButton(R.id.SURVEY_BUTTON_CONTINUE, buttonLabel, 0, false, context);
        buttonContinue.setId(R.id.SURVEY_BUTTON_CONTINUE);
        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForButton(buttonContinue, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_CONTINUE_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        continueLayout.addView(buttonContinue);
        return continueLayout;
    }


    /**
     * Steps one page back. The Next label goes back to nextLabel first, since it may still read
     * "Submit". For example, on the last page of three, currentPage becomes 1, Previous stays
     * enabled, and the pager and saved index both move to 1.
     */
    private void goToPreviousPage() {
        nextButton.setText(nextLabel);
        if (currentPage > 0) {
            currentPage -= 1;

            // Back on the first page, the one-button Next row is shown again.
            if (currentPage == 0) {
                nextLayout.setVisibility(View.VISIBLE);
            } else {
                previousButton.setSelected(true);
                previousButton.setTextColor(selectedColor);
            }

            if (viewPager != null) {
                int itemIndex = viewPager.getCurrentItem() - 1;
                surveyData.setCurrentIndex(itemIndex);
                viewPager.setCurrentItem(itemIndex);
            }

        }
    }

    /**
     * Greys the one-button Next row's button.
     */
    private void deselectNextLayoutButton() {
        if (nextButton != null) {
            nextLayoutButton.setSelected(false);
            nextLayoutButton.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Enables the Previous/Next row's Next button in the captured selected colour.
     */
    private void selectNextButton() {
        nextButton.setSelected(true);
        nextButton.setTextColor(selectedColor);
    }

    /**
     * Builds the one-button Next row shown before the first move. It starts hidden, and its first
     * state depends on whether the current question is required.
     */
    private LinearLayout createNextLayout(String buttonLabel, Context context) {

        nextLayout = new LinearLayout(context);
        nextLayout.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        nextLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (!surveyData.isFullScreen()) {
            nextLayout.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            nextLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        nextLayout.setLayoutParams(params);
        nextLayoutButton = createButton(R.id.SURVEY_BUTTON_NEXT_LAYOUT, buttonLabel, 0, false,
                context);
        nextLayoutButton.setId(R.id.SURVEY_BUTTON_NEXT_LAYOUT);

        if (AppSessionState.getInstance().uiPreferences != null) {
            AppSessionState.getInstance().uiPreferences.setPreferencesForButton(nextLayoutButton, BKActivityTypes.ACTIVITY_SURVEY,
                    BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_NEXT_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        if (questions.get(viewPager.getCurrentItem()).getRequired() == 1) {
            deselectNextLayoutButton();
        } else {
            selectNextLayoutButton();
        }
        nextLayout.addView(nextLayoutButton);
        return nextLayout;
    }

    /**
     * Common button factory. A zero width with weight 1 makes buttons in the same row share its
     * width. The button gets a blue default, then the preferences for its kind: Continue by id,
     * Previous by flag, and every other button as a Next button, which callers may style again
     * afterwards.
     */
    private Button createButton(int id, String label, int gravity, boolean isPrevious, Context context) {
        Button button;
        if (surveyData.isRoundedStyle()) {
            button = new RoundedButtonOpenSansSemiBold(context);
        } else {
            button = new ButtonOpenSansSemiBold(context);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);

        button.setId(id);
        button.setTextSize(style.getHeaderTextSize());

        button.setBackgroundColor(Color.TRANSPARENT);
        button.setSingleLine(true);
        button.setGravity(Gravity.CENTER);

        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setTextColor(Color.WHITE);

        params.weight = 1f;
        button.setText(label);

        button.setBackgroundColor(Color.parseColor("#328FFF"));
        button.setTextColor(Color.parseColor("#FFFFFF"));

        // A failure while applying preferences is logged and the button is still returned, with
        // its click listener and layout params set.
        try {
            if (id == R.id.SURVEY_BUTTON_CONTINUE) {
                BKUtilLogger.showDebugLog("bk_test", " setButtonProperties text continue: " + label);
                if (AppSessionState.getInstance().uiPreferences != null) {
                    AppSessionState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_SURVEY,
                            BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_CONTINUE_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }


            } else if (isPrevious) {
                if (AppSessionState.getInstance().uiPreferences != null) {
                    AppSessionState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_SURVEY,
                            BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_PREVIOUS_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }

                // The Previous button's colour from the preferences becomes the shared enabled
                // colour before the button is greyed for the first page.
                selectedColor = button.getTextColors().getDefaultColor();
                button.setSelected(false);
                button.setTextColor(Color.GRAY);
            } else {
                if (AppSessionState.getInstance().uiPreferences != null) {
                    AppSessionState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_SURVEY,
                            BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_NEXT_BUTTON);
                    // The label from the preferences is kept so goToPreviousPage can undo the
                    // "Submit" rename.
                    nextLabel = (String) button.getText();
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
                deselectNextButton();
            }

        } catch (Exception e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception", e);
        }

        button.setOnClickListener(this);

        button.setLayoutParams(params);

        return button;
    }


    /**
     * Does nothing before the Previous/Next row has created nextButton.
     */
    private void deselectNextButton() {
        if (nextButton != null) {
            nextButton.setSelected(false);
            nextButton.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Moves the view horizontally from 45 px left to the style's slide offset over 700 ms.
     * Fill-after keeps it at the end position, and the listener finishes the survey when the move
     * ends.
     */
    private void slideInView(View view) {
        SurveyStyle style = new SurveyStyle(view.getContext());
        TranslateAnimation animation = new TranslateAnimation(-45, style.getSlideOffset(), 0, 0);

        view.setAnimation(animation);
        animation.setAnimationListener(slideInListener);
        animation.setDuration(700);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Height of the survey body. With isPortrait true it is 80 % of the screen width; otherwise 45
     * % of the height in portrait and 40 % in landscape. A 2400 px tall portrait screen gives 1080
     * px; a 1080 px tall landscape one gives 432 px. Without a window manager the metrics stay
     * zero and so does the height.
     */
    private int computeBodyHeight(boolean isPortrait, Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        int height;
        if (isPortrait) {
            height = (int) (metrics.widthPixels * .8);
        } else {
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = (int) (metrics.heightPixels * 0.45);
                BKUtilLogger.showInfoLog("bk_test", "orientation SRV portrait:");
            } else {
                height = (int) (metrics.heightPixels * 0.4);
                BKUtilLogger.showInfoLog("bk_test", "orientation SRV landscape:");
            }
        }

        return height;
    }

    /**
     * Maps each question type to its response view; every view gets responseCallback so answers
     * update the buttons. A null or unmapped type gives null, which the constructor logs.
     */
    private View createResponseView(SurveyQuestion question, Context context) {
        QuestionType responseType = question.getQuestionType();
        if (responseType == null) {
            return null;
        }
        switch (responseType) {
            case Q_SINGLE_SELECTION_WITH_FREE_FORM:
            case Q_MULTIPLE_SELECTION_WITH_FREE_FORM:
            case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
            case Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM:
                return new BKSurveyOptionsResponseView(context, question, responseCallback, surveyData);

            case Q_TEXT:
                return new BKSurveyFreeTextResponseView(context, question, responseCallback);

            case Q_RATING:
            case Q_EMOJI_RATING:
                return new BKSurveySingleRatingResponseView(context, question, responseCallback, surveyData);

            case Q_RATING_MULTIPLE:
            case Q_MULTIPLE_EMOJI:
                return new BKSurveyRatingResponseView(context, question, responseCallback, surveyData);

            case Q_SLIDER_RATING:
                return new BKSurveySliderRatingView(context, question, responseCallback, surveyData);

            case Q_MULTIPLE_SLIDER:
                return new BKSurveyMultipleSliderView(context, question, responseCallback, surveyData);
            default:
                break;
        }
        return null;
    }

    /**
     * The two boolean flags differ only in the first argument, which the vertical orientation
     * sets. Paging is disabled, so only the buttons can change the page.
     */
    private BKUIViewPager createPager(SurveyOrientation orientation, View[] pages, Context context) {
        switch (orientation) {
            case O_HORIZONTAL:
                viewPager = new BKUIViewPager(context, false, true);
                break;
            case O_VERTICAL:
                viewPager = new BKUIViewPager(context, true, true);
                break;
            default:
                break;
        }


        SurveyPageAdapter pageAdapter = new SurveyPageAdapter(pages);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setAdapter(pageAdapter);
        // Keeps one page on each side of the current one built, so the neighbours are ready when a
        // button moves the pager.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPagingEnabled(false);

        viewPager.setCurrentItem(0);
        viewPager.setLayoutParams(params);
        // The listener is added after the first setCurrentItem, so that move cannot reach
        // onPageSelected, whose button updates need views that createBottomBar builds later.
        viewPager.addOnPageChangeListener(this);

        return viewPager;
    }

    /**
     * Handles Continue: hides the description and the Continue row, shows the pager, then shows
     * the Submit row for one question or the Next row with the slide indicator for more.
     */
    private void proceedFromContinue() {
        descriptionContainer.setVisibility(View.GONE);
        continueLayout.setVisibility(View.GONE);
        showPagerWithoutDescription();
        if (questions.size() == 1) {
            surveyLayout.setSlideIndicatorVisibility(false);
            finalLayout.setVisibility(View.VISIBLE);
        } else {
            surveyLayout.setSlideIndicatorVisibility(true);
            nextLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateSlidePosition(int pageIndex) {
        surveyLayout.setSlideLayout(pageIndex);
    }

    /**
     * Moves the view 45 px to the left over 350 ms and holds it there; its listener starts the
     * slide-in when the move ends.
     */
    private void slideOutView(View view) {
        TranslateAnimation animation = new TranslateAnimation(0, -45, 0, 0);
        view.setAnimation(animation);
        animation.setAnimationListener(slideOutListener);
        animation.setDuration(350);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Height of the full-screen description. With isPortrait true it is the screen width;
     * otherwise it comes from the density table in computeHeightByDensity.
     */
    private int computeDescriptionHeight(boolean isPortrait, Context context) {
        int height;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        if (isPortrait) {
            height = metrics.widthPixels;
        } else {
            height = computeHeightByDensity(context, metrics);
        }
        return height;
    }

    /**
     * Picks a share of the screen height by density bucket and orientation; a skip button lowers
     * the portrait share. For example, an xhigh portrait screen 2400 px tall gives 1656 px with
     * skip and 1872 px without. Densities outside the listed buckets use the default case.
     */
    private int computeHeightByDensity(Context context, DisplayMetrics metrics) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        int height;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM: {
                int orientation = context.getResources().getConfiguration().orientation;
                if (surveyData.isSkipEnabled() && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    height = (int) (metrics.heightPixels * 0.6);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    height = (int) (metrics.heightPixels * 0.7);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Low and medium density landscape screens get 63 % of the height, less than
                    // the 73 % that the high-density buckets give in landscape.
                    height = (int) (metrics.heightPixels * 0.63);
                } else {
                    // An orientation that is neither portrait nor landscape falls back to 78 % of
                    // the height.
                    height = (int) (metrics.heightPixels * 0.78);
                }
                break;
            }

            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_XXHIGH: {
                int orientation = context.getResources().getConfiguration().orientation;
                if (surveyData.isSkipEnabled() && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    height = (int) (metrics.heightPixels * 0.69);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    height = (int) (metrics.heightPixels * 0.78);
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    height = (int) (metrics.heightPixels * 0.73);
                } else {
                    height = (int) (metrics.heightPixels * 0.78);
                }
                break;
            }

            default: {
                // A density not listed, such as 420 dpi, gets 68 % in portrait with skip, for
                // example 1632 px on a 2400 px screen, and 78 % in every other case.
                if (surveyData.isSkipEnabled() && context.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    height = (int) (metrics.heightPixels * 0.68);
                } else {
                    height = (int) (metrics.heightPixels * 0.78);
                }
                break;
            }

        }
        return height;
    }

}
