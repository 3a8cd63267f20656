/*
 * Runs the face's engine under Robolectric through WatchFaceHost and checks the pixels it draws
 * into a bitmap-backed holder. Every test starts from a newly shown engine. Time advances by
 * running the main looper, the hour changes through time zone broadcasts, and settings change
 * through hand-built Data API events given straight to the engine. Colours are read at polar
 * positions from the centre of the 400 px frame. Glyph counts come from the width of tinted runs
 * across the time and date rows, so they depend on the face's layout.
 */
package com.belrelia.cyberredtechwatchface;

import static com.belrelia.cyberredtechwatchface.WatchFaceHost.SIZE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataMap;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drives the face's engine as the host does and reads the frames that it draws. */
@RunWith(RobolectricTestRunner.class)
public class AnalogWatchFaceServiceTest {
    /**
     * Same path that DigitalWatchFaceUtil writes, so events on it count as config changes.
     */
    private static final String CONFIG_PATH = "/watch_face_config/Digital";
    /**
     * Expected pixel colours of the ring, the top and the fan marks. Pixels are compared with
     * equals, so these must match the drawn colours exactly.
     */
    private static final int RING = Color.rgb(128, 128, 128);
    private static final int TOP = Color.rgb(0, 170, 255);
    private static final int FAN = Color.rgb(255, 200, 0);

    private final WatchFaceHost.BitmapHolder holder = new WatchFaceHost.BitmapHolder();
    private CanvasWatchFaceService.Engine engine;
    /**
     * Colour expected for the hand and glyphs. A test that changes THEME_COLOR sets it too,
     * because glyphs() counts only pixels of this colour.
     */
    private int tint = Color.RED;

    @Before
    public void show() {
        // A new service and engine for each test, so config and visibility changes from one test
        // never reach another.
        engine = WatchFaceHost.show(holder);
    }

    @Test
    public void faceLoadsItsDrawablesByNameAndRefusesAnUnknownName() {
        for (String name : new String[] {"face", "fan", "top", "second", "font"}) {
            assertTrue(AnalogWatchFaceService.getImage(WatchFaceHost.service, name) instanceof BitmapDrawable);
        }
        // Names are looked up as resources, so an unknown name throws instead of returning null.
        assertThrows(Resources.NotFoundException.class,
                () -> AnalogWatchFaceService.getImage(WatchFaceHost.service, "no_such_drawable"));
    }

    @Test
    public void frameHasBackgroundRingTopTintedHandAndGlyphs() {
        WatchFaceHost.run(1000);
        long drawnAt = drawFrame();
        // A corner pixel, expected to be plain black background.
        assertEquals(Color.BLACK, holder.frame.getPixel(2, 2));
        assertEquals(RING, holder.frame.getPixel(SIZE / 2, 4));
        assertEquals(TOP, holder.frame.getPixel(SIZE / 2, SIZE / 2));
        // At radius 140, along the second hand's angle for the drawing time, the pixel must be in
        // the tint.
        assertEquals(tint, at(handAngle(drawnAt), 140));
        // The centre column must be tinted in the time row at y 80 and in the date row at y 160.
        assertEquals(tint, holder.frame.getPixel(SIZE / 2, 80));
        assertEquals(tint, holder.frame.getPixel(SIZE / 2, 160));
    }

    @Test
    public void timeIsTwelveHourByDefaultTwentyFourAfterHourToggleAndDateIsUnpadded() {
        // In 12-hour mode the hour is unpadded: 9 and 13 give "9:MM" and "1:MM", four glyphs each,
        // and hour 0 gives "12:MM", five.
        showHour(9);
        assertEquals(4, timeGlyphs());
        showHour(13);
        assertEquals(4, timeGlyphs());
        showHour(0);
        assertEquals(5, timeGlyphs());

        // After HOUR_TOGGLE true the hour has two digits, so hour 9 gives "09:MM", five glyphs.
        deliver(event(DataEvent.TYPE_CHANGED, CONFIG_PATH, hourToggle(true)));
        showHour(9);
        assertEquals(5, timeGlyphs());

        Calendar today = Calendar.getInstance();
        // The expected date is month/day/year with no padding; for example, 3/7/ followed by a
        // four-digit year is eight glyphs.
        String date = (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH) + "/"
                + today.get(Calendar.YEAR);
        assertEquals(date.length(), dateGlyphs());
    }

    @Test
    public void whileShownTheLoopRedrawsAndFansEndOnTheirGridThenHidingStopsIt() {
        int frames = holder.frames;
        WatchFaceHost.run(2000);
        // More than 100 frames in two seconds of looper time means the loop redraws at least every
        // 20 ms.
        assertTrue(holder.frames - frames > 100);

        // Finds where the fan arc begins by probing 75 and 90 degrees at radius 90, and otherwise
        // assumes 105.
        int start = at(75, 90) == FAN ? 75 : at(90, 90) == FAN ? 90 : 105;
        for (double angle = 0; angle < 360; angle += 7.5) {
            // Stepping by 7.5 degrees also checks the half steps, which must be empty. With start
            // 90, the marks are 90, 105, …, 270, the half of the ring through 6 o'clock.
            boolean onGrid = angle % 15 == 0 && angle >= start && angle <= 360 - start;
            assertEquals("fan at " + angle, onGrid, at(angle, 90) == FAN);
        }

        // Hiding must stop the loop, so half a second later the frame count is unchanged.
        engine.onVisibilityChanged(false);
        frames = holder.frames;
        WatchFaceHost.run(500);
        assertEquals(frames, holder.frames);
    }

    @Test
    public void ambientStopsTheLoopAndFansTickRedrawsAndLeavingRestartsBoth() {
        WatchFaceHost.run(2000);
        // Ambient must stop the loop and leave none of the 24 mark positions in the fan colour.
        engine.onAmbientModeChanged(true);
        int frames = holder.frames;
        WatchFaceHost.run(500);
        assertEquals(frames, holder.frames);
        for (int angle = 0; angle < 360; angle += 15) {
            assertNotEquals(FAN, at(angle, 90));
        }

        // In ambient only onTimeTick draws, exactly one frame per tick.
        engine.onTimeTick();
        assertEquals(frames + 1, holder.frames);

        // Leaving ambient redraws at once, before any looper time passes, with a fan at 12
        // o'clock, where the settled grid has none.
        engine.onAmbientModeChanged(false);
        assertEquals(FAN, at(0, 90));
        WatchFaceHost.run(500);
        // More than 20 frames in 500 ms shows that the loop is running again.
        assertTrue(holder.frames - frames > 20);
    }

    @Test
    public void timeZoneBroadcastMovesTheHourWhileShownAndIsUnregisteredWhenHidden() {
        // The new zone's hour shows on the next frame: 9 draws four glyphs and 10 draws five.
        showHour(9);
        assertEquals(4, timeGlyphs());
        showHour(10);
        assertEquals(5, timeGlyphs());

        // The second call covers hiding while already hidden, which must not throw. After it, no
        // receiver for the time zone action may remain registered.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(false);
        assertTrue(shadowOf(WatchFaceHost.service.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED)).isEmpty());
    }

    @Test
    public void configChangeSwitchesTo24HourAndRepaintsGlyphsAndHandInTheLatestColour() {
        // The first event sets 24-hour mode and green, and the second carries only THEME_COLOR
        // blue. 24-hour mode must survive the second event, so a change updates only the keys it
        // carries, and the latest colour wins.
        DataMap config = hourToggle(true);
        config.putInt("THEME_COLOR", Color.GREEN);
        deliver(event(DataEvent.TYPE_CHANGED, CONFIG_PATH, config));
        DataMap blue = new DataMap();
        blue.putInt("THEME_COLOR", Color.BLUE);
        deliver(event(DataEvent.TYPE_CHANGED, CONFIG_PATH, blue));
        tint = Color.BLUE;

        showHour(9);
        assertEquals(5, timeGlyphs());
        double hand = handAngle(drawFrame());
        assertEquals(tint, at(hand, 140));
        // Beside the hand, or below the centre when it points up, where no glyphs are.
        assertEquals(Color.BLACK, at(hand + (Math.cos(Math.toRadians(hand)) > 0 ? 180 : 8), 140));
    }

    @Test
    public void otherPathsAndDeletedItemsAreSkippedAndTheBufferIsClosed() {
        // Both events carry HOUR_TOGGLE true, but neither may apply: one is on another path and
        // the other is a deletion.
        DataEventBuffer buffer = buffer(
                event(DataEvent.TYPE_CHANGED, "/watch_face_config/Other", hourToggle(true)),
                event(DataEvent.TYPE_DELETED, CONFIG_PATH, hourToggle(true)));
        // The buffer starts open, and the engine must have closed it by the time onDataChanged
        // returns.
        assertFalse(buffer.isClosed());
        ((DataApi.DataListener) engine).onDataChanged(buffer);
        assertTrue(buffer.isClosed());

        showHour(9);
        // The clock is still 12-hour, with four glyphs, which shows that neither event was
        // applied.
        assertEquals(4, timeGlyphs());
    }

    /** Draws a frame and returns the time it was drawn at. */
    private long drawFrame() {
        long before = System.currentTimeMillis();
        engine.invalidate();
        // The midpoint of the times before and after drawing lies within half the draw time of the
        // clock the face read. A 4 ms draw moves the expected hand by at most 0.012 degrees.
        return (before + System.currentTimeMillis()) / 2;
    }

    private static double handAngle(long millis) {
        // Six degrees per second, fractions included: 15500 ms into the minute gives 93 degrees.
        return millis % 60000 * 6 / 1000.0;
    }

    /** The frame's pixel at this angle, clockwise from 12 o'clock, and distance from the centre. */
    private int at(double degrees, int radius) {
        double radians = Math.toRadians(degrees);
        // Screen y grows downward, so the cosine is subtracted: 0 degrees points up and 90 degrees
        // points right. For example, 90 degrees at radius 90 reads pixel (290, 200).
        return holder.frame.getPixel((int) Math.round(SIZE / 2 + radius * Math.sin(radians)),
                (int) Math.round(SIZE / 2 - radius * Math.cos(radians)));
    }

    /** Sends the time zone broadcast for a zone in which the hour is now this one. */
    private void showHour(int hour) {
        // The offset from UTC in hours, folded into -12..11. For hour 9 at 14 UTC it is floorMod(9
        // - 14 + 12, 24) - 12 = -5.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // Etc/GMT names invert the sign, so an offset of -5 becomes Etc/GMT+5. An offset of zero
        // is written without a sign.
        String zone = offset == 0 ? "Etc/GMT" : String.format("Etc/GMT%+d", -offset);
        WatchFaceHost.service.sendBroadcast(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", zone));
        // Idling delivers the broadcast now, before the next frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int timeGlyphs() {
        // Rows y 56 and 102 cross the time glyphs, which are 49 px wide and start 39 px apart.
        return glyphs(56, 102, 49, 39);
    }

    private int dateGlyphs() {
        // Rows y 152 and 167 cross the date glyphs, which are 17 px wide and start 13 px apart.
        return glyphs(152, 167, 17, 13);
    }

    /**
     * Draws a frame and counts the glyphs in the row between two lines from the width of the run
     * tinted on both. The second hand crosses the two lines at different places, so it adds nothing.
     */
    private int glyphs(int top, int bottom, int glyphWidth, int step) {
        engine.invalidate();
        // Every column tinted on both rows counts, whether or not the columns are next to each
        // other.
        int run = 0;
        for (int x = 0; x < SIZE; x++) {
            if (holder.frame.getPixel(x, top) == tint && holder.frame.getPixel(x, bottom) == tint) {
                run++;
            }
        }
        // A run that is not the first glyph's width plus whole steps fails here rather than being
        // rounded. For example, 166 px gives (166 - 49) / 39 + 1 = 4 glyphs.
        assertEquals("run of " + run + " px", 0, (run - glyphWidth) % step);
        return (run - glyphWidth) / step + 1;
    }

    private static DataMap hourToggle(boolean is24H) {
        DataMap config = new DataMap();
        config.putBoolean("HOUR_TOGGLE", is24H);
        return config;
    }

    private void deliver(DataEvent event) {
        ((DataApi.DataListener) engine).onDataChanged(buffer(event));
    }

    /** What Play services hands the listener: a buffer over the changed items. */
    private static DataEventBuffer buffer(DataEvent... events) {
        // The underlying holder has no rows, so the events reach the engine only through
        // iteration.
        return new DataEventBuffer(DataHolder.empty(0)) {
            @Override
            public Iterator<DataEvent> iterator() {
                return Arrays.asList(events).iterator();
            }
        };
    }

    private static DataEvent event(int type, String path, DataMap config) {
        DataItem item = new DataItem() {
            // The config becomes bytes when the event is built, so later changes to the DataMap do
            // not reach the event.
            private final byte[] data = config.toByteArray();

            @Override
            public Uri getUri() {
                // Only the path changes between events; the node part of the URI is always the
                // same.
                return Uri.parse("wear://node" + path);
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public DataItem setData(byte[] data) {
                // The item is read-only, and any attempt to change it throws.
                throw new UnsupportedOperationException();
            }

            @Override
            public Map<String, DataItemAsset> getAssets() {
                return Collections.emptyMap();
            }

            @Override
            public DataItem freeze() {
                return this;
            }

            @Override
            public boolean isDataValid() {
                return true;
            }
        };
        return new DataEvent() {
            @Override
            public int getType() {
                return type;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public DataEvent freeze() {
                return this;
            }

            @Override
            public boolean isDataValid() {
                return true;
            }
        };
    }
}
