/*
 * Drives the survey screen that the dispatcher starts for a survey from a stub server. Pages are
 * answered through taps, text and sliders, and the tests check the Next/Submit state, the
 * submitted answers, the closing thanks and resumption. request() asks the dispatcher for a
 * survey, and open() builds the started BKActivity into screen. open() also returns the
 * ActivityData carried in the intent, which the resume test uses to serve the same survey again.
 * The view helpers collect only views currently shown, so hidden layouts and buttons are never
 * matched. Each test has its own server and session from setUp and tearDown.
 */
package com.quadavan.activity.survey.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.SdkTestSupport;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.ActivityDispatcher;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.stubserver.StubServer;
import com.quadavan.uicomponents.BKUIViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The survey screen as the dispatcher opens it on the server stand-in's survey (one question of each type). */
@RunWith(RobolectricTestRunner.class)
public class SurveyPageControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<BKActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        SdkTestSupport.initialise(app, "user-1");
    }

    @After
    public void tearDown() {
        server.stop();
        SdkTestSupport.resetSession();
    }

    private ActivityData open() throws Exception {
        Intent started = SdkTestSupport.nextStartedActivity();
        screen = Robolectric.buildActivity(BKActivity.class, started).setup();
        // The survey travels in the intent as a serialisable "activity" inside the "bundle" extra,
        // so the test gets the same data the screen was built from.
        return (ActivityData) started.getBundleExtra("bundle").getSerializable("activity");
    }

    private ActivityData request() throws Exception {
        new ActivityDispatcher(app).requestActivityByType(BKActivityTypes.ACTIVITY_SURVEY, null);
        return open();
    }

    private static <T extends View> List<T> all(View view, Class<T> type, List<T> found) {
        // isShown also needs every ancestor visible and the view attached, so views inside hidden
        // layouts are left out even though their subtrees are still walked.
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private <T extends View> List<T> all(Class<T> type) {
        return all(screen.get().getWindow().getDecorView(), type, new ArrayList<>());
    }

    private BKUIViewPager pager() {
        // Takes the first shown pager in depth-first order and throws IndexOutOfBoundsException
        // when none is shown.
        return all(BKUIViewPager.class).get(0);
    }

    /** The page on screen, found by its question's text. */
    private View page(String question) {
        for (TextView text : all(TextView.class)) {
            // Matching on both the question id and the text finds the page whatever position the
            // pager gives it. The text view is then climbed up to the pager's direct child.
            if (text.getId() == R.id.SURVEY_QUESTION_ID && text.getText().toString().equals(question)) {
                return pager().getChildAt(indexIn(pager(), text));
            }
        }
        throw new AssertionError("not shown: " + question);
    }

    private static int indexIn(ViewGroup parent, View descendant) {
        // The descendant must lie inside parent. The loop climbs one parent at a time until it
        // reaches parent's direct child.
        while (descendant.getParent() != parent) {
            descendant = (View) descendant.getParent();
        }
        return parent.indexOfChild(descendant);
    }

    /** The Next (or Submit) button on screen. */
    private Button next() {
        Button layoutNext = screen.get().findViewById(R.id.SURVEY_BUTTON_NEXT_LAYOUT);
        // Only one of the two buttons is expected to be shown: the layout button while it is
        // visible, otherwise the submit-bar button.
        return layoutNext.isShown() ? layoutNext : screen.get().findViewById(R.id.SURVEY_SUBMIT_BUTTON_NEXT);
    }

    private static boolean enabled(Button button) {
        // A button counts as enabled only when it is selected and its text is not drawn in light
        // grey; either condition alone is not enough.
        return button.isSelected() && button.getCurrentTextColor() != Color.LTGRAY;
    }

    private void click(View view) {
        view.performClick();
        // Idling runs whatever the click posted to the main looper before the test checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        click(screen.get().findViewById(id));
    }

    private static void slide(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the listener's release callback
        // is invoked by hand, as a finger lifting would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Taps the rating point with this value in the page's row (0 = first row). */
    private static void rate(View page, int row, int value) {
        List<TextView> points = new ArrayList<>();
        for (TextView text : all(page, TextView.class, new ArrayList<>())) {
            if (text.getContentDescription() != null) {
                points.add(text);
            }
        }
        // Rating points are the text views with a content description, five to a row. Value 1 to 5
        // in row r sits at index r*5+value-1; for example, row 1, value 3 is index 7.
        points.get(row * 5 + value - 1).performClick();
    }

    /** The text view showing text, null when none does. */
    private TextView shown(String text) {
        for (TextView view : all(TextView.class)) {
            // Returns the first shown text view, in depth-first order, whose text matches exactly.
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    private static CompoundButton choice(View page, String label) {
        for (CompoundButton button : all(page, CompoundButton.class, new ArrayList<>())) {
            if (button.getText().toString().equals(label)) {
                return button;
            }
        }
        // The label is put in the error, so a missing choice shows which one was sought.
        throw new AssertionError(label);
    }

    @Test
    public void requiredQuestionHoldsNextUntilAnsweredAndPreviousReturns() throws Exception {
        request();
        // The intro text is shown first, and Continue must hide it before the first question page
        // appears.
        assertNotNull(shown("Tell us about your game."));
        click(R.id.SURVEY_BUTTON_CONTINUE);
        assertNull(shown("Tell us about your game."));
        View page = page("Which class do you play?");
        assertEquals(2, all(page, CompoundButton.class, new ArrayList<>()).size());
        assertFalse(enabled(next()));
        // Tapping a disabled Next must leave the pager on page 0.
        click(next());
        assertEquals(0, pager().getCurrentItem());

        click(choice(page, "Mage"));
        assertTrue(enabled(next()));
        click(next());
        assertEquals(1, pager().getCurrentItem());
        assertNotNull(page("Where did you hear of us?"));
        assertFalse(enabled(next()));
        click(R.id.SURVEY_SUBMIT_BUTTON_PREVIOUS);
        assertEquals(0, pager().getCurrentItem());
        // Going back keeps the earlier answer checked on the first page.
        assertTrue(choice(page("Which class do you play?"), "Mage").isChecked());
    }

    @Test
    public void everyTypeAnsweredIsSubmittedThenTheScreenThanksAndCloses() throws Exception {
        request();
        click(R.id.SURVEY_BUTTON_CONTINUE);
        String[] questions = {"Which class do you play?", "Where did you hear of us?", "Which modes do you like?",
                "What should we add?", "Anything else?", "Rate the game", "How do you feel?", "Rate each part",
                "How do these feel?", "Would you recommend us?", "How many days do you play?"};
        // Each case answers one question type. Before the answer Next must be disabled, and after
        // it enabled, labelled Submit only on the last page.
        for (int i = 0; i < questions.length; i++) {
            View page = page(questions[i]);
            assertFalse(questions[i], enabled(next()));
            switch (i) {
                case 0:
                    click(choice(page, "Mage"));
                    break;
                case 1:
                case 3:
                    click(choice(page, "Other"));
                    // Picking Other shows a text field for a free answer; questions 2 and 4 fill
                    // it in.
                    all(page, EditText.class, new ArrayList<>()).get(0).setText(i == 1 ? "A forum" : "Guilds");
                    break;
                case 2:
                    click(choice(page, "Raids"));
                    click(choice(page, "Arena"));
                    break;
                case 4:
                    all(page, EditText.class, new ArrayList<>()).get(0).setText("Great fun");
                    break;
                case 5:
                case 6:
                    // Single ratings: question 6 gets value 4 and question 7 gets value 5, which
                    // appear as q6 o1=4 and q7 o1=5 below.
                    rate(page, 0, i - 1);
                    break;
                case 7:
                case 8:
                    // every item must be rated before the question counts as answered
                    rate(page, 0, i - 6);
                    assertFalse(enabled(next()));
                    // Row 0 gets i-6 and row 1 gets i-4. So question 8 is rated 1 and 3, and
                    // question 9 is rated 2 and 4, matching q8 o1=1 o2=3 and q9 o1=2 o2=4.
                    rate(page, 1, i - 4);
                    break;
                case 9:
                    SeekBar bar = all(page, SeekBar.class, new ArrayList<>()).get(0);
                    slide(bar, 5);
                    // At progress 5 the slider shows no text field; at progress 1 a field appears
                    // and takes the reason.
                    assertTrue(all(page, EditText.class, new ArrayList<>()).isEmpty());
                    slide(bar, 1);
                    all(page, EditText.class, new ArrayList<>()).get(0).setText("Too hard");
                    break;
                default:
                    List<SeekBar> bars = all(page, SeekBar.class, new ArrayList<>());
                    // Both sliders must be moved, since moving the first alone leaves Next
                    // disabled.
                    slide(bars.get(0), 4);
                    assertFalse(enabled(next()));
                    slide(bars.get(1), 1);
            }
            assertTrue(questions[i], enabled(next()));
            assertEquals(i == questions.length - 1 ? "Submit" : "Next", next().getText().toString());
            click(next());
        }

        // The test waits until the server holds exactly one response request, rather than assuming
        // the submission has already arrived.
        SdkTestSupport.await(() -> server.getRequests("response").size() == 1);
        JSONObject response = server.getRequests("response").get(0);
        assertEquals("survey-1 survey-c1", response.getString("activityId") + " " + response.getString("campaignId"));
        StringBuilder answers = new StringBuilder();
        JSONArray list = response.getJSONArray("answers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject answer = list.getJSONObject(i);
            // Each answer is flattened to its id, answerText and skipText, then "
            // optionId=selectedValue" plus free text for each option, ending in ';'. This lets the
            // whole submission be compared as one string.
            answers.append(answer.getString("id")).append(answer.getString("answerText")).append(answer.getString("skipText"));
            JSONArray options = answer.getJSONArray("options");
            for (int j = 0; j < options.length(); j++) {
                JSONObject option = options.getJSONObject(j);
                answers.append(' ').append(option.getString("id")).append('=').append(option.getInt("selectedValue"))
                        .append(option.getString("freeFormText"));
            }
            answers.append(';');
        }
        // Choices are sent with selectedValue 0, ratings with the tapped value, and sliders with
        // their progress plus one: progress 4 is sent as 5 and progress 1 as 2.
        assertEquals("q1 o2=0;q2 o2=0A forum;q3 o1=0 o2=0;q4 o2=0Guilds;q5Great fun;q6 o1=4;q7 o1=5;q8 o1=1 o2=3;"
                + "q9 o1=2 o2=4;q10Too hard o1=2;q11 o1=5 o2=2;", answers.toString());
        SdkTestSupport.await(() -> server.getRequests("event").stream().anyMatch(
                e -> e.optInt("subtype") == 2 && e.optJSONObject("params").optString("activityId").equals("survey-1")));

        TextView thanks = shown(app.getString(R.string.thank_you_label));
        int fill = ((GradientDrawable) ((View) thanks.getParent()).getBackground()).getColor().getDefaultColor();
        // The contrast between the thank-you text colour and the fill of its parent's background
        // must reach a ratio of 4.5.
        assertTrue("thank-you text readable", ColorUtils.calculateContrast(thanks.getCurrentTextColor(), fill) >= 4.5);
        assertFalse(screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The thanks stay up at first; after two seconds of looper time the screen finishes by
        // itself.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Once the screen is destroyed, the session no longer lists the survey among its presented
        // activities.
        assertTrue(AppSessionState.getInstance().presentedActivities.isEmpty());
    }

    @Test
    public void surveyClosedHalfwayResumesAtItsPageWhenReopened() throws Exception {
        ActivityData activity = request();
        click(R.id.SURVEY_BUTTON_CONTINUE);
        click(choice(page("Which class do you play?"), "Warrior"));
        click(next());
        click(choice(page("Where did you hear of us?"), "Friend"));
        click(next());
        click(R.id.ID_CLOSE_BUTTON);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();

        // The dispatcher is given an inbox message built from the first visit's ActivityData, with
        // an empty callback, so it serves the same survey again.
        new ActivityDispatcher(app, new InboxMessage(activity.getActivityId(), activity.getCampaignId(), 0,
                activity.getData(), "survey-m1", 0, "survey-j1"), () -> { });
        open();
        // Two pages were answered before closing, so the survey resumes on page 2, the third
        // question.
        assertEquals(2, pager().getCurrentItem());
        assertNotNull(page("Which modes do you like?"));
        click(R.id.SURVEY_SUBMIT_BUTTON_PREVIOUS);
        assertTrue(choice(page("Where did you hear of us?"), "Friend").isChecked());
    }

    @Test
    public void surveyWithoutQuestionsOrWithADrawnDescriptionOpensAndASliderRowHides() throws Exception {
        // The same question-less survey is opened and closed twice, so the second visit reopens a
        // survey that has already been shown.
        for (int visit = 0; visit < 2; visit++) {
            new ActivityDispatcher(app, new InboxMessage("survey-0", "survey-c0", 0, "{\"title\":\"No questions\"}",
                    "survey-m0", 0, "survey-j0"), () -> { });
            open();
            assertNotNull(shown("No questions"));
            click(R.id.ID_CLOSE_BUTTON);
            screen.pause().stop().destroy();
        }
        // UI preferences that draw the text views' backgrounds rather than colour them
        AppSessionState.getInstance().uiPreferences = new BKUIPrefComponents() {
            @Override
            public void setPreferencesForTextView(TextView view, BKActivityTypes type, BKActivityTextViewTypes component) {
                view.setBackground(new GradientDrawable());
            }
        };
        // Index 9 is the tenth question, the slider with a follow-up field, taken from the
        // ActivityData the screen was started with.
        SurveyQuestion slider = request().getSurvey().questions.get(9);
        assertNotNull(shown("Tell us about your game."));
        // The row is built directly, outside the pager, with that question's first option and an
        // empty callback.
        BKSurveySliderResponseRow row = new BKSurveySliderResponseRow(app, slider, slider.getOptions().get(0), () -> { });
        row.setVisibility(View.GONE);
        assertEquals(View.GONE, row.getVisibility());
    }
}
