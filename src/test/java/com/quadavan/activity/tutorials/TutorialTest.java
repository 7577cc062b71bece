/*
 * Drives the tutorial screen under Robolectric: each test asks ActivityDispatcher for a tutorial
 * by message id, builds BKActivity from the intent it started, then inspects the pager pages,
 * indicator dots, bottom button bar and the requests the stub server recorded. setUp gives every
 * test a fresh stub server and session, and tearDown stops and resets both, so tests share only
 * the application. The helpers show, pageView and bottomBar reach into the view tree. await and
 * awaitReported poll the server's request log, because responses and events arrive asynchronously
 * rather than by the time a click returns.
 */
package com.quadavan.activity.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.BKProperties;
import com.quadavan.R;
import com.quadavan.SdkTestSupport;
import com.quadavan.activitymanager.ActivityDispatcher;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activity.tutorials.swipetutorials.BKSwipeTutorialViewPager;
import com.quadavan.activity.tutorials.swipetutorials.TutorialPagerAdapter;
import com.quadavan.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before initialise, and every test here runs as the same user id.
        server = SdkTestSupport.startServer();
        SdkTestSupport.initialise(app, "tutorial-user");
    }

    @After
    public void tearDown() {
        // Stopping the server and resetting the session here lets the next test start both afresh.
        server.stop();
        SdkTestSupport.resetSession();
    }

    /** Requests the tutorial of this message as the app would, and the screen the dispatcher starts. */
    private Intent request(String messageId) throws Exception {
        // Tutorials are requested by message id, so the dispatcher picks that message's activity
        // rather than any tutorial; the assertion below checks it opens in the generic BKActivity.
        new ActivityDispatcher(app).requestActivityByType(BKActivityTypes.ACTIVITY_TUTORIAL, messageId);
        Intent intent = SdkTestSupport.nextStartedActivity();
        assertEquals(BKActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Passing false jumps straight to the page. Idling the main looper then runs the queued
     * page-change work (dots, bar visibility, video position) before the caller asserts. The pager
     * is returned so callers can reach its adapter.
     */
    private static ViewPager show(BKActivity screen, int page) {
        ViewPager pager = screen.findViewById(R.id.TUTORIAL_PAGER_LAYOUT_ID);
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    /**
     * Reads the view of the adapter's item for that page. The cast holds because the tutorial
     * pager uses TutorialPagerAdapter. Pages are shown with show first so their views exist.
     */
    private static View pageView(ViewPager pager, int page) {
        return ((TutorialPagerAdapter) pager.getAdapter()).getItem(page).getView();
    }

    /**
     * Visibility is switched on the parent of the button layout, not on the layout itself, so
     * tests read the parent.
     */
    private static View bottomBar(BKActivity screen) {
        return (View) screen.findViewById(R.id.TUTORIAL_BOTTOM_BUTTON_LAYOUT_ID).getParent();
    }

    /**
     * Waits until at least count requests reached the endpoint, then returns all of them in
     * arrival order, so callers can index by position.
     */
    private List<JSONObject> await(String endpoint, int count) throws Exception {
        SdkTestSupport.await(() -> server.getRequests(endpoint).size() >= count);
        return server.getRequests(endpoint);
    }

    /** Waits for the "taken" event that reports the activity. */
    private void awaitReported(String activityId) throws Exception {
        // Both the subtype and the activity id must match, so an event of another subtype or for
        // another activity does not end the wait.
        SdkTestSupport.await(() -> {
            for (JSONObject event : server.getRequests("event")) {
                if (event.getInt("subtype") == BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue()
                        && activityId.equals(event.getJSONObject("params").getString("activityId"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void pagesShowTheirMediaAndSwipingMovesTheDotsAndBar() throws Exception {
        // tutorial-msg-1 has four pages: three images (0 to 2) and a video (3).
        BKActivity screen = Robolectric.buildActivity(BKActivity.class, request("tutorial-msg-1")).setup().get();
        ViewGroup dots = screen.findViewById(R.id.TUTORIAL_BOTTOM_SLIDE_LAYOUT_ID);
        // One dot per page.
        assertEquals(4, dots.getChildCount());
        for (int page = 0; page < 4; page++) {
            ViewPager pager = show(screen, page);
            for (int i = 0; i < 4; i++) {
                // Only the current page's dot uses dot_selected; for page 2, dots 0, 1 and 3 stay
                // unselected.
                assertEquals(i == page ? R.drawable.dot_selected : R.drawable.dot_unselected,
                        shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
            }
            // The bar shows only on the last page, index 3.
            assertEquals(page == 3 ? View.VISIBLE : View.GONE, bottomBar(screen).getVisibility());
            ViewGroup view = (ViewGroup) pageView(pager, page);
            if (page < 3) {
                // the page's 8x8 PNG, decoded from the downloaded activity folder
                assertEquals(8, ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap().getWidth());
            } else {
                // The last page holds the video instead of an image.
                VideoView video = view.findViewById(R.id.TUTORIAL_VIDEO_VIEW_ID);
                assertEquals("https://example.com/tutorial/intro.mp4", shadowOf(video).getVideoPath());
            }
        }
        // the video position is the page's on screen, not its preloaded neighbour's
        ViewPager pager = show(screen, 2);
        ((VideoView) pageView(pager, 3).findViewById(R.id.TUTORIAL_VIDEO_VIEW_ID)).seekTo(1500);
        // With page 2 on screen, the 1500 ms seek on the preloaded page 3 is not reported (0).
        // Once page 3 is shown, the adapter reports 1500.
        TutorialPagerAdapter adapter = (TutorialPagerAdapter) pager.getAdapter();
        assertEquals(0, adapter.getVideoPosition());
        show(screen, 3);
        assertEquals(1500, adapter.getVideoPosition());
        // with no controller or slide layout set, the slide hint's tap and steps do nothing
        BKSwipeTutorialViewPager view = (BKSwipeTutorialViewPager) pager.getParent();
        view.getShaderView().performClick();
        for (int step = 0; step < 5; step++) {
            view.advanceSlide();
        }
    }

    @Test
    public void unitButtonsRecordReportAndCloseAndADeeplinkUnitReachesTheApp() throws Exception {
        // Collects the params of actions reported for the tutorial type; it stays empty unless an
        // action passes something to the app.
        HashMap<String, Object> received = new HashMap<>();
        SdkTestSupport.recordActions(BKActivityTypes.ACTIVITY_TUTORIAL, received);
        // One intent serves both runs, so each screen is built from the same tutorial data.
        Intent intent = request("tutorial-msg-1");
        String[] actions = {"unit-done", "unit-shop"};
        for (int unit = 0; unit < 2; unit++) {
            // Each click finishes its screen, so every unit gets a new screen.
            BKActivity screen = Robolectric.buildActivity(BKActivity.class, intent).setup().get();
            show(screen, 3);
            ((ViewGroup) screen.findViewById(R.id.TUTORIAL_BOTTOM_BUTTON_LAYOUT_ID)).getChildAt(unit).performClick();
            assertTrue(screen.isFinishing());
            // Responses pile up across iterations, so the unit-th one belongs to this click.
            JSONObject response = await("response", unit + 1).get(unit);
            assertEquals(actions[unit], response.getString("actionId"));
            assertEquals("tutorial-1", response.getString("activityId"));
            // 3 matches the last page index, shown before the click.
            assertEquals(3, response.getInt("maxPosition"));
            // unit-done passes nothing to the app; unit-shop's deep link adds one entry.
            assertEquals(unit == 0 ? 0 : 1, received.size());
        }
        assertEquals("game://shop", received.get("deepLink"));
        // Both button taps end with the activity reported as taken.
        awaitReported("tutorial-1");
    }

    @Test
    public void inDisplayMode2ATapOnAPageRecordsAnEmptyActionAndCloses() throws Exception {
        // tutorial-msg-2 is the display-mode-2 tutorial named in the test.
        BKActivity screen = Robolectric.buildActivity(BKActivity.class, request("tutorial-msg-2")).setup().get();
        ViewPager pager = show(screen, 1);
        // lastPageButtonMode 1 with showButtons 0: no buttons even on the last page
        assertEquals(View.GONE, bottomBar(screen).getVisibility());
        // its unit's empty text colour leaves the button's own
        Button later = (Button) ((ViewGroup) screen.findViewById(R.id.TUTORIAL_BOTTOM_BUTTON_LAYOUT_ID)).getChildAt(0);
        // A fresh Button gives the default text colour to compare with.
        assertEquals(new Button(screen).getCurrentTextColor(), later.getCurrentTextColor());
        ((ViewGroup) pageView(pager, 1)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        JSONObject response = await("response", 1).get(0);
        // No button was used, so the recorded action id is empty.
        assertEquals("", response.getString("actionId"));
        assertEquals("tutorial-2", response.getString("activityId"));
        awaitReported("tutorial-2");
    }
}
