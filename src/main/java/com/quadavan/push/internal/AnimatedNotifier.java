/*
 * Turns a GIF file into a run of notification posts under one id. show decodes the file once,
 * registers the instance in the static map, posts frame zero, and then lets a background thread
 * render and repost a frame at each step. The static stop finds the instance by id and sets its
 * flag under the instance's lock. post checks that flag under the same lock, which is why no frame
 * lands after stop returns. A file that is not an animation gets one still post and no thread.
 */
package com.quadavan.push.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import com.quadavan.core.log.CoreLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays a GIF in a notification: each frame is posted again under one id, on a thread of its own,
 * until stop(id) (a tap or dismiss), until the notification is gone, or for MAX_POSTS frames.
 * Subclasses give the layout and the notification around it.
 */
public abstract class AnimatedNotifier {
    /** Frame step; the system drops updates of one app coming faster than about five a second. */
    private static final int FRAME_MS = 200;
    /** At most a minute of frames. */
    private static final int MAX_POSTS = 300;
    /**
     * Animations in progress by notification id. show fills an entry before its first post, and
     * stop or the ending thread empties it, so stop on a finished or still id does nothing.
     */
    private static final Map<Integer, AnimatedNotifier> running = new ConcurrentHashMap<>();

    private final NotificationManager manager;
    /**
     * Guarded by this instance's monitor and never cleared, so once any stop reaches this instance
     * it posts nothing more for any id.
     */
    private boolean stopped;

    public AnimatedNotifier(NotificationManager manager) {
        this.manager = manager;
    }

    protected abstract RemoteViews createRemoteViews();

    protected abstract Notification buildNotification(RemoteViews remoteViews, int notifId);

    /** Stops the animation of notification notifId; no frame of it is posted after this returns. */
    public static void stop(int notifId) {
        AnimatedNotifier notifier = running.remove(notifId);
        if (notifier != null) {
            synchronized (notifier) {
                notifier.stopped = true;
            }
        }
    }

    /** Posts the GIF's first frame into imageViewId at once, then the frame of the moment every FRAME_MS. */
    public void show(String gifPath, final int imageViewId) throws FileNotFoundException {
        if (!new File(gifPath).isFile()) {
            throw new FileNotFoundException(gifPath);
        }
        final Object gif = open(gifPath);
        final int notifId = PushUtils.nextNotificationId();
        // When open finds no animation, the file is posted once as a still if BitmapFactory can
        // decode it; otherwise nothing is posted and nothing is thrown. No thread starts and the
        // id never enters running.
        if (gif == null) {
            Bitmap still = BitmapFactory.decodeFile(gifPath);
            if (still != null) {
                post(notifId, imageViewId, still);
            }
            return;
        }
        // Registered before the first post, so a tap on frame zero already finds this instance.
        running.put(notifId, this);
        post(notifId, imageViewId, frame(gif, 0));
        final long start = SystemClock.uptimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Starts at 1 because frame zero is already posted, which caps the total at
                    // MAX_POSTS: 300 × 200 ms is about a minute.
                    for (int i = 1; i < MAX_POSTS; i++) {
                        Thread.sleep(FRAME_MS);
                        // The frame is picked by time since start, not by loop count, so a late
                        // wake-up skips ahead instead of slowing the GIF. The isShowing test runs
                        // first, so no bitmap is rendered once the notification is gone.
                        if (!isShowing(notifId) || !post(notifId, imageViewId, frame(gif, SystemClock.uptimeMillis() - start))) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set; the loop still ends and the id is unregistered
                    // below.
                    Thread.currentThread().interrupt();
                }
                running.remove(notifId);
            }
        }, "BKAnimatedPush-" + notifId).start();
    }

    /** Posts one frame unless stopped; returns false when stopped. */
    private synchronized boolean post(int notifId, int imageViewId, Bitmap frame) {
        if (stopped) {
            return false;
        }
        RemoteViews views = createRemoteViews();
        views.setImageViewBitmap(imageViewId, frame);
        Notification notification = buildNotification(views, notifId);
        // Each post reuses the id and replaces the last one; this flag keeps those replacements
        // from sounding or vibrating again.
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        manager.notify(notifId, notification);
        return true;
    }

    /** False once the notification was removed without stop(), e.g. by its content tap. */
    private boolean isShowing(int notifId) {
        // getActiveNotifications needs API 23; before it, the loop ends only by stop, a refused
        // post or MAX_POSTS.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (shown.getId() == notifId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The running animation of the GIF: a started AnimatedImageDrawable from API 28, a Movie before.
     * Null when it is no animation or cannot be decoded.
     */
    @SuppressWarnings("deprecation")
    private static Object open(String gifPath) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(gifPath)));
                if (drawable instanceof AnimatedImageDrawable) {
                    // A drawable's bounds start empty and draw paints into them, so without this
                    // every frame would be blank.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ((AnimatedImageDrawable) drawable).start();
                    return drawable;
                }
            } else {
                Movie movie = Movie.decodeFile(gifPath);
                // A zero duration is refused here because frame takes the time modulo the
                // duration.
                if (movie != null && movie.width() > 0 && movie.height() > 0 && movie.duration() > 0) {
                    return movie;
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            CoreLogger.error("GIF decoding failed", e);
        }
        return null;
    }

    /** The frame shown elapsedMs after the start (the drawable keeps its own time). */
    @SuppressWarnings("deprecation")
    private static Bitmap frame(Object gif, long elapsedMs) {
        if (gif instanceof Movie) {
            Movie movie = (Movie) gif;
            Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            // Wraps time into one loop: with a 1000 ms duration, 2400 ms elapsed sets time 400.
            // The cast is safe because the remainder is below the duration.
            movie.setTime((int) (elapsedMs % movie.duration()));
            movie.draw(new Canvas(frame), 0, 0);
            return frame;
        }
        Drawable drawable = (Drawable) gif;
        Bitmap frame = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(frame));
        return frame;
    }
}
