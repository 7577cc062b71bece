package com.quadavan.push.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import com.quadavan.core.log.CoreLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays a GIF in a notification: each frame is posted again under one id, on a thread of its own,
 * until stop(id) (a tap or dismiss), until the notification is gone, or for MAX_LOOPS rounds.
 * Subclasses give the layout and the notification around it.
 */
public abstract class AnimatedNotifier {
    /** Frame step; the system drops updates of one app coming faster than about five a second. */
    private static final int FRAME_MS = 200;
    private static final int MAX_FRAMES = 50;
    private static final int MAX_LOOPS = 30;
    private static final Map<Integer, AnimatedNotifier> running = new ConcurrentHashMap<>();

    private final NotificationManager manager;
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

    /** Posts the first frame of gifPath into imageViewId at once, then animates the rest. */
    public void show(String gifPath, final int imageViewId) throws FileNotFoundException {
        if (!new File(gifPath).isFile()) {
            throw new FileNotFoundException(gifPath);
        }
        final List<Bitmap> frames = decodeFrames(gifPath);
        if (frames.isEmpty()) {
            CoreLogger.debug("no GIF frame in " + gifPath);
            return;
        }
        final int notifId = PushUtils.nextNotificationId();
        running.put(notifId, this);
        post(notifId, imageViewId, frames.get(0));
        if (frames.size() == 1) {
            running.remove(notifId);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 1; i < frames.size() * MAX_LOOPS; i++) {
                        Thread.sleep(FRAME_MS);
                        if (!isShowing(notifId) || !post(notifId, imageViewId, frames.get(i % frames.size()))) {
                            break;
                        }
                    }
                } catch (InterruptedException e) {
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
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        manager.notify(notifId, notification);
        return true;
    }

    /** False once the notification was removed without stop(), e.g. by its content tap. */
    private boolean isShowing(int notifId) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (shown.getId() == notifId) {
                return true;
            }
        }
        return false;
    }

    /** Frames FRAME_MS apart; where the platform cannot decode the GIF, its first frame alone. */
    @SuppressWarnings("deprecation")
    private static List<Bitmap> decodeFrames(String gifPath) {
        List<Bitmap> frames = new ArrayList<>();
        try {
            Movie movie = Movie.decodeFile(gifPath);
            if (movie != null && movie.width() > 0 && movie.height() > 0) {
                int duration = Math.max(movie.duration(), 1);
                for (int t = 0; t < duration && frames.size() < MAX_FRAMES; t += FRAME_MS) {
                    Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                    movie.setTime(t);
                    movie.draw(new Canvas(frame), 0, 0);
                    frames.add(frame);
                }
            }
        } catch (RuntimeException | LinkageError e) {
            CoreLogger.error("GIF decoding failed", e);
        }
        if (frames.isEmpty()) {
            Bitmap first = BitmapFactory.decodeFile(gifPath);
            if (first != null) {
                frames.add(first);
            }
        }
        return frames;
    }
}
