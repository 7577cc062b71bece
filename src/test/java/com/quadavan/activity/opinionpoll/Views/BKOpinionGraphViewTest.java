/*
 * Opens opinion polls through the dispatcher on a stub server, as a user would, then checks the
 * drawn charts pixel by pixel along with their labels, legend, colours and sizes. open() requests
 * a poll, builds the started BKActivity, runs the main looper for two seconds and returns the
 * graph view. find, draw, count and top then read the view tree and the rendered bitmap. Each test
 * gets a fresh server and session from setUp and tearDown. open() keeps the latest screen in a
 * field, so a test can close one screen before opening another.
 */
package com.quadavan.activity.opinionpoll.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.quadavan.AppSessionState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.SdkTestSupport;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.opinionpoll.pojos.PollGraphColors;
import com.quadavan.activitymanager.ActivityParser;
import com.quadavan.activitymanager.ActivityDispatcher;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

/** Opinion polls from the server stand-in (activities/opinion_poll.json), shown as the dispatcher starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BKOpinionGraphViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by every open() call and replaced by the next one, so a test that opens two polls must
     * finish and destroy the first screen itself.
     */
    private ActivityController<BKActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        SdkTestSupport.initialise(app, "poll-user");
    }

    @After
    public void tearDown() {
        // Stopping the server and resetting the session after each test keeps one test's session
        // and recorded requests away from the next.
        server.stop();
        SdkTestSupport.resetSession();
    }

    @Test
    public void barPollShowsBarsByVotesLabelledAToDWithLegend() throws Exception {
        BKOpinionGraphView graph = open("poll-bar");
        BKOpinionPollBarView bar = find(graph, BKOpinionPollBarView.class);
        assertArrayEquals(new String[]{"A", "B", "C", "D"}, bar.labels);
        Bitmap drawn = draw(bar);
        // Each bar is sampled in the pixel column at the middle of its quarter of the width. At
        // 400 px wide those columns are 50, 150, 250 and 350.
        float slot = bar.getWidth() / 4f;
        int[] heights = new int[4];
        for (int i = 0; i < 4; i++) {
            heights[i] = count(drawn, (int) (slot * i + slot / 2), bar.colors[i]);
        }
        // A first bar over 40 px tall shows that the chart has grown in, so the ratios below
        // compare real heights rather than near-zero ones.
        assertTrue(heights[0] > 40);
        int[] votes = {40, 20, 10, 30};
        for (int i = 1; i < 4; i++) {
            // Heights must follow the votes relative to A's 40. If A is 120 px tall, B (20) must
            // be 60, C (10) 30 and D (30) 90. The 1.5 px tolerance is needed because only pixels
            // of the exact colour are counted.
            assertEquals(heights[0] * votes[i] / 40f, heights[i], 1.5);
        }
        // The legend adapter yields the option colour names in option order, and all four legend
        // rows must be laid out as children.
        ListAdapter legend = graph.legendGrid.getAdapter();
        assertEquals(4, graph.legendGrid.getChildCount());
        assertEquals("Red Blue Green Gold", legend.getItem(0) + " " + legend.getItem(1) + " " + legend.getItem(2)
                + " " + legend.getItem(3));
        // Without percentage mode the chart takes the shorter size and the graph the full width.
        assertEquals(BKActivityLayout.getBodyHeight(false, app), graph.getChildAt(0).getHeight());
        assertEquals(graph.getWidth(), bar.getWidth());
    }

    @Test
    public void piePollShowsSlicesInProportionWithPercentagesAndHighlight() throws Exception {
        BKOpinionGraphView graph = open("poll-pie");
        BKOpinionPollPieView pie = find(graph, BKOpinionPollPieView.class);
        assertArrayEquals(new String[]{"75%", "25%"}, pie.labels);
        Bitmap drawn = draw(pie);
        int yes = 0;
        int no = 0;
        // Every column is scanned, so yes and no become the slices' pixel areas. 75% against 25%
        // gives a ratio of 3, allowed to drift by 0.3.
        for (int x = 0; x < drawn.getWidth(); x++) {
            yes += count(drawn, x, pie.colors[0]);
            no += count(drawn, x, pie.colors[1]);
        }
        assertEquals(3, yes / (float) no, 0.3);
        // The highlighted slice (Yes, from the top clockwise) is pulled out down and right, so
        // its top lies below that of No, which ends at the top.
        assertTrue(top(drawn, pie.colors[0]) - top(drawn, pie.colors[1]) >= 3);
        // Percentage mode: the chart takes the popup height and the pie a third of it.
        int size = BKActivityLayout.getPopupDimension(false, app);
        assertEquals(size, graph.getChildAt(0).getHeight());
        // The pie width uses integer division: a popup size of 600 px gives a 200 px pie.
        assertEquals(size / 3, pie.getWidth());
    }

    @Test
    public void coloursComeFromUiPreferencesOnlyWhenFourAreGiven() throws Exception {
        // These are fully opaque colours whose low 24 bits are 1 to 4, so the check below can mask
        // off the alpha byte and compare small numbers.
        Integer[] four = {0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004};
        BKUIPrefComponents prefs = new BKUIPrefComponents();
        prefs.setStyle(BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKGraphType.BKACTIVITY_BAR_GRAPH,
                style(four));
        // The pie style gets only the first three colours, so the pie opened later must fall back
        // to PollGraphColors.DEFAULT_COLORS.
        prefs.setStyle(BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKGraphType.BKACTIVITY_PIE_GRAPH,
                style(Arrays.copyOf(four, 3)));
        AppSessionState.getInstance().uiPreferences = prefs;

        BKOpinionGraphView graph = open("poll-bar");
        assertArrayEquals(new int[]{1, 2, 3, 4}, Arrays.stream(find(graph, BKOpinionPollBarView.class).colors)
                .map(c -> c & 0xFFFFFF).toArray());
        // Row 3 of the legend is built straight from the adapter. Its first child's background
        // must carry the fourth colour with its alpha intact.
        View row = graph.legendGrid.getAdapter().getView(3, null, graph.legendGrid);
        assertEquals(0xFF000004, ((ColorDrawable) ((ViewGroup) row).getChildAt(0).getBackground()).getColor());
        // The bar screen is finished and torn down before the pie is opened, because open()
        // replaces the screen field.
        screen.get().finish();
        screen.pause().stop().destroy();

        assertArrayEquals(PollGraphColors.DEFAULT_COLORS, find(open("poll-pie"), BKOpinionPollPieView.class).colors);
    }

    @Test
    public void pieLabelsRoundToTenthsAndLeaveNoVotesBlankAndBarsPastTheFourthGoUnlettered() throws Exception {
        // Three options worth 1, 2 and 0 votes. The closing bracket is added later so that the bar
        // case can append two more options first.
        String options = "[{\"value\":1},{\"value\":2},{\"value\":0}";
        OpinionPoll poll = ActivityParser.parse("{\"activityType\":2,\"data\":{\"graphType\":2,\"options\":"
                + options + "]}}").getOpinionPoll();
        // The graph is built directly, outside any screen, with a type argument matching graphType
        // in the JSON and a null last argument. animateData(-1) runs before the labels are read.
        BKOpinionGraphView graph = new BKOpinionGraphView(app, 2, poll, null);
        graph.animateData(-1);
        // 1 of 3 votes is 33.33…%, shown as 33.3%; 2 of 3 is shown as 66.7%. The zero-vote option
        // gets an empty label.
        assertArrayEquals(new String[]{"33.3%", "66.7%", ""}, find(graph, BKOpinionPollPieView.class).labels);

        poll = ActivityParser.parse("{\"activityType\":2,\"data\":{\"graphType\":1,\"options\":"
                + options + ",{\"value\":3},{\"value\":4}]}}").getOpinionPoll();
        graph = new BKOpinionGraphView(app, 1, poll, null);
        graph.animateData(-1);
        // With five bars only the first four get a letter; the fifth bar's label stays null.
        assertArrayEquals(new String[]{"A", "B", "C", "D", null}, find(graph, BKOpinionPollBarView.class).labels);
    }

    private static BKUIPrefComponents.BKStyle style(Integer... colors) {
        BKUIPrefComponents.BKStyle style = new BKUIPrefComponents.BKStyle();
        style.colors = Arrays.asList(colors);
        return style;
    }

    /** Requests the poll of this message as the app does, builds the screen started and lets the chart grow in. */
    private BKOpinionGraphView open(String messageId) throws Exception {
        // The dispatcher starts BKActivity with an intent that SdkTestSupport captures. setup()
        // then runs the screen through create, start and resume with that intent.
        new ActivityDispatcher(app).requestActivity(messageId);
        screen = Robolectric.buildActivity(BKActivity.class, SdkTestSupport.nextStartedActivity()).setup();
        // Two seconds of main-looper time run the chart's posted and delayed work before anything
        // is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return find(screen.get().getWindow().getDecorView(), BKOpinionGraphView.class);
    }

    /**
     * Searches depth first, parent before children, and returns the first view of the type, or
     * null when the subtree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of this colour in column x. */
    private static int count(Bitmap bitmap, int x, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Only exact ARGB matches are counted, so blended edge pixels are left out.
            count += bitmap.getPixel(x, y) == color ? 1 : 0;
        }
        return count;
    }

    /** The first row holding this colour. */
    private static int top(Bitmap bitmap, int color) {
        // Scans rows from the top, each row left to right, and returns -1 when the colour is drawn
        // nowhere.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return y;
                }
            }
        }
        return -1;
    }
}
