/*
 * Gives the face a host for tests. It provides a bitmap-backed SurfaceHolder that counts posted
 * frames, a show() that starts the service and its engine in the order Wear OS would, and a run()
 * that advances Robolectric's main looper so that posted updates fire. show() sets the static
 * service field that tests read, so each call replaces the face they see. The start test writes an
 * interactive and an ambient frame to PNG files.
 */
package com.belrelia.cyberredtechwatchface;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the face the way Wear OS would, with Robolectric as the host:
 * {@code mvn test -Dtest=WatchFaceHost} writes target/watchface.png, then target/watchface-ambient.png.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceHost {
    static final int SIZE = 400;

    /** The surface the engine draws into: a bitmap, and a count of the frames posted. */
    static class BitmapHolder implements SurfaceHolder {
        /**
         * Every lockCanvas wraps this same bitmap, so each frame draws over the last one and the
         * bitmap always holds the latest frame.
         */
        final Bitmap frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        /**
         * Counted on unlock, so it counts frames posted; tests use it to tell whether the update
         * loop is running.
         */
        int frames;

        @Override
        public Canvas lockCanvas() {
            return new Canvas(frame);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }

        @Override
        public Rect getSurfaceFrame() {
            // The whole 400 px square is reported as the surface, and the engine's invalidate
            // passes it to onDraw as the bounds.
            return new Rect(0, 0, SIZE, SIZE);
        }

        /**
         * Callbacks are neither kept nor called, so no surface created or changed events ever
         * reach the engine.
         */
        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Surface getSurface() {
            // There is no real Surface, so a caller that asks for one gets null.
            return null;
        }
    }

    static AnalogWatchFaceService service;

    /** The host's start: the service, its engine on the holder, and the face shown. */
    static CanvasWatchFaceService.Engine show(BitmapHolder holder) {
        // setupService creates the service and calls its onCreate, so the face's own setup has run
        // before the engine is made.
        service = Robolectric.setupService(AnalogWatchFaceService.class);
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        // The engine keeps this holder and draws into it, so onCreate must come before any
        // drawing. Becoming visible then starts the face's update loop.
        engine.onCreate(holder);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** Runs the main looper, and so the face's update loop, for this long. */
    static void run(long millis) {
        // Moves the looper's virtual clock forward and runs every message that falls due, so a
        // loop that reposts itself every few ms runs many times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void save(Bitmap frame, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The quality argument has no effect on PNG, which is lossless.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws IOException {
        BitmapHolder holder = new BitmapHolder();
        CanvasWatchFaceService.Engine engine = show(holder);
        // Two seconds of loop time come before the first save. The ambient frame needs onTimeTick
        // because in ambient only a tick draws.
        run(2000);
        save(holder.frame, "target/watchface.png");
        engine.onAmbientModeChanged(true);
        engine.onTimeTick();
        save(holder.frame, "target/watchface-ambient.png");
        System.out.println("Wrote target/watchface.png and target/watchface-ambient.png");
    }
}
