/*
 * Builds, in onCreate, the content view for the activity model held by the base class, and
 * finishes at once when there is no model. Survey and trivia content goes through a session-wide
 * cache keyed by the activity key, so reopening continues from the kept object; a finished survey
 * is removed from that cache. Opinion polls and badges get a close button laid over them. Every
 * callback from the views (finish, close, completion, skip) ends the screen, and a skip is also
 * reported.
 */
package com.quadavan.activitymanager;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.AppSessionState;
import com.quadavan.BKBaseActivity;
import com.quadavan.R;
import com.quadavan.activity.badges.BadgeData;
import com.quadavan.activity.customactivity.CustomActivityUtils;
import com.quadavan.activity.customactivity.SkipType;
import com.quadavan.activity.inappmessage.views.InAppMessageFrame;
import com.quadavan.activity.opinionpoll.Views.BKOpinionGraphView;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.survey.SurveyCallback;
import com.quadavan.activity.survey.SurveyOrientation;
import com.quadavan.activity.survey.pojos.SurveyData;
import com.quadavan.activity.survey.views.SurveyPageController;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activity.trivia.views.TriviaActivityView;
import com.quadavan.activity.tutorials.swipetutorials.BKSwipeTutorialViewPager;
import com.quadavan.activity.tutorials.swipetutorials.TutorialPagerAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The screen of a survey, trivia, opinion poll, in-app message, tutorial or badge: it builds the
 * view of the activity it was started with and closes when the view says the activity ended.
 */
public class BKActivity extends BKBaseActivity implements SurveyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a model or a known type there is nothing to build, so the screen closes before
        // any view is made.
        if (activityModel == null || activityModel.getType() == null) {
            finish();
            return;
        }
        View view = createView();
        setContentView(view);
        // The tutorial pager gets its adapter only after it has become the content view, and the
        // adapter uses the tutorial's display mode.
        if (view instanceof BKSwipeTutorialViewPager) {
            ((BKSwipeTutorialViewPager) view).attachAdapter(new TutorialPagerAdapter(getSupportFragmentManager(),
                    activityModel.getTutorial(), activityModel.getTutorial().getDisplayMode()));
        }
    }

    private View createView() {
        switch (activityModel.getType()) {
            case ACTIVITY_SURVEY:
                // The model's survey is replaced by the cached one when there is one, so the
                // earlier answers win over the fresh copy.
                activityModel.setSurvey((SurveyData) keep(activityModel.getSurvey()));
                return new SurveyPageController(this, activityModel, SurveyOrientation.O_HORIZONTAL, this)
                        .createContentView(this);
            case ACTIVITY_TRIVIA:
                activityModel.setTrivia((TriviaQuestion) keep(activityModel.getTrivia()));
                // finish is passed in as a callback, so the view can close the screen itself.
                return new TriviaActivityView(this, activityModel, SurveyOrientation.O_HORIZONTAL, this, this::finish)
                        .buildRootLayout(this);
            case ACTIVITY_OPINION_POLL:
                OpinionPoll poll = activityModel.getOpinionPoll();
                BKOpinionGraphView graph = new BKOpinionGraphView(this, poll.getGraphType(), poll, view -> { });
                graph.animateData(-1);
                return withCloseButton(this, graph);
            case ACTIVITY_IN_APP_MESSAGE:
                return new InAppMessageFrame(this, activityModel, this);
            case ACTIVITY_TUTORIAL:
                // The pager receives the screen width in pixels.
                return new BKSwipeTutorialViewPager(this, getResources().getDisplayMetrics().widthPixels,
                        activityModel, this);
            // Any other type, badges among them, is shown as an image from the activity folder
            // with its text. A file that can't be decoded leaves the image empty.
            default:
                BadgeData badge = activityModel.getBadges();
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER);
                ImageView image = new ImageView(this);
                image.setImageBitmap(BitmapFactory.decodeFile(new File(badge.getActDirPath(), badge.getImage()).getPath()));
                layout.addView(image);
                TextView text = new TextView(this);
                text.setText(badge.getText());
                layout.addView(text);
                return withCloseButton(this, layout);
        }
    }

    /**
     * The content kept under the activity's key by an earlier visit, else content, kept now: a survey
     * left halfway keeps its answers and page until it is submitted, a trivia its answers, page and results.
     */
    private Object keep(Object content) {
        Map<String, Object> cache = AppSessionState.getInstance().cachedActivities;
        Object kept = cache.get(activityModel.getActivityKey());
        // A kept object wins even when the model brings new content. It stays until something
        // removes it, as onSurveyFinished does.
        if (kept != null) {
            return kept;
        }
        cache.put(activityModel.getActivityKey(), content);
        return content;
    }

    /** content with a close button in its top right corner that finishes the screen. */
    public static View withCloseButton(final Activity screen, View content) {
        FrameLayout frame = new FrameLayout(screen);
        frame.addView(content);
        ImageButton close = new ImageButton(screen);
        close.setImageResource(R.drawable.close_button);
        close.setOnClickListener(v -> screen.finish());
        // Added after the content, so the button is drawn above it.
        frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return frame;
    }

    @Override
    public void onSurveyFinished() {
        // Removing the cache entry makes the next opening of this survey start fresh.
        AppSessionState.getInstance().cachedActivities.remove(activityModel.getActivityKey());
        finish();
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    @Override
    public void onFinish() {
        finish();
    }

    /** The user closed the activity without acting on it: the skip is reported to the server. */
    @Override
    public void onActivitySkipped() {
        HashMap<String, Object> params = CustomActivityUtils.buildParams(activityModel);
        // The manual skip type is added to the common activity params before tracking.
        params.put("skipType", SkipType.MANUAL.getValue());
        // Tracking gets this screen as its context before the screen finishes.
        CustomActivityUtils.trackSkip(this, params);
        finish();
    }

    @Override
    public void onActivityCompleted() {
        finish();
    }
}
