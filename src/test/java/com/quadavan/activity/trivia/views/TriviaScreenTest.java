/*
 * Plays trivia that the dispatcher starts from a stub server. The tests cover answer taps and
 * their reveal colours, page moves after the reveal, and the score. They also cover the results
 * table and charts with their grades, resuming a closed trivia, and a fresh start for another
 * user. open() requests a trivia by message and keeps the started intent, so reopen() can build
 * the screen again as a return to it; close() finishes and destroys the current screen. Answers
 * are picked by row and Next is tapped, then 800 ms of looper time lets the reveal end and the
 * pager move.
 */
package com.quadavan.activity.trivia.views;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.SdkTestSupport;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollBarView;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollPieView;
import com.quadavan.activitymanager.ActivityDispatcher;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.stubserver.StubServer;
import com.quadavan.uicomponents.BKUIViewPager;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The trivia screen from the dispatcher's request, on the server stand-in's trivia_1 (table), _2 (bar), _3 (pie). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class TriviaScreenTest {
    /**
     * Fill of a picked row, and of the progress dot of a page answered wrongly.
     */
    private static final int PICKED = Color.parseColor("#E74C3C");
    /**
     * Fill that the reveal gives the right answer's row, and the progress dot of a page answered
     * rightly.
     */
    private static final int RIGHT = Color.parseColor("#2ECC71");
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Intent intent;
    private ActivityController<BKActivity> controller;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = SdkTestSupport.startServer();
        SdkTestSupport.initialise(app, "trivia-user");
    }

    @After
    public void tearDown() {
        server.stop();
        SdkTestSupport.resetSession();
    }

    private BKActivity open(String messageId) throws Exception {
        new ActivityDispatcher(app).requestActivityByType(BKActivityTypes.ACTIVITY_TRIVIA, messageId);
        intent = SdkTestSupport.nextStartedActivity();
        // The intent is kept so that reopen() can later rebuild the screen from it.
        return reopen();
    }

    /** The screen started again with the same intent. */
    private BKActivity reopen() {
        // setup() runs create, start and resume. A screen rebuilt from the same intent picks up
        // that trivia's saved progress, as the reopening test checks.
        controller = Robolectric.buildActivity(BKActivity.class, intent).setup();
        return controller.get();
    }

    private void close() {
        controller.get().finish();
        // finish() comes first so the screen ends as a closed one; then its lifecycle is run down
        // to destroy.
        controller.pause().stop().destroy();
    }

    private static void click(BKActivity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitReveal() {
        // A revealed answer stays for 800 ms before the pager moves on. The first test checks page
        // 0 right after Next, and page 1 only after this wait.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private static BKUIViewPager pager(BKActivity screen) {
        return all(screen.getWindow().getDecorView(), BKUIViewPager.class).get(0);
    }

    /** Answer row i of the page on screen. */
    private static View row(BKActivity screen, int i) {
        int page = pager(screen).getCurrentItem();
        for (BKTriviaOptionsResponseView view : all(pager(screen), BKTriviaOptionsResponseView.class)) {
            // Pages 0, 1 and 2 hold the questions starting "How", "Which" and "What". The options
            // view whose question starts with the current page's word is used; a page past 2
            // throws.
            if (view.getCurrentOption().getQuestion().startsWith(new String[]{"How", "Which", "What"}[page])) {
                // The answer rows are the children of the first child of the options view's second
                // child.
                return ((ViewGroup) ((ViewGroup) view.getChildAt(1)).getChildAt(0)).getChildAt(i);
            }
        }
        throw new AssertionError("page " + page);
    }

    private static View pick(BKActivity screen, int i) {
        View row = row(screen, i);
        ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
        return row;
    }

    /** Each page's pick and Next, tapped twice, each shown for its 800 ms: the second tap moves no further. */
    private static void answer(BKActivity screen, int... picks) {
        for (int i : picks) {
            pick(screen, i);
            // Page 0's Next is the layout button; later pages use the submit-bar button.
            int next = pager(screen).getCurrentItem() == 0 ? R.id.TRIVIA_BUTTON_NEXT_LAYOUT : R.id.TRIVIA_SUBMIT_BUTTON_NEXT;
            click(screen, next);
            click(screen, next);
            waitReveal();
        }
    }

    /** A finger's tap, which a button that is not clickable ignores. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Events are sent through dispatchTouchEvent at (1, 1), so the view's clickable state
            // decides. performClick, by contrast, calls the listener regardless.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The colour painted on the layout or its first painted inner layout, 0 when none. */
    private static int paint(View view) {
        // Only ViewGroups count, and a zero colour is passed over. The search goes on depth first
        // to the first inner layout that is painted.
        if (view instanceof ViewGroup && view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() != 0) {
            return ((ColorDrawable) view.getBackground()).getColor();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int colour = paint(((ViewGroup) view).getChildAt(i));
            if (colour != 0) {
                return colour;
            }
        }
        return 0;
    }

    /** The texts of the visible text views, in order, joined by "|". */
    private static String texts(View view) {
        // Invisible and gone views add nothing, along with their subtrees. For example, a layout
        // holding "Continue" and "Score:" yields "Continue|Score:|".
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static String shown(BKActivity screen) {
        // Running 100 ms of looper time first lets pending updates land before the text is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(screen.getWindow().getDecorView());
    }

    private static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Hidden views are included too. Results come in depth-first order, parent before
        // children.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    private static void submitResults(View results) {
        for (TextView button : all(results, android.widget.Button.class)) {
            // Every button in the results view that reads Submit is clicked.
            if ("Submit".contentEquals(button.getText())) {
                button.performClick();
            }
        }
    }

    private static String score(BKActivity screen) {
        return ((TextView) screen.findViewById(R.id.TRIVIA_SCORE_VIEW)).getText().toString();
    }

    @Test
    public void pagesRevealThePickThenMoveOnAndPreviousUndoesIt() throws Exception {
        BKActivity screen = open("trivia-m1");
        assertTrue(shown(screen).contains("Three questions about dragons.|Continue|"));
        // Before Continue, the pager's parent is gone and only the intro shows.
        assertEquals(View.GONE, ((View) pager(screen).getParent()).getVisibility());
        click(screen, R.id.TRIVIA_BUTTON_CONTINUE);
        assertFalse(shown(screen).contains("Three questions"));
        // Three questions at 10 points each make up the 30.
        assertEquals("Score:0/30", score(screen));

        assertEquals(PICKED, paint(pick(screen, 0)));
        // Before Next only the picked row is painted; row 1 has no colour yet.
        assertEquals(0, paint(row(screen, 1)));
        click(screen, R.id.TRIVIA_BUTTON_NEXT_LAYOUT);
        // Next reveals row 1 as the right answer while row 0 keeps the pick colour. The pager
        // waits out the reveal on page 0.
        assertEquals(RIGHT, paint(row(screen, 1)));
        assertEquals(PICKED, paint(row(screen, 0)));
        assertEquals(0, pager(screen).getCurrentItem());
        waitReveal();
        assertEquals(1, pager(screen).getCurrentItem());

        assertEquals(PICKED, paint(pick(screen, 0)));
        // Going back from page 1 and forward again clears that page's pick and leaves the score at
        // 0.
        click(screen, R.id.TRIVIA_SUBMIT_BUTTON_PREVIOUS);
        assertEquals(0, pager(screen).getCurrentItem());
        click(screen, R.id.TRIVIA_BUTTON_NEXT_LAYOUT);
        assertEquals(1, pager(screen).getCurrentItem());
        assertEquals(0, paint(row(screen, 0)));
        assertEquals("Score:0/30", score(screen));

        // Row 0 on page 1 is right, so the score reaches 10 and the pager moves to the last page.
        answer(screen, 0);
        assertEquals(2, pager(screen).getCurrentItem());
        assertEquals("Score:10/30", score(screen));
        ArrayList<View> dots = new ArrayList<>();
        // The progress dots are the children of the view described as "slideLayoutParent": page 0
        // was answered wrongly, page 1 rightly, and page 2 not yet.
        screen.getWindow().getDecorView().findViewsWithText(dots, "slideLayoutParent", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        int[] expected = {PICKED, RIGHT, Color.GRAY};
        for (int i = 0; i < 3; i++) {
            ImageView dot = (ImageView) ((ViewGroup) dots.get(0)).getChildAt(i);
            assertEquals(expected[i], ((GradientDrawable) dot.getDrawable()).getColor().getDefaultColor());
        }
    }

    @Test
    public void submitSendsTheScoreAndTheTableShowsTheServersGradesWithThisScore() throws Exception {
        BKActivity screen = open("trivia-m1");
        click(screen, R.id.TRIVIA_BUTTON_CONTINUE);
        // Rows 1, 0 and 0 are the right answers on the three pages, so all 30 points are scored.
        answer(screen, 1, 0, 0);
        waitReveal();
        // The wait ends only when the results are on screen and exactly one response has reached
        // the server.
        SdkTestSupport.await(() -> shown(screen).contains("RESULTS") && server.getRequests("response").size() == 1);
        JSONObject sent = server.getRequests("response").get(0);
        assertEquals("trivia-1", sent.getString("activityId"));
        assertEquals(30, sent.getInt("score"));
        // Answers are sent as option values: a text on page 0 and an image name on page 1.
        assertEquals("Three", sent.getJSONArray("answers").getJSONObject(0).getString("answer"));
        assertEquals("red.png", sent.getJSONArray("answers").getJSONObject(1).getString("answer"));
        String results = shown(screen);
        assertTrue(results, results.contains("|Score|30|Grade|MASTER|"));
        // The server's grade table counts one player, in MASTER's range of 21 to 30.
        assertTrue(results, results.contains("NOVICE - (0 - 10)|0|KNIGHT - (11 - 20)|0|MASTER - (21 - 30)|1|"));

        submitResults(all(screen.getWindow().getDecorView(), BKTriviaLeaderboardView.class).get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void barAndPieChartsShowTheGradeAndSwipeToTheGradeList() throws Exception {
        // m2 shows its results as a bar chart and m3 as a pie. In each, one pick and Submit reach
        // the results.
        for (String messageId : new String[]{"trivia-m2", "trivia-m3"}) {
            BKActivity screen = open(messageId);
            pick(screen, 0);
            tap(screen.findViewById(R.id.SURVEY_BUTTON_SUBMIT_FINAL));
            // The second tap must be ignored, and tap() leaves that decision to the button.
            tap(screen.findViewById(R.id.SURVEY_BUTTON_SUBMIT_FINAL));
            SdkTestSupport.await(() -> shown(screen).contains("RESULTS"));
            BKTriviaGraphView results = all(screen.getWindow().getDecorView(), BKTriviaGraphView.class).get(0);
            assertTrue(shown(screen).contains("|Score|5|Grade|HIGH|"));
            Class<? extends View> type = messageId.endsWith("2") ? BKOpinionPollBarView.class : BKOpinionPollPieView.class;
            View chart = all(results, type).get(0);
            View list = results.findViewById(R.id.ID_INNER_LAYOUT);
            assertEquals(View.GONE, list.getVisibility());

            long down = SystemClock.uptimeMillis();
            // An upward swipe on the chart at x 50: down at y 400, moves to 300 and 200, and up at
            // 100, with events 10 ms apart.
            float[] ys = {400, 300, 200, 100};
            for (int i = 0; i < ys.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                chart.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, 50, ys[i], 0));
            }
            assertEquals(View.VISIBLE, list.getVisibility());
            // The grade list counts this score of 5 under HIGH, whose range is 5 to 5.
            assertTrue(shown(screen).contains("LOW - (0 - 1)|0|MID - (2 - 4)|0|HIGH - (5 - 5)|1|"));
            // Clicking the top slide layout folds the grade list away again.
            results.findViewById(R.id.TRIVIA_TOP_SLIDE_GRAPH_LAYOUT).performClick();
            assertEquals(View.GONE, list.getVisibility());
            submitResults(results);
            assertTrue(screen.isFinishing());
            close();
        }
        // one response a trivia, the second tap on Submit being ignored
        assertEquals(2, server.getRequests("response").size());
    }

    @Test
    public void withTheServerDownTheResultsShowTheGradesOfTheFile() throws Exception {
        BKActivity screen = open("trivia-m1");
        // The server is stopped once the trivia is on screen, so nothing sent after this reaches
        // it.
        server.stop();
        click(screen, R.id.TRIVIA_BUTTON_CONTINUE);
        // Rows 0, 1 and 0 are wrong, wrong and right, which scores 10.
        answer(screen, 0, 1, 0);
        waitReveal();
        SdkTestSupport.await(() -> shown(screen).contains("RESULTS"));
        assertTrue(shown(screen).contains("|10|Grade|NOVICE|"));
        // With no server, the grade counts 5, 2 and 1 come from the trivia's own data.
        assertTrue(shown(screen).contains("NOVICE - (0 - 10)|5|KNIGHT - (11 - 20)|2|MASTER - (21 - 30)|1|"));
    }

    @Test
    public void reopeningResumesAtItsPageAFinishedOneShowsItsResultsAnotherUserStartsAfresh() throws Exception {
        BKActivity screen = open("trivia-m1");
        click(screen, R.id.TRIVIA_BUTTON_CONTINUE);
        // Row 1 is right on page 0, so 10 points are kept when the screen closes on page 1.
        answer(screen, 1);
        close();

        screen = reopen();
        // The rebuilt screen resumes on page 1 with the score kept and no intro.
        assertEquals(1, pager(screen).getCurrentItem());
        assertEquals("Score:10/30", score(screen));
        assertFalse(shown(screen).contains("Three questions"));
        // Page 1 row 0 is right and page 2 row 1 is wrong, so the trivia ends at 20, which is
        // KNIGHT.
        answer(screen, 0, 1);
        waitReveal();
        BKActivity finished = screen;
        SdkTestSupport.await(() -> shown(finished).contains("RESULTS"));
        close();

        screen = reopen();
        // A finished trivia reopens on its results, counting this score under KNIGHT.
        assertTrue(shown(screen).contains("|20|Grade|KNIGHT|"));
        assertTrue(shown(screen).contains("NOVICE - (0 - 10)|0|KNIGHT - (11 - 20)|1|MASTER - (21 - 30)|0|"));
        // Only one grades request reached the server across both showings of the results.
        assertEquals(1, server.getRequests("grades").size());
        close();

        // another user served the same trivia starts it afresh
        Bundle user = new Bundle();
        user.putString("appuid", "trivia-user-2");
        AtomicReference<Boolean> heard = new AtomicReference<>();
        // Switching user reports back through the callback, which is awaited before the same
        // message is opened again.
        QuadaVan.getBKInstance().setUserInfo(app, user, heard::set);
        SdkTestSupport.await(() -> heard.get() != null);
        // The new user sees the intro again rather than the first user's results.
        assertTrue(shown(open("trivia-m1")).contains("Three questions about dragons.|Continue|"));
    }
}
