/*
 * Checks how ActivityDispatcher routes requests. Each activity type must start its own screen
 * class with the matching ActivityData part filled. Message ids and inbox messages must open their
 * activity. Failures must reach the callback as negative error codes. setUp registers Picasso's
 * provider, starts a stub server and session, and installs a callback that records error codes.
 * tearDown stops and resets both, so each test starts clean. Requests finish asynchronously, so
 * tests poll errors, logs, preferences or server events. Further tests cover badges queued while a
 * screen is up, ads refused meanwhile, and waiting on locked content.
 */
package com.quadavan.activitymanager;

import static com.quadavan.activitymanager.BKActivityTypes.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.quadavan.AppSessionState;
import com.quadavan.SdkTestSupport;
import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.ads.BKInterstitialAdActivity;
import com.quadavan.activity.customactivity.BKCustomWebActivity;
import com.quadavan.activity.minigames.BKMiniGamesWebActivity;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.inbox.InboxFileUtils;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.stubserver.StubServer;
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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class ActivityDispatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Error codes in the order they arrive; tests compare its toString, such as "[-2, -1]".
     */
    private final List<Integer> errors = new ArrayList<>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Registers Picasso's content provider so screens that load images through Picasso can get
        // its instance.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = SdkTestSupport.startServer();
        SdkTestSupport.initialise(app, "user-1");
        // Only errors are recorded; the action callback below is left empty because these tests do
        // not check actions.
        AppSessionState.getInstance().activityCallback = new BKActivityCallback() {
            @Override
            public void onActivityError(int code) {
                errors.add(code);
            }

            @Override
            public void quadaVanActivityPerformedActionWithParams(BKActivityTypes type, HashMap<String, Object> params) {
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
        SdkTestSupport.resetSession();
    }

    private Intent request(BKActivityTypes type) throws Exception {
        // A null message id lets the dispatcher choose any activity of the type.
        new ActivityDispatcher(app).requestActivityByType(type, null);
        return SdkTestSupport.nextStartedActivity();
    }

    private static ActivityData activity(Intent intent) {
        // The ActivityData travels serialised under "activity" inside the "bundle" extra.
        return (ActivityData) intent.getBundleExtra("bundle").getSerializable("activity");
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> open(Intent intent) throws Exception {
        // The screen class is taken from the intent's component, so one helper opens whichever
        // screen the dispatcher chose.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup();
    }

    private static void close(ActivityController<Activity> screen) {
        // finish comes before the lifecycle teardown so the screen ends as a finishing screen
        // does. Later requests rely on that to be accepted.
        screen.get().finish();
        screen.pause().stop().destroy();
    }

    @Test
    public void eachTypeOpensItsScreenAndBannerFillsContainer() throws Exception {
        // Each row holds the type, the screen class it must start, and the ActivityData getter
        // whose part must not be null.
        Object[][] cases = {
                {ACTIVITY_SURVEY, BKActivity.class, (Function<ActivityData, Object>) ActivityData::getSurvey},
                {ACTIVITY_TRIVIA, BKActivity.class, (Function<ActivityData, Object>) ActivityData::getTrivia},
                {ACTIVITY_OPINION_POLL, BKActivity.class, (Function<ActivityData, Object>) ActivityData::getOpinionPoll},
                {ACTIVITY_IN_APP_MESSAGE, BKActivity.class, (Function<ActivityData, Object>) ActivityData::getInAppMessage},
                {ACTIVITY_TUTORIAL, BKActivity.class, (Function<ActivityData, Object>) ActivityData::getTutorial},
                {ACTIVITY_BADGES, BKActivity.class, (Function<ActivityData, Object>) ActivityData::getBadges},
                {ACTIVITY_SCREEN_TIPS, BkScreenTipActivity.class, (Function<ActivityData, Object>) ActivityData::getScreenTip},
                {ACTIVITY_FULLSCREEN_AD, BKInterstitialAdActivity.class, (Function<ActivityData, Object>) ActivityData::getAds},
                {ACTIVITY_WEB_COMPONENT, BKCustomWebActivity.class, (Function<ActivityData, Object>) ActivityData::getCustomActivity},
                {ACTIVITY_MINI_GAMES, BKMiniGamesWebActivity.class, (Function<ActivityData, Object>) ActivityData::getMiniGame},
        };
        for (Object[] c : cases) {
            Intent intent = request((BKActivityTypes) c[0]);
            assertEquals(c[0].toString(), ((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
            Bundle bundle = intent.getBundleExtra("bundle");
            // The bundle's "ActivityType" int must equal the enum's value.
            assertEquals(((BKActivityTypes) c[0]).getValue(), bundle.getInt("ActivityType"));
            assertNotNull(c[0].toString(), ((Function<ActivityData, Object>) c[2]).apply(activity(intent)));
            ActivityController<Activity> screen = open(intent);
            // A screen that finishes itself during setup counts as a failure.
            assertFalse(c[0] + " closed itself", screen.get().isFinishing());
            // Each screen is closed before the next request, since requests other than badges are
            // refused while a screen is up.
            close(screen);
        }
        // Banners start no screen; the dispatcher places a BKBannerPagerView in the session's
        // bannerContainer instead.
        FrameLayout container = new FrameLayout(app);
        AppSessionState.getInstance().bannerContainer = container;
        new ActivityDispatcher(app).requestActivityByType(ACTIVITY_BANNER_AD, null);
        SdkTestSupport.await(() -> container.getChildCount() == 1);
        assertTrue(container.getChildAt(0) instanceof BKBannerPagerView);
        // None of the eleven requests raised an error.
        assertTrue(errors.isEmpty());
    }

    @Test
    public void messageIdOpensThatActivity() throws Exception {
        // Looks the activity up by message id: tip-msg-1 resolves to activity tip-1, tagged "tip".
        new ActivityDispatcher(app).requestActivity("tip-msg-1");
        Intent intent = SdkTestSupport.nextStartedActivity();
        assertEquals(BkScreenTipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tip-1", activity(intent).getActivityId());
        assertEquals("tip", intent.getStringExtra("actTag"));
    }

    @Test
    public void takenActivityAndMissingTypeAreErrors() throws Exception {
        // Opening and closing the only tip takes it, so asking again yields -2. There is no
        // ratings activity, which yields -1.
        close(open(request(ACTIVITY_SCREEN_TIPS)));
        new ActivityDispatcher(app).requestActivityByType(ACTIVITY_SCREEN_TIPS, null);
        SdkTestSupport.await(() -> errors.size() == 1);
        new ActivityDispatcher(app).requestActivityByType(ACTIVITY_RATINGS, null);
        SdkTestSupport.await(() -> errors.size() == 2);
        assertEquals("[-2, -1]", errors.toString());
    }

    @Test
    public void unreadableContentIsAnErrorAndFreesTheSession() throws Exception {
        // The tip's data field is plain text, not JSON, so its content cannot be parsed.
        File data = Files.createTempDirectory("bad-tip").toFile();
        new File(data, "activities").mkdir();
        Files.write(new File(data, "activities/tip.json").toPath(),
                "[{\"ActID\": \"tip-bad\", \"CampaignID\": \"c\", \"ActType\": 6, \"data\": \"not json\"}]".getBytes());
        // A second stub server serves only this broken tip; the session URL is pointed at it.
        StubServer bad = StubServer.start(SdkTestSupport.APP_ID, SdkTestSupport.OWNER_ID, data);
        AppSessionState.getInstance().serverUrl = bad.getBaseUrl();
        new ActivityDispatcher(app).requestActivityByType(ACTIVITY_SCREEN_TIPS, null);
        SdkTestSupport.await(() -> errors.size() == 1);
        bad.stop();
        // Parsing fails with -4 and no screen is started.
        assertEquals("[-4]", errors.toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Switching back, a survey still opens, showing the failure did not leave the session
        // busy.
        AppSessionState.getInstance().serverUrl = server.getBaseUrl();
        assertEquals(BKActivity.class.getName(), request(ACTIVITY_SURVEY).getComponent().getClassName());
    }

    @Test
    public void contentStillUnpackingIsAwaitedOffTheMainThread() throws Exception {
        // Each trivia folder gets a sibling lock file named folder + ".zip.lock", marking its
        // content as still unpacking.
        List<File> locks = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File dir = new File(InboxFileUtils.getActivityDirPath(app, "trivia_" + i));
            dir.mkdirs();
            locks.add(new File(dir + ".zip.lock"));
            locks.get(i - 1).createNewFile();
        }
        new ActivityDispatcher(app).requestActivityByType(ACTIVITY_TRIVIA, null);
        // Waiting for the "is downloading" log shows the dispatcher is waiting on the locks
        // instead of failing at once. Meanwhile this thread is free to delete them.
        SdkTestSupport.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("is downloading")));
        locks.forEach(File::delete);
        // After the locks go, the request ends in exactly one error. It never logs "not extracted
        // yet", so the locked folders were not read early.
        SdkTestSupport.await(() -> errors.size() == 1);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("not extracted yet")));
    }

    @Test
    public void badgeWaitsWhileScreenIsUpOthersAreRefused() throws Exception {
        // The tip screen stays open for the rest of the test.
        ActivityController<Activity> tip = open(request(ACTIVITY_SCREEN_TIPS));
        new ActivityDispatcher(app).requestActivityByType(ACTIVITY_BADGES, null);
        // The badge is not shown but queued, stored under "badge-1_badge-camp" both in the
        // "PendingBadges" preference and in the session.
        SdkTestSupport.await(() -> app.getSharedPreferences("bk_preferences", Context.MODE_PRIVATE)
                .getStringSet("PendingBadges", Set.of()).contains("badge-1_badge-camp"));
        assertTrue(AppSessionState.getInstance().pendingBadges.contains("badge-1_badge-camp"));
        // A fullscreen ad is refused while a screen is in presentation mode, and nothing starts.
        new ActivityDispatcher(app).requestActivityByType(ACTIVITY_FULLSCREEN_AD, null);
        SdkTestSupport.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("presentation mode")));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Closing the tip releases the queued badge, which opens next.
        close(tip);
        assertEquals("badge-1", activity(SdkTestSupport.nextStartedActivity()).getActivityId());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void badgeLogsRequestedAndTaken() throws Exception {
        request(ACTIVITY_BADGES);
        // Expects one event of subtype 1 and one of subtype 2, each for badge-1.
        SdkTestSupport.await(() -> logged().containsAll(List.of("1 badge-1", "2 badge-1")));
    }

    private List<String> logged() throws Exception {
        List<String> logged = new ArrayList<>();
        for (JSONObject event : server.getRequests("event")) {
            // optString gives "" when an event has no activityId, so such events still list
            // without throwing.
            logged.add(event.getInt("subtype") + " " + event.getJSONObject("params").optString("activityId"));
        }
        return logged;
    }

    @Test
    public void inboxMessageOpensItsActivity() throws Exception {
        boolean[] launched = new boolean[1];
        // The constructor dispatches at once. The intent and the launch flag are checked right
        // after, without waiting.
        new ActivityDispatcher(app, new InboxMessage("tip-1", "tip-camp", ACTIVITY_SCREEN_TIPS.getValue(),
                "{\"text\":\"Read me\"}", "tip-msg-1", 0, "tip-jid"), () -> launched[0] = true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(launched[0]);
        assertEquals(BkScreenTipActivity.class.getName(), intent.getComponent().getClassName());
        // The text comes from the message's own JSON content.
        assertEquals("Read me", activity(intent).getScreenTip().getText());
    }
}
