/*
 * Draws an animated watch face. Each frame paints a black background, a rotating second-hand
 * bitmap, the face overlay, a fan "flourish" (interactive mode only), a centre cap, and then the
 * time and date through Glyphs built from a tinted font strip. A handler asks for a redraw about
 * every 17 ms while the face is visible and interactive; in ambient mode only the minute tick
 * redraws. Settings come from a Wearable data item at "/watch_face_config/Digital": HOUR_TOGGLE
 * switches between 12- and 24-hour display, and THEME_COLOR retints the font and second-hand
 * bitmaps. Visibility changes connect or disconnect the API client and register or unregister the
 * time-zone receiver.
 */
package com.belrelia.cyberredtechwatchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.appbrain.AppBrain;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * The service only hands out Engine instances; images are looked up by resource name through
 * getImage.
 */
public class AnalogWatchFaceService extends CanvasWatchFaceService {
    int wearBat = 0;
    /**
     * Refers to the service itself; Engine uses it for drawable lookup and for AppBrain.init.
     */
    Context context = this;
    BroadcastReceiver batteryLevelReceiver;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getBatteryPercentage() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        float batteryPct = level / (float) scale;
        wearBat = (int) (batteryPct * 100);

    }

    /**
     * Holds all drawing and animation state. Bitmaps sized to the surface are built lazily in
     * onDraw, because the bounds are only known there.
     */
    private class Engine extends CanvasWatchFaceService.Engine implements DataApi.DataListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        boolean is24H = false;
        static final int MSG_UPDATE_TIME = 0;
        static final int BG_MOVER_FPS = 18;
        static final int ANIM_FPS = 2;
        static final int SPACING = 8;
        Time mTime;
        boolean[] cyberBool;
        RectF[] cyberNodes;
        ArrayList<Bitmap> bgList;
        /**
         * Rotation angles in degrees, one per fan blade drawn by drawFans; index 0 is drawn last
         * and so sits on top.
         */
        ArrayList<Float> fanAngle;
        int bgCounter = 0;
        int framePauseCount = 0;
        int mover = 0;
        int moverCounter = 0;
        boolean right = false;
        Paint mHourPaint;
        Paint timePaint;
        Paint wheelBlockPaint;
        Paint mColorPaint;
        /**
         * The plain names are the source images loaded once in onCreate. The *Scaled copies are
         * made on the first onDraw and kept from then on, so a later change in bounds does not
         * resize them.
         */
        Bitmap face, second, secondScaled, fan, fanScaled, faceScaled, top, topScaled, font;
        Matrix bgMatrix, secondMatrix;
        long time;
        long elapsed = System.currentTimeMillis();
        int millis;
        /**
         * Current theme colour, starting as opaque red. tintBitmap blends it into the font strip
         * and the scaled second hand.
         */
        int color = Color.rgb(255, 0, 0);
        int secondCounter = 0;
        boolean streamFlare = false;
        boolean streamFlareStarted = false;
        boolean streamStepBack = false;
        boolean startFlourish = false;
        /**
         * Together with singleFan and startFlourish, this selects the phase drawFans is in: start
         * requested, single blade sweeping, blades spreading, or finished.
         */
        boolean finishedFlourish = true;
        boolean singleFan = false;
        /**
         * Bounds of the fan spread; drawFans picks new values each time a flourish starts.
         */
        int startAngle = 90;
        int endAngle = 270;
        int streamTimer = 0;
        int streamX = 0;
        int streamY = 0;
        int streamWidth = 0;
        int streamHeight = 0;
        boolean mLowBitAmbient;
        boolean mBurnInProtection;
        Path[] paths = null;
        Random cyberRand;
        Glyphs timeGlyph, dateGlyph;
        private Paint textPaint;

        private boolean mRegisteredTimeZoneReceiver;
        private boolean mIsRound;
        private int mChinSize;
        Calendar calendar;

        /**
         * Built when the engine is constructed, with the engine acting as both callback listeners.
         * It is only connected in onVisibilityChanged.
         */
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(AnalogWatchFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        PaintFlagsDrawFilter setfil, remfil;
        int timeX, timeY;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);


            bgMatrix = new Matrix();
            setfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
            remfil = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);
            bgList = new ArrayList<>();
            fanAngle = new ArrayList<>();
            cyberRand = new Random(System.currentTimeMillis());

            cyberRand.nextInt(1000);

            setWatchFaceStyle(new WatchFaceStyle.Builder(AnalogWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .build());

            // The cast requires these resources to be bitmap drawables; any other drawable type
            // throws ClassCastException here.
            face = ((BitmapDrawable) getImage(context, "face")).getBitmap();
            fan = ((BitmapDrawable) getImage(context, "fan")).getBitmap();
            top = ((BitmapDrawable) getImage(context, "top")).getBitmap();
            second = ((BitmapDrawable) getImage(context, "second")).getBitmap();
            // ARGB_8888 copy of the second hand; secondScaled is made from it in onDraw, and this
            // source is never tinted itself.
            second = second.copy(Bitmap.Config.ARGB_8888, true);

            font = ((BitmapDrawable) getImage(context, "font")).getBitmap();
            // The font strip is scaled to 720 × 65. The mutable ARGB_8888 copy is what lets
            // tintBitmap write into it with setPixel.
            font = Bitmap.createScaledBitmap(font, 72*10, 65, true).copy(Bitmap.Config.ARGB_8888, true);

            // Tinted with the starting colour, so the first Glyphs built in onDraw already use the
            // theme colour.
            tintBitmap(font, color);


            mHourPaint = new Paint();
            mHourPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            mColorPaint = new Paint();
            mColorPaint.setColor(color);

            textPaint = new Paint();
            textPaint.setARGB(255, 255, 255, 255);
            textPaint.setTextSize(15);
            textPaint.setAntiAlias(true);

            timePaint = new Paint();
            timePaint.setARGB(255, 255, 255, 255);
            timePaint.setTextSize(70);
            timePaint.setAntiAlias(true);

            wheelBlockPaint = new Paint();
            wheelBlockPaint.setColor(Color.rgb(0, 0, 0));

            calendar = Calendar.getInstance();


            mTime = new Time();

        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Read here so that onAmbientModeChanged can turn antialiasing off on low-bit ambient
            // screens.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient mode the fast handler is stopped, so this per-minute callback is the only
            // thing that triggers a redraw.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // startFlourish makes the next interactive draw restart the fan animation. updateTimer
            // then starts or stops the fast redraw loop to suit the new mode.
            AppBrain.init(context);
            startFlourish = true;

            if (mLowBitAmbient) {
                mHourPaint.setAntiAlias(!inAmbientMode);
            }
            invalidate();
            updateTimer();

        }

        /**
         * Builds an unpadded month/day/year string; for example, month index 8 with day 7 gives
         * "9/7/" followed by the four-digit year. Month and day come from separate
         * Calendar.getInstance calls.
         */
        private String formatDate(){
            String date = "";
            date = date + getMonthNumber() + '/';
            calendar = Calendar.getInstance();
            date = date + calendar.get(Calendar.DAY_OF_MONTH)+ '/';
            date = date + calendar.get(Calendar.YEAR);
            return date;
        }
        private String formatWeekday(){
            calendar = Calendar.getInstance();
            int value = calendar.get(Calendar.DAY_OF_WEEK);
            if (value == 1){
                return "Sunday, ";
            }
            else if (value == 2){
                return "Monday, ";
            }else if (value == 3){
                return "Tuesday, ";
            }else if (value == 4){
                return "Wednesday, ";
            }else if (value == 5){
                return "Thursday, ";
            }else if (value == 6){
                return "Friday, ";
            }else if (value == 7){
                return "Saturday, ";
            }
            return "";

        }

        /**
         * Calendar.MONTH is zero-based, so this returns the index plus one (0 gives 1, 11 gives
         * 12), and 0 for any value outside 0–11.
         */
        private int getMonthNumber(){

            calendar = Calendar.getInstance();
            int value = calendar.get(Calendar.MONTH);
            if (value == 0){
                return 1;
            }else if (value == 1){
                return 2;
            }else if (value == 2){
                return 3;
            }else if (value == 3){
                return 4;
            }else if (value == 4){
                return 5;
            }else if (value == 5){
                return 6;
            }else if (value == 6){
                return 7;
            }else if (value == 7){
                return 8;
            }else if (value == 8){
                return 9;
            }else if (value == 9){
                return 10;
            }else if (value == 10){
                return 11;
            }else if (value == 11){
                return 12;
            }
            return 0;
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {

            time = System.currentTimeMillis();
            mTime.set(time);
            // The millisecond part drives the smooth sweep of the second hand between whole
            // seconds.
            millis = (int) (time % 1000);
            int width = bounds.width();
            int height = bounds.height();

            // Glyph sizes come from the surface width. For width 400: length is round(56.0) = 56,
            // timeWidth is round(49.0) = 49 and dateWidth is round(16.67) = 17. The heights passed
            // below use integer division before rounding: 49*65/60 = 53 and 17*65/60 = 18.
            int length = Math.round(width / 5f * 7 / 10);
            int timeWidth = Math.round(length * 35 / 40f);
            int dateWidth = Math.round((width / 8f) / 3);
            // Glyphs are built once and then reused. setThemeColor nulls them so they are rebuilt
            // here from the retinted font.
            if (timeGlyph == null)
                timeGlyph = new Glyphs(font, width, height, timeWidth, Math.round(timeWidth * 65 / 60));
            //date
            if(dateGlyph == null)
                dateGlyph = new Glyphs(font, width, height, dateWidth, Math.round(dateWidth * 65 / 60));

            if (faceScaled == null)
                faceScaled = Bitmap.createScaledBitmap(face, width, height, true);

            // Fan and second-hand images share one size, a fifth of the width by the full height
            // (80×400 for a 400×400 face). This is why drawFans can pivot fan blades on
            // secondScaled's centre.
            if (fanScaled == null)
                fanScaled = Bitmap.createScaledBitmap(fan, width * 200 / 1000, height, true);

            if (topScaled == null)
                topScaled = Bitmap.createScaledBitmap(top, width / 2, height / 2, true);

            // secondScaled is tinted when it is created. Later theme changes recolour it in place
            // through setThemeColor.
            if (secondScaled == null) {
                secondScaled = Bitmap.createScaledBitmap(second, width * 200 / 1000, height, true);
                tintBitmap(secondScaled, color);
            }
            // Opaque black fill wipes the previous frame before layering.
            canvas.drawARGB(255, 0, 0, 0);

            String timeString = "";
            int hour = mTime.hour;

            // In 12-hour mode hours 13–23 become 1–11, 0 is shown as 12, and 12 stays as it is.
            // Only 24-hour mode pads a leading zero ("07:05"); 12-hour mode gives "7:05".
            if (hour > 12 && !is24H)
                hour = hour - 12;

            if (hour < 10 && is24H)
                timeString = timeString + "0";

            if (hour == 0 && !is24H)
                timeString = timeString + 12 + ":";
            else
                timeString = timeString + hour + ":";

            // Minutes are always two digits; for example, 5 becomes "05".
            if (mTime.minute < 10)
                timeString = timeString + 0 + mTime.minute;
            else
                timeString = timeString + mTime.minute;

            secondMatrix = new Matrix();
            // Angle is 6° per second plus 0.006° per millisecond; 15 s 500 ms gives 90 + 3 = 93°.
            // The rotation pivots on the bitmap's centre, and the translation then puts that
            // centre at the canvas centre.
            secondMatrix.setRotate((float) (mTime.second * 6 + (millis * 6 / 1000.0)), secondScaled.getWidth() / 2, secondScaled.getHeight() / 2);
            secondMatrix.postTranslate((width / 2) - (secondScaled.getWidth() / 2), (height / 2) - (secondScaled.getHeight() / 2));
            // Drawing order sets the layering: the second hand goes under the face, while the fans
            // and cap go over it.
            canvas.drawBitmap(secondScaled, secondMatrix, mHourPaint);
            canvas.drawBitmap(faceScaled, 0, 0, mHourPaint);
            if(!isInAmbientMode())
                drawFans(canvas, width, height);
            canvas.drawBitmap(topScaled, (width / 2) - (topScaled.getWidth() / 2), (height / 2) - (topScaled.getHeight() / 2), mHourPaint);
            // Centres the time string horizontally. The spacing value 10 passed to drawString is
            // also subtracted from the glyph width. For example, if getLength returned 5 with
            // glyph width 49 on a 400-wide face: 200 − 5·19.5 − 10 = 92. The vertical centre is at
            // 20% of the height.
            timeX = (int) (width * 500 / 1000.0 - (timeGlyph.getLength(timeString) * ((timeGlyph.getWidth() - 10) / 2f)) - 10);
            timeY = (int) (height * 200 / 1000.0 - (timeGlyph.getHeight() / 2f));
            timeGlyph.drawString(canvas, timeString, timeX, timeY, 10);

            String dateString = formatDate();
            // Same centring as the time string, using the date glyph size and a spacing of 4; the
            // date's vertical centre sits at 40% of the height.
            int x = (int) (width * 500 / 1000.0 - (dateGlyph.getLength(dateString) * ((dateGlyph.getWidth() - 4) / 2f)) - 4);
            int y = (int) (height * 400 / 1000.0 - (dateGlyph.getHeight() / 2f));
            //date
            dateGlyph.drawString(canvas, dateString, x, y, 4);

        }

        /**
         * Fan flourish state machine, run once per interactive frame: it draws the current angles
         * first, then advances them. A start picks an offset of 0, 15 or 30, which gives a
         * start/end pair of 75/285, 90/270 or 105/255; each span divides evenly by 15.
         */
        private void drawFans(Canvas canvas, int width, int height) {
            if (startFlourish) {
                int offset = new Random().nextInt(3) * 15;
                startAngle = offset + 75;
                endAngle = 285 - offset;
                startFlourish = false;
                finishedFlourish = false;
                singleFan = true;
                fanAngle.clear();
                fanAngle.add(0f);
            }

            // Reverse order so index 0 is painted last and ends up on top.
            for (int i = fanAngle.size() - 1; i >= 0; i--) {
                Matrix fanMatrix = new Matrix();
                fanMatrix.setRotate(fanAngle.get(i), secondScaled.getWidth() / 2, secondScaled.getHeight() / 2);
                fanMatrix.postTranslate((width / 2) - (secondScaled.getWidth() / 2), (height / 2) - (secondScaled.getHeight() / 2));
                canvas.drawBitmap(fanScaled, fanMatrix, mHourPaint);
            }

            if (singleFan) {
                // Single-blade sweep, 12.5° per frame. From 0 it wraps to 347.5 and then descends;
                // with startAngle 90 it reaches 85 after 21 frames and is clamped to 90. A second
                // blade is then added at 90 to begin the spread.
                float angle = fanAngle.get(0) - 12.5f;

                if (angle < 0)
                    angle = angle + 360;
                fanAngle.set(0, angle);

                if (fanAngle.get(0) <= startAngle) {
                    fanAngle.set(0, (float) startAngle);
                    singleFan = false;
                    fanAngle.add((float) startAngle);
                }
            } else if (!finishedFlourish) {
                // While the newest blade is less than 15° from its neighbour, it rotates 12.5° per
                // frame: for example, [90, 90] becomes [90, 102.5] and then [90, 115].
                if (Math.abs(fanAngle.get(fanAngle.size() - 2) - fanAngle.get(fanAngle.size() - 1)) < 15f) {
                    int index = fanAngle.size() - 1;
                    fanAngle.set(index, fanAngle.get(index) + 12.5f);
                } else {
                    if (fanAngle.get(fanAngle.size() - 1) < endAngle) {
                        // A new blade is appended at startAngle + 15·(old size), and its
                        // predecessor is snapped to its own 15° slot. For example, [90, 115]
                        // becomes [90, 105, 120]. After that the gap is always exactly 15, so one
                        // blade is added per frame.
                        fanAngle.add((15f * fanAngle.size()) + startAngle);
                        fanAngle.set(fanAngle.size() - 2, (15f * (fanAngle.size()-2)) + startAngle);
                    } else {
                        // Once the newest blade reaches endAngle it is pinned there, leaving
                        // blades every 15° from start to end; 90–270 gives 13 blades.
                        fanAngle.set(fanAngle.size() -1,(float)endAngle);
                        finishedFlourish = true;
                    }
                }
            }
        }

        /**
         * Edits the bitmap in place with setPixel, so the bitmap must be mutable; the return value
         * is the same object. Each pixel's RGB moves toward the colour in proportion to the
         * colour's alpha, and the pixel's own alpha is kept. With an opaque colour the RGB is
         * replaced outright; with alpha 128, red 0 toward 255 becomes about 128. Tints with
         * translucent colours therefore build up over repeated calls.
         */
        private Bitmap tintBitmap(Bitmap sourceBitmap, int color) {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();

            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);

            float alpha = Color.alpha(color) / 255f;

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int pixel = sourceBitmap.getPixel(x, y);
                    int oRed = Color.red(pixel), oGreen = Color.green(pixel), oBlue = Color.blue(pixel), oAlpha = Color.alpha(pixel);
                    oRed = (int) (oRed + ((red - oRed) * alpha));
                    oBlue = (int) (oBlue + ((blue - oBlue) * alpha));
                    oGreen = (int) (oGreen + ((green - oGreen) * alpha));
                    sourceBitmap.setPixel(x, y, Color.argb(oAlpha, oRed, oGreen, oBlue));
                }
            }
            return sourceBitmap;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Any visibility change queues a new flourish for the next interactive draw.
            startFlourish = true;
            if (visible) {
                registerReceiver();
                mGoogleApiClient.connect();
                AppBrain.init(context);
                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
            } else {
                // The data listener is removed before disconnecting, and only when a connection
                // exists, so that a never-connected client is left alone.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Wearable.DataApi.removeListener(mGoogleApiClient, this);
                    mGoogleApiClient.disconnect();
                }
                unregisterReceiver();
            }

            // Whether the timer should be running depends on whether we're visible (as well as
            // whether we're in ambient mode), so we may need to start or stop the timer.
            updateTimer();
        }
        @Override
        public void onConnected(Bundle connectionHint) {
            // The listener is attached only after the connection succeeds; the current config is
            // then fetched and applied once.
            Wearable.DataApi.addListener(mGoogleApiClient, this);
            updateConfigDataItemAndUiOnStartup();
            Log.d(null, "CONNECTION ACTIVATED");
        }

        @Override
        public void onConnectionSuspended(int cause) {

        }
        @Override
        public void onConnectionFailed(ConnectionResult result) {

        }

        private void updateConfigDataItemAndUiOnStartup() {
            // The callback fills in defaults, writes the completed map back as the data item, and
            // then applies it to the display.
            DigitalWatchFaceUtil.fetchConfigDataMap(mGoogleApiClient,
                    new DigitalWatchFaceUtil.FetchConfigDataMapCallback() {
                        @Override
                        public void onConfigDataMapFetched(DataMap startupConfig) {
                            // If the DataItem hasn't been created yet or some keys are missing,
                            // use the default values.
                            setDefaultValuesForMissingConfigKeys(startupConfig);
                            DigitalWatchFaceUtil.putConfigDataItem(mGoogleApiClient, startupConfig);

                            updateUiForConfigDataMap(startupConfig);
                        }
                    }
            );
        }

        private void setDefaultValuesForMissingConfigKeys(DataMap config) {
            // Only HOUR_TOGGLE gets a default; when THEME_COLOR is absent, the current colour
            // stays unchanged.
            addBooleanKeyIfMissing(config, "HOUR_TOGGLE", false);
        }

        private void addBooleanKeyIfMissing(DataMap config, String key, boolean value) {
            if (!config.containsKey(key)) {
                config.putBoolean(key, value);
            }
        }

        /**
         * Walks every key but acts only on HOUR_TOGGLE and THEME_COLOR. It calls invalidate once
         * at the end if either was applied.
         */
        private void updateUiForConfigDataMap(final DataMap config) {
            boolean uiUpdated = false;
            for (String configKey : config.keySet()) {
                Log.d(null, "KEYLIST: " + configKey);
                if (!config.containsKey(configKey) || configKey==null) {
                    continue;
                }
                
                if (configKey.equals("HOUR_TOGGLE")) {
                    if (updateUiForBooleanKey(configKey, config.getBoolean(configKey))) {
                        uiUpdated = true;
                    }
                }
                if(configKey.equals("THEME_COLOR")){
                    if (updateUiForIntKey(configKey, config.getInt(configKey))) {
                        uiUpdated = true;
                    }
                }
                
            }
            if (uiUpdated) {
                invalidate();
            }
        }
        
        /**
         * Returns true for THEME_COLOR even when the colour is unchanged, so a redraw still
         * happens. The costly per-pixel retint runs only when the colour actually differs.
         */
        private boolean updateUiForIntKey(String configKey, int color) {
            if (configKey.equals("THEME_COLOR")) {
                if(this.color!=color)
                    setThemeColor(color);
                Log.w(null, "setting THEME_COLOR: " + color);
                
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }

        private boolean updateUiForBooleanKey(String configKey, boolean value) {
            if (configKey.equals("HOUR_TOGGLE")) {
                set24HourMode(value);
                Log.w(null, "setting HOUR_TOGGLE: " + value);
            } else {
                Log.w(null, "Ignoring unknown config key: " + configKey);
                return false;
            }
            return true;
        }
        /**
         * The font and any existing secondScaled are retinted in place. If secondScaled has not
         * been created yet, onDraw tints it with this colour when it makes it. Nulling the glyphs
         * forces onDraw to rebuild them from the recoloured font.
         */
        private void setThemeColor(int color){
            this.color = color;
            mColorPaint.setColor(this.color);
            tintBitmap(font, this.color);
            if(secondScaled != null)
                tintBitmap(secondScaled, this.color);
            timeGlyph = null;
            dateGlyph = null;
        }
        private void set24HourMode(boolean enabled){
            is24H = enabled;
        }

        @Override
        public void onDataChanged(DataEventBuffer buffer) {
            try {
                for (DataEvent dataEvent : buffer) {
                    // Only changed items whose path matches the config path are applied; deletions
                    // and other items are skipped.
                    if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
                        continue;
                    }

                    DataItem dataItem = dataEvent.getDataItem();
                    if (!dataItem.getUri().getPath().equals(
                            "/watch_face_config/Digital")) {
                        continue;
                    }

                    DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
                    DataMap config = dataMapItem.getDataMap();

                    Log.d(null, "Config DataItem updated:" + config);
                    updateUiForConfigDataMap(config);
                }
            } finally {
                // The buffer is released in finally so it is closed even if applying a config
                // throws.
                buffer.close();
            }
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();
        }


        /**
         * Starts the {@link #mUpdateTimeHandler} timer if it should be running and isn't currently
         * or stops it if it shouldn't be running but currently is.
         */
        private void updateTimer() {
            // Pending messages are cleared first, so repeated calls never run two redraw chains at
            // once.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer
         * should only run when we're visible and in interactive mode.
         */
        private boolean shouldTimerBeRunning() {
            return isVisible() && !isInAmbientMode();
        }

        /**
         * Handle updating the time periodically in interactive mode.
         */
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {

                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            // Delays until the next multiple of 17 ms of wall-clock time, for
                            // example 12 ms when the time modulo 17 is 5, which gives roughly 59
                            // redraws a second.
                            long timeMs = 17;
                            timeMs = timeMs - (System.currentTimeMillis() % timeMs);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, timeMs);
                        }
                        break;
                }
            }
        };

        /**
         * Receiver to update the time zone.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Resets mTime to the zone carried in the broadcast's "time-zone" extra before
                // reading the current time.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
                time = System.currentTimeMillis();
            }
        };


        private void registerReceiver() {
            // The flag prevents double registration, and the matching check in unregisterReceiver
            // avoids unregistering a receiver that is not registered, which Android rejects with
            // an IllegalArgumentException.
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            AnalogWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            AnalogWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }
        public class Test extends Thread{
            public void run(){
                while(isVisible()) {
                    elapsed = elapsed + 1000;
                }
            }
        }
    }

    /**
     * Looks the name up among this package's drawables. An unknown name gives identifier 0, for
     * which getDrawable throws Resources.NotFoundException.
     */
    public static Drawable getImage(Context context, String name)
    {
        return context.getResources().getDrawable(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }
}
