/*
 * Builds the view of one tutorial page on demand. showImage adds a full-size ImageView decoded
 * from a file. showVideo adds a full-size VideoView that starts itself once prepared and forwards
 * start, completion and error to an optional TutorialVideoCallback. The display mode given at
 * construction decides whether video controls may appear. The page model is kept only as the
 * view's tag, and the video's position can be read back at any time.
 */
package com.quadavan.activity.tutorials.swipetutorials;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quadavan.R;
import com.quadavan.activity.tutorials.TutorialPage;
import com.quadavan.activity.tutorials.TutorialVideoCallback;
import com.quadavan.utils.BKUtilLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;

/** The content of one tutorial page: an image file, or a video with an optional WebVTT captions file. */
public class BKSwipeTutorialFragmentView extends FrameLayout {
    /** The tutorial's display mode; in mode 2 a tap ends the tutorial, so videos get no controls. */
    private final int mode;
    /**
     * May stay null, because every listener checks it before calling; it must be set before the
     * video is prepared for onVideoStarted to be heard.
     */
    private TutorialVideoCallback videoCallback;
    /**
     * Null until showVideo runs, which is how getVideoCurrentPosition tells an image page from a
     * video page.
     */
    private VideoView videoView;

    public BKSwipeTutorialFragmentView(Context context, int mode) {
        super(context);
        this.mode = mode;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setVideoCalback(TutorialVideoCallback callback) {
        this.videoCallback = callback;
    }

    /** @param imageOption 1 fills the page and crops, 2 stretches, others fit the whole image */
    public void showImage(String path, int imageOption, View.OnClickListener listener) {
        ImageView image = new ImageView(getContext());
        image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // For example, imageOption 1 gives CENTER_CROP, 2 gives FIT_XY, and 0 or 5 give
        // FIT_CENTER.
        image.setScaleType(imageOption == 1 ? ImageView.ScaleType.CENTER_CROP
                : imageOption == 2 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // decodeFile returns null for a missing or undecodable file. The null is still set below,
        // which leaves a blank page that still takes clicks.
        if (bitmap == null) {
            BKUtilLogger.showErrorLog("bk_test", "Tutorial image not found: " + path);
        }
        image.setImageBitmap(bitmap);
        image.setOnClickListener(listener);
        addView(image);
    }

    /**
     * @param videoOption 1 loops the video
     * @param captionsPath a WebVTT file, or "" for none
     * @param videoConfig 1 shows the playback controls (never in display mode 2)
     */
    public void showVideo(String url, final int videoOption, String captionsPath, int videoConfig) {
        videoView = new VideoView(getContext());
        videoView.setId(R.id.TUTORIAL_VIDEO_VIEW_ID);
        videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Both conditions must hold: videoConfig 1 gets controls with mode 3, but none with mode
        // 2.
        if (videoConfig == 1 && mode != 2) {
            MediaController controller = new MediaController(getContext());
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
        }
        videoView.setOnPreparedListener(player -> {
            // VideoView has no looping switch of its own, so looping is set on the prepared
            // player. Playback starts only here, after preparation.
            player.setLooping(videoOption == 1);
            videoView.start();
            if (videoCallback != null) {
                videoCallback.onVideoStarted();
            }
        });
        // A looping player does not complete, so this fires only when videoOption is not 1.
        videoView.setOnCompletionListener(player -> {
            if (videoCallback != null) {
                videoCallback.onVideoCompleted();
            }
        });
        videoView.setOnErrorListener((player, what, extra) -> {
            BKUtilLogger.showErrorLog("bk_test", "Tutorial video error " + what + " for " + url);
            if (videoCallback != null) {
                videoCallback.onVideoError(what);
            }
            // Returning true marks the error as handled, so VideoView shows no error dialog and
            // calls no completion listener.
            return true;
        });
        videoView.setVideoPath(url);
        if (!TextUtils.isEmpty(captionsPath)) {
            try {
                // The captions track is labelled with the device's current language.
                MediaFormat format = MediaFormat.createSubtitleFormat("text/vtt", Locale.getDefault().getLanguage());
                // Forced, so the captions show even when the user's caption setting is off.
                format.setInteger(MediaFormat.KEY_IS_FORCED_SUBTITLE, 1);
                videoView.addSubtitleSource(new FileInputStream(captionsPath), format);
            } catch (FileNotFoundException e) {
                BKUtilLogger.showErrorLog("bk_test", "Tutorial captions not found: " + captionsPath);
            }
        }
        addView(videoView);
    }

    /** Keeps the page this view shows as its tag. */
    public void setTutorialUnit(TutorialPage page) {
        setTag(page);
    }

    /** The playback position of the page's video in ms, 0 for an image page. */
    public int getVideoCurrentPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }
}
