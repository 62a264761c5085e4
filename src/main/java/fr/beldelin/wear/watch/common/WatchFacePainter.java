package fr.beldelin.wear.watch.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaLocker;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaToggle;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

public class WatchFacePainter extends AbstractWatchFacePainter {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "WatchFacePainter";

    //  Global customizable global params
    public static final float ICON_FACTOR = 0.6f;
    /**
     * Touch size handed to every setAreaParameters call next to mScale; it is written in the same
     * 600-unit design space as the positions.
     */
    public static final int TOUCH_AREA_SIZE = 40;
    /**
     * Complication ids passed to newComplication; they occupy the id parameter there.
     */
    public static final int LEFT_DIAL_COMPLICATION = 0;
    public static final int CENTER_DIAL_COMPLICATION = 1;
    public static final int RIGHT_DIAL_COMPLICATION = 2;
    /**
     * Picture and range sizes passed to the left and right widgets by changeSurface; the center
     * widget uses the same picture size but a range size of 70.
     */
    public static final float WIDGET_FULL_PICTURE_SIZE  = 138;
    public static final float WIDGET_RANGE_COMPLICATION_SIZE = 65;

    // Drawing
    private Bitmap mHoursBitmap, mMinutesBitmap,mHoursABitmap, mMinutesABitmap, mHoursBBitmap, mMinutesBBitmap, mHoursCBitmap, mMinutesCBitmap, mSecondsBitmap, mHoursShBitmap, mMinutesShBitmap, mSecondsShBitmap,mSecondsABitmap,mSeconds2Bitmap;
    /**
     * Copies of the needle bitmaps sized by changeSurface, plus the two small battery icons;
     * drawNow only reads these, never the unscaled sources.
     */
    private Bitmap mHoursScaledBitmap, mMinutesScaledBitmap, mHoursAScaledBitmap, mMinutesAScaledBitmap,  mHoursBScaledBitmap, mMinutesBScaledBitmap, mHoursCScaledBitmap, mMinutesCScaledBitmap, mSecondsScaledBitmap, mHoursShScaledBitmap, mMinutesShScaledBitmap,mSecondsShScaledBitmap,mSecondsAScaledBitmap,mSeconds2ScaledBitmap,mWatchSmallScaledBitmap,mPhoneSmallScaledBitmap;

    // =================================================================================================================
    // =======================            Global personalization                      ==================================
    // =================================================================================================================

    // Background
    private int mBgIdx = 10;
    /**
     * Scaled image picked from bg_arrays by mBgIdx; generateBackground recycles and rebuilds it
     * when mNeedRecycleBg is set.
     */
    private Bitmap mBgScaledBitmap;
    /**
     * These six layers are rebuilt by setRound from round or square resources, so they depend on
     * the face shape as well as the scale.
     */
    private Bitmap mBg2ScaledBitmap;
    private Bitmap mBgAmbScaledBitmap;
    private Bitmap mBgDigitScaledBitmap;
    private Bitmap mBattWOverlayScaledBitmap;
    private Bitmap mBattMOverlayScaledBitmap;
    private Bitmap mBgColoredScaledBitmap;
    /**
     * When true, generateBackground skips the background image and only the plain rectangle drawn
     * with mBackgroundPaint shows.
     */
    private boolean mBgIsPlainColor = false;
    /**
     * Fill color for the background rectangle outside ambient; setBgPlainColor swaps in black for
     * ambient unless ambient-full is 2.
     */
    private int mBgPlainColor = Color.BLACK;

    // Misc color
    private int mHourColor; // Hours / date / seconds

    /**
     * Tints the colored needle layers, the colored background layer, the big cadran ticks and the
     * small dial ticks.
     */
    private int mElementsColor;
    /**
     * Multiplies the digital background layer through mBackgroundDigitalPaint's
     * LightingColorFilter.
     */
    private int mInteractiveColor;
    /**
     * White means no filter; any other value is laid over the background image with an OVERLAY
     * filter.
     */
    private int mInteractiveBlendBgColor;
    /**
     * Color of complication text, cadran ticks and widget pictures, and of the battery range
     * strokes.
     */
    private int mDigitalTextColor;

    // Paint for drawing
    private Paint mTickColoredBattBigPaint;
    /**
     * Same stroke setup as the colored paint but with its alpha capped, used for the unfilled part
     * of the complication ranges.
     */
    private Paint mTickUnColoredBattBigPaint;
    /**
     * Two typefaces loaded from the app assets; the digital hour, minutes, seconds, AM/PM and date
     * use the first, widget, battery and title text the second.
     */
    private Typeface mGoodTimesFont;
    private Typeface mRobotoBoldFont;

    // Paint :
    private Paint mBackgroundPaint;
    /**
     * Filters bitmap scaling only; its color filter is set by setBgBlenderColor.
     */
    private Paint mBlenderBgPaint;
    /**
     * Paints the plain and shadow needle layers; in ambient it gets a LightingColorFilter of
     * mAmbientColor.
     */
    private Paint mNeedlesPaint;
    /**
     * Paints the tinted needle layers, the seconds hand and the colored background layer, all
     * multiplied by the elements color.
     */
    private Paint mNeedlesColoredPaint;
    /**
     * Draws the digital background layer multiplied by mInteractiveColor.
     */
    private Paint mBackgroundDigitalPaint;
    /**
     * Minute ticks of the outer ring, in the elements color.
     */
    private Paint mTickSmallPaint;
    /**
     * Sub-minute ticks of the outer ring, light grey outside ambient.
     */
    private Paint mTickVerySmallPaint;
    /**
     * Sub-minute ticks of the center cadran.
     */
    private Paint mTickCadranVerySmallPaint;
    /**
     * Five-minute ticks and the hub disc of the center cadran.
     */
    private Paint mTickCadranSmallPaint;
    /**
     * Stroke of the center widget's seconds hand.
     */
    private Paint mTickCadranBigPaint;
    /**
     * Complication values, centered on their x.
     */
    private Paint mWidgetTextPaint;
    /**
     * Label under the center cadran.
     */
    private Paint mCadranTextPaint;
    /**
     * Battery percentage text, right-aligned so it ends just left of the small device icon.
     */
    private Paint mTextBatteryPaint;
    /**
     * Hour digits of the digital time; minutes and seconds paints are copies sized separately.
     */
    private Paint mDigitalHourPaint;
    private Paint mDigitalMinutesPaint;
    private Paint mDigitalSecondsPaint;
    /**
     * AM/PM marker in twelve-hour mode.
     */
    private Paint mTwelveTipsPaint;
    /**
     * Tints complication pictures and the ambient decoration layer with the digital text color.
     */
    private Paint mWidgetPicPaint;
    /**
     * Tints battery icons, battery gauges and the locker with the hour color.
     */
    private Paint mBattPicPaint;
    /**
     * Second date line; mDate2Paint draws the first.
     */
    private Paint mDatePaint;
    private Paint mDate2Paint;
    /**
     * Second time zone lines.
     */
    private Paint mTzPaint;

    /**
     * Face name and the line below it, drawn into the cached background.
     */
    private Paint mTitlePaint;
    private Paint mSecondTitlePaint;
    /**
     * Shortcut labels along the corner arcs; grey outside ambient.
     */
    private Paint mShortcutPaint;

    /**
     * Lit second dots.
     */
    private Paint mSecondPaint;
    /**
     * Dimmed full row of ten second dots drawn into the background, under the lit ones.
     */
    private Paint mSecondSubPaint;

    // Widget and Interactive Areas
    public InteractiveAreaWidget mWBatteryWatch,mWBatteryMobile;
    /**
     * Three complications; updateUiForKey changes their type only when this painter is not a
     * widget.
     */
    public InteractiveAreaWidget mWidgetLeft, mWidgetCenter, mWidgetRight;
    /**
     * Four corner shortcuts, placed by setRound and labelled along arcs in drawNow.
     */
    public InteractiveAreaShortcut mShortcutTLeft, mShortcutTRight, mShortcutBLeft, mShortcutBRight;
    /**
     * When it reports true, drawNow stops before the hands.
     */
    public InteractiveAreaToggle mToggle;
    /**
     * Drawn with the battery picture paint when the locker setting is on.
     */
    public InteractiveAreaLocker mLocker;

    /**
     * Builds every painter resource that does not depend on surface size; scaled bitmaps, stroke
     * widths and text sizes wait for changeSurface.
     */
    public WatchFacePainter(Context context, IInteractiveAreaUser user, PathGiver giver, BridgeConfig config, boolean isWidget) {
        super(context,config,isWidget);

        // ==========================================================================
        // =======  Prepare text formats ============================================
        // ==========================================================================

        mWidgetFormatter.addFormatter(InteractiveAreaWidget.TYPE_BATTERY_PHONE, "%s");
        // Each formatter pairs a widget type with a format used by getAsText; the weather and type
        // 10 formats take two values each.
        mWidgetFormatter.addFormatter(InteractiveAreaWidget.TYPE_BATTERY_WATCH, "%s");
        mWidgetFormatter.addFormatter(InteractiveAreaWidget.TYPE_WEATHER, "%s°%s");
        mWidgetFormatter.addFormatter(10, "%s%s");
        // ==========================================================================
        // =======  Retrieve Resource ===============================================
        // ==========================================================================

        final Resources resources = mContext.getResources();
        Drawable needles;

        // load the drawable rim main hours/minutes

        needles = resources.getDrawable(R.drawable.hour1);
        // Each needle resource is cast to BitmapDrawable, so these must be bitmap drawables; any
        // other kind throws ClassCastException.
        mHoursBitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.minute1);
        mMinutesBitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.hour1a);
        mHoursABitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.minute1a);
        mMinutesABitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.hour1b);
        mHoursBBitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.minute1b);
        mMinutesBBitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.hour1c);
        mHoursCBitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.minute1c);
        mMinutesCBitmap = ((BitmapDrawable) needles).getBitmap();

        needles = resources.getDrawable(R.drawable.seconds);
        mSecondsBitmap = ((BitmapDrawable) needles).getBitmap();

        needles = resources.getDrawable(R.drawable.hour1sh);
        mHoursShBitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.minute1sh);
        mMinutesShBitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.secondssh);
        mSecondsShBitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.secondsa);
        mSecondsABitmap = ((BitmapDrawable) needles).getBitmap();
        needles = resources.getDrawable(R.drawable.seconds2);
        mSeconds2Bitmap = ((BitmapDrawable) needles).getBitmap();
        // Inherited ambient color; every ambient recoloring below reads it.
        mAmbientColor = Color.WHITE;

        // Hour color starts as white until HOUR_COLOR arrives through updateUiForKey.
        mHourColor = Color.WHITE;

        // Default colors from resources; updateUiForKey overwrites them with saved settings.
        mInteractiveColor = resources.getColor(R.color.grey600_color_widgets_center);
        mElementsColor = resources.getColor(R.color.deeporange400_color_widgets_border);
        mInteractiveBlendBgColor = Color.WHITE;

        mDigitalTextColor = resources.getColor(R.color.amber100_color_needle);

        // ==========================================================================
        // =======  Prepare Paint ===================================================
        // ==========================================================================
        mTickColoredBattBigPaint = new Paint();
        // The stroke width is left unset here and given by changeSurface once the scale is known.
        mTickColoredBattBigPaint.setAntiAlias(true);
        mTickColoredBattBigPaint.setStyle(Paint.Style.STROKE);
        mTickColoredBattBigPaint.setColor(mDigitalTextColor);

        mTickUnColoredBattBigPaint = new Paint(mTickColoredBattBigPaint);
        // Masking with 0x88ffffff keeps RGB and caps alpha at 0x88; an opaque 0xFFRRGGBB becomes
        // 0x88RRGGBB, about 53 percent opaque.
        mTickUnColoredBattBigPaint.setColor(mDigitalTextColor & 0x88ffffff);

        // Fonts come from the app assets by file name.
        mGoodTimesFont = Typeface.createFromAsset(resources.getAssets(), "GoodTimes rg.ttf");
        mRobotoBoldFont = Typeface.createFromAsset(resources.getAssets(), "Roboto-Bold.ttf");


        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);

        mBlenderBgPaint = new Paint();
        // No antialiasing, only bitmap filtering, since it draws a full-size image.
        mBlenderBgPaint.setFilterBitmap(true);

        mNeedlesPaint = new Paint();
        mNeedlesPaint.setAntiAlias(true);
        mNeedlesPaint.setFilterBitmap(true);

        mNeedlesColoredPaint = new Paint();
        mNeedlesColoredPaint.setAntiAlias(true);
        mNeedlesColoredPaint.setFilterBitmap(true);
        // LightingColorFilter multiplies each channel by the given color with no additive part, so
        // white pixels take the elements color and black stays black.
        mNeedlesColoredPaint.setColorFilter(new LightingColorFilter(mElementsColor, 0));

        mBackgroundDigitalPaint = new Paint();
        mBackgroundDigitalPaint.setFilterBitmap(true);
        // Same multiplication for the digital background layer with mInteractiveColor.
        mBackgroundDigitalPaint.setColorFilter(new LightingColorFilter(mInteractiveColor, 0));

        mTickSmallPaint = new Paint();
        mTickSmallPaint.setColor(mElementsColor);
        mTickSmallPaint.setAntiAlias(true);
        mTickSmallPaint.setStyle(Paint.Style.STROKE);

        // The copy constructor carries over stroke style and antialiasing, so only the color
        // changes here.
        mTickVerySmallPaint = new Paint(mTickSmallPaint);
        mTickVerySmallPaint.setColor(Color.LTGRAY);

        mTickCadranVerySmallPaint = new Paint(mTickSmallPaint);
        mTickCadranVerySmallPaint.setColor(mDigitalTextColor);
        // Filled style, so these ticks keep their stroke width but use the fill setting of their
        // source paint.
        mTickCadranVerySmallPaint.setStyle(Paint.Style.FILL);


        mTickCadranSmallPaint = new Paint(mTickSmallPaint);
        mTickCadranSmallPaint.setColor(mDigitalTextColor);
        mTickCadranSmallPaint.setStyle(Paint.Style.FILL);

        mTickCadranBigPaint = new Paint();
        mTickCadranBigPaint.setColor(mElementsColor);
        mTickCadranBigPaint.setAntiAlias(true);
        mTickCadranBigPaint.setStyle(Paint.Style.STROKE);

        mWidgetTextPaint = new Paint();
        // Widget text is centered, so each complication positions its text by its middle.
        mWidgetTextPaint.setStyle(Paint.Style.FILL);
        mWidgetTextPaint.setColor(mDigitalTextColor);
        mWidgetTextPaint.setAntiAlias(true);
        mWidgetTextPaint.setTypeface(mRobotoBoldFont);
        mWidgetTextPaint.setTextAlign(Paint.Align.CENTER);

        // Copied from the widget text paint and sized separately in changeSurface.
        mCadranTextPaint = new Paint(mWidgetTextPaint);

        mTextBatteryPaint = new Paint();
        mTextBatteryPaint.setStyle(Paint.Style.FILL);
        mTextBatteryPaint.setColor(mHourColor);
        mTextBatteryPaint.setAntiAlias(true);
        // Right alignment makes the text end at x 148 in the design grid, leaving room for the
        // 22-unit icon before x 170.
        mTextBatteryPaint.setTextAlign(Paint.Align.RIGHT);
        mTextBatteryPaint.setTypeface(mRobotoBoldFont);

        mDigitalHourPaint = new Paint();
        mDigitalHourPaint.setStyle(Paint.Style.FILL);
        mDigitalHourPaint.setColor(mHourColor);
        mDigitalHourPaint.setAntiAlias(true);
        // Left alignment lets the hour, minutes, AM/PM, time zone and date all start at x 354.
        mDigitalHourPaint.setTextAlign(Paint.Align.LEFT);
        mDigitalHourPaint.setTypeface(mGoodTimesFont);

        mDigitalMinutesPaint = new Paint(mDigitalHourPaint);
        mDigitalSecondsPaint = new Paint(mDigitalHourPaint);

        mTwelveTipsPaint = new Paint();
        mTwelveTipsPaint.setStyle(Paint.Style.FILL);
        mTwelveTipsPaint.setColor(mHourColor);
        mTwelveTipsPaint.setAntiAlias(true);
        mTwelveTipsPaint.setTextAlign(Paint.Align.LEFT);
        mTwelveTipsPaint.setTypeface(mGoodTimesFont);

        // Widget pictures are multiplied by the digital text color, the same color as widget text.
        ColorFilter widgetFilter = new LightingColorFilter(mDigitalTextColor, 0);
        mWidgetPicPaint = new Paint();
        mWidgetPicPaint.setFilterBitmap(true);
        mWidgetPicPaint.setColorFilter(widgetFilter);

        // Battery pictures are multiplied by the hour color, matching the battery text.
        ColorFilter battFilter = new LightingColorFilter(mHourColor, 0);
        mBattPicPaint = new Paint();
        mBattPicPaint.setFilterBitmap(true);
        mBattPicPaint.setColorFilter(battFilter);

        mDatePaint = new Paint();
        mDatePaint.setStyle(Paint.Style.FILL);
        mDatePaint.setColor(mHourColor);
        mDatePaint.setAntiAlias(true);
        mDatePaint.setTextAlign(Paint.Align.LEFT);
        mDatePaint.setTypeface(mGoodTimesFont);

        // Copy of the date paint; the second line gets its own size in changeSurface.
        mDate2Paint = new Paint(mDatePaint);
        mDate2Paint.setTypeface(mGoodTimesFont);

        // Time zone lines share the date paint's look with their own size.
        mTzPaint = new Paint(mDatePaint);
        mTzPaint.setTextAlign(Paint.Align.LEFT);


        // Title text is grey and centered; the face name is drawn at x 375.
        mTitlePaint = new Paint();
        mTitlePaint.setStyle(Paint.Style.FILL);
        mTitlePaint.setColor(Color.GRAY);
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setTypeface(mRobotoBoldFont);

        // Both copies of the title paint keep grey and centered text but take their own sizes.
        mSecondTitlePaint = new Paint(mTitlePaint);
        mShortcutPaint = new Paint(mTitlePaint);


        // Filled circles for the lit second dots.
        mSecondPaint = new Paint();
        mSecondPaint.setColor(mHourColor);
        mSecondPaint.setAntiAlias(true);
        mSecondPaint.setStyle(Paint.Style.FILL);

        mSecondSubPaint = new Paint(mSecondPaint);
        // 0x55ffffff caps alpha at 0x55, about a third of full opacity, so the dimmed dot row
        // stays faint under the lit ones.
        mSecondSubPaint.setColor(mHourColor & 0x55ffffff);

        // ==========================================================================
        // =======  Prepare Interactive Area ========================================
        // ==========================================================================

        mWBatteryWatch = newWidget(user, "BATT_WATCH", InteractiveAreaWidget.TYPE_BATTERY_WATCH, giver);
        // The battery widget's bridge data is cast to BridgeBattery; it receives the watch battery
        // picture array, from which drawNow takes getBitmapBattery.
        BridgeBattery pBatteryBridgeW = (BridgeBattery) mWBatteryWatch.getBridgeData();
        pBatteryBridgeW.setBitmapArray(resources.obtainTypedArray(R.array.battw_arrays));

        // Phone battery gets its own picture array in the same way.
        mWBatteryMobile = newWidget(user, "BATT_MOBILE", InteractiveAreaWidget.TYPE_BATTERY_PHONE, giver);
        BridgeBattery pBatteryBridgeM = (BridgeBattery) mWBatteryMobile.getBridgeData();
        pBatteryBridgeM.setBitmapArray(resources.obtainTypedArray(R.array.battm_arrays));

        // Widget
        mWidgetLeft = newComplication(user, "WIDGET_LEFT", InteractiveAreaWidget.TYPE_WEATHER, LEFT_DIAL_COMPLICATION, giver);
        // Three complications with default types; their keys match the WIDGET_* keys handled by
        // updateUiForKey.
        mWidgetCenter = newComplication(user, "WIDGET_CENTER", 7, CENTER_DIAL_COMPLICATION, giver);
        mWidgetRight = newComplication(user, "WIDGET_RIGHT", InteractiveAreaWidget.TYPE_WEEK, RIGHT_DIAL_COMPLICATION, giver);

        // Shortcut
        mShortcutTLeft = newShortcut("SHORTCUT_TLEFT", "CUSTOM_SHORTCUT_VALUE0", 0);
        // Each shortcut has a type key and a value key with its default type; the type keys match
        // the SHORTCUT_* branches in updateUiForKey.
        mShortcutTRight = newShortcut("SHORTCUT_TRIGHT", "CUSTOM_SHORTCUT_VALUE1", 4);
        mShortcutBLeft = newShortcut("SHORTCUT_BLEFT", "CUSTOM_SHORTCUT_VALUE2", 3);
        mShortcutBRight = newShortcut("SHORTCUT_BRIGHT", "CUSTOM_SHORTCUT_VALUE3", 8);

        // Interactive zone
        mToggle = new InteractiveAreaToggle(mContext, "KEY_TOGGLE");
        // Toggle and locker are not placed until changeSurface runs.
        mLocker = new InteractiveAreaLocker(mContext, "KEY_LOCKER");

    }



    /**
     * Builds a complication from its key, default type and path giver; the id argument is not
     * passed on.
     */
    protected InteractiveAreaWidget newComplication(IInteractiveAreaUser user, String keyConfig, int defaultValue, int id, PathGiver providerComplication) {
        return new InteractiveAreaWidget(mContext, user, keyConfig, defaultValue, providerComplication);
    }

    /**
     * Same construction as newComplication, without an id.
     */
    protected InteractiveAreaWidget newWidget(IInteractiveAreaUser user, String keyConfig, int defaultValue, PathGiver providerComplication) {
        return new InteractiveAreaWidget(mContext, user, keyConfig, defaultValue, providerComplication);
    }


    /**
     * Builds a shortcut from its type key, value key and default type.
     */
    protected InteractiveAreaShortcut newShortcut(String keyConfig, String valuekey, int defaultValue) {
        return new InteractiveAreaShortcut(mContext, keyConfig, valuekey, defaultValue);
    }


    /**
     * The layout is designed for a 600-pixel-wide face; a 400-pixel surface gives 400 / 600 =
     * 0.667, and every design coordinate is multiplied by that.
     */
    protected float getScale() {
        return mWidth / 600.0f;
    }

    /**
     * Places the interactive areas, scales all needle bitmaps and the background, and sets stroke
     * widths and text sizes for the current surface.
     */
    public void changeSurface() {
        final Resources resources = mContext.getResources();

        // Configure InteractiveArea
        mLocker.setAreaParameters(360 * mScale, 510 * mScale, mScale, TOUCH_AREA_SIZE, 0.8f);
        // The first two arguments are pixel centers, as the toggle at the exact surface center
        // shows; the locker sits at design point 360,510.
        mToggle.setAreaParameters(mWidth / 2, mHeight / 2, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);

        // Battery areas at x 60, one above and one below the center line.
        mWBatteryMobile.setAreaParameters(60 * mScale,370*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        mWBatteryWatch.setAreaParameters(60 * mScale,230*mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);


        // Complications at design points 255,164, 145,300 and 255,436; the center one matches the
        // cadran and seconds hand drawn at x 145 on the center line.
        mWidgetLeft.setAreaParameters(mScale * 255, mScale * 164, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
        mWidgetCenter.setAreaParameters(mScale * 145, mScale * 300, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, 70);
        mWidgetRight.setAreaParameters(mScale * 255, mScale * 436, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);

        // All three complications get the same icon and text offsets.
        mWidgetLeft.setIconDisplayOffset(0f, -20f, 0, 35f);
        mWidgetCenter.setIconDisplayOffset(0f, -20f, 0, 35f);
        mWidgetRight.setIconDisplayOffset(0f, -20f, 0, 35f);

        mWidgetLeft.setTextDisplayOffset(10f, -5f, 35f);
        mWidgetCenter.setTextDisplayOffset(10f, -5f, 35f);
        mWidgetRight.setTextDisplayOffset(10f, -5f, 35f);

        // ==========================================================================
        // =======  Prepare Bitmaps  ================================================
        // ==========================================================================
        mHoursScaledBitmap = Bitmap.createScaledBitmap(mHoursBitmap, (int) (mHoursBitmap.getWidth() * mScale), (int) (mHoursBitmap.getHeight() * mScale), true);
        // Each bitmap is resized by mScale with filtering; a 600-pixel-wide source at scale 0.667
        // becomes 400 pixels. The cast truncates, so sizes round down.
        mHoursAScaledBitmap = Bitmap.createScaledBitmap(mHoursABitmap, (int) (mHoursABitmap.getWidth() * mScale), (int) (mHoursABitmap.getHeight() * mScale), true);
        mHoursBScaledBitmap = Bitmap.createScaledBitmap(mHoursBBitmap, (int) (mHoursBBitmap.getWidth() * mScale), (int) (mHoursBBitmap.getHeight() * mScale), true);
        mHoursCScaledBitmap = Bitmap.createScaledBitmap(mHoursCBitmap, (int) (mHoursCBitmap.getWidth() * mScale), (int) (mHoursCBitmap.getHeight() * mScale), true);

        mHoursShScaledBitmap = Bitmap.createScaledBitmap(mHoursShBitmap, (int) (mHoursShBitmap.getWidth() * mScale), (int) (mHoursShBitmap.getHeight() * mScale), true);
        mMinutesScaledBitmap = Bitmap.createScaledBitmap(mMinutesBitmap, (int) (mMinutesBitmap.getWidth() * mScale), (int) (mMinutesBitmap.getHeight() * mScale), true);
        mMinutesAScaledBitmap = Bitmap.createScaledBitmap(mMinutesABitmap, (int) (mMinutesABitmap.getWidth() * mScale), (int) (mMinutesABitmap.getHeight() * mScale), true);
        mMinutesBScaledBitmap = Bitmap.createScaledBitmap(mMinutesBBitmap, (int) (mMinutesBBitmap.getWidth() * mScale), (int) (mMinutesBBitmap.getHeight() * mScale), true);
        mMinutesCScaledBitmap = Bitmap.createScaledBitmap(mMinutesCBitmap, (int) (mMinutesCBitmap.getWidth() * mScale), (int) (mMinutesCBitmap.getHeight() * mScale), true);

        mMinutesShScaledBitmap = Bitmap.createScaledBitmap(mMinutesShBitmap, (int) (mMinutesShBitmap.getWidth() * mScale), (int) (mMinutesShBitmap.getHeight() * mScale), true);
        mSecondsScaledBitmap = Bitmap.createScaledBitmap(mSecondsBitmap, (int) (mSecondsBitmap.getWidth() * mScale), (int) (mSecondsBitmap.getHeight() * mScale), true);

        mSecondsShScaledBitmap = Bitmap.createScaledBitmap(mSecondsShBitmap, (int) (mSecondsShBitmap.getWidth() * mScale), (int) (mSecondsShBitmap.getHeight() * mScale), true);
        mSecondsAScaledBitmap = Bitmap.createScaledBitmap(mSecondsABitmap, (int) (mSecondsABitmap.getWidth() * mScale), (int) (mSecondsABitmap.getHeight() * mScale), true);
        mSeconds2ScaledBitmap = Bitmap.createScaledBitmap(mSeconds2Bitmap, (int) (mSeconds2Bitmap.getWidth() * mScale), (int) (mSeconds2Bitmap.getHeight() * mScale), true);

        // The two small device icons are loaded here rather than in the constructor, since only
        // their scaled copies are kept.
        Bitmap phoneSmallBitmap;
        Bitmap watchSmallBitmap;
        Drawable drawable;


        drawable = resources.getDrawable(R.drawable.smallphone);
        phoneSmallBitmap = ((BitmapDrawable) drawable).getBitmap();
        drawable = resources.getDrawable(R.drawable.smallwatch);
        watchSmallBitmap = ((BitmapDrawable) drawable).getBitmap();

        // Scaled icons are placed right of the battery text by subtracting their own size from the
        // anchor point.
        mWatchSmallScaledBitmap = Bitmap.createScaledBitmap(watchSmallBitmap, (int) (watchSmallBitmap.getWidth() * mScale), (int) (watchSmallBitmap.getHeight() * mScale), true);
        mPhoneSmallScaledBitmap = Bitmap.createScaledBitmap(phoneSmallBitmap, (int) (phoneSmallBitmap.getWidth() * mScale), (int) (phoneSmallBitmap.getHeight() * mScale), true);
        // ==========================================================================
        // =======  Prepare background and tick sizes ===============================
        // ==========================================================================

        TypedArray bgArray = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
        // The background index picks an entry from bg_arrays; generateBackground repeats this load
        // after the index changes.
        Drawable bgDrawable = bgArray.getDrawable(mBgIdx);
        // The TypedArray is recycled right after use, once the needed drawable has been read.
        bgArray.recycle();
        Bitmap bgBitmap = ((BitmapDrawable) bgDrawable).getBitmap();
        mBgScaledBitmap = Bitmap.createScaledBitmap(bgBitmap, (int) (bgBitmap.getWidth() * mScale), (int) (bgBitmap.getHeight() * mScale), true);


        // Stroke widths in design units; the cadran's seconds hand is 6 units wide and the outer
        // minute ticks 2.
        mTickCadranBigPaint.setStrokeWidth(mScale * 6);
        mTickSmallPaint.setStrokeWidth(mScale * 2);
        mTickCadranSmallPaint.setStrokeWidth(mScale * 2);
        mTickVerySmallPaint.setStrokeWidth(mScale * 1);
        mTickCadranVerySmallPaint.setStrokeWidth(mScale * 1);

        // Range strokes and second dot strokes also scale with mScale.
        mTickColoredBattBigPaint.setStrokeWidth(mScale * 8);
        mTickUnColoredBattBigPaint.setStrokeWidth(mScale * 8);
        mSecondPaint.setStrokeWidth(mScale * 30);
        mSecondSubPaint.setStrokeWidth(mScale * 30);

        // Text sizes use a separate ratio against 320 pixels; a 400-pixel surface gives 1.25 times
        // each dimension resource.
        float ratio = mWidth / 320F;

        Logger.d(TAG, "changeSurface: ratio = " + ratio);

        // Each text size is its dimension resource times the ratio, so a dimension of 20 px gives
        // 25 px on a 400-pixel surface.
        mTwelveTipsPaint.setTextSize(resources.getDimension(R.dimen.mTwelveTipsPaint)*ratio);
        mDigitalSecondsPaint.setTextSize(resources.getDimension(R.dimen.mDigitalSecondsPaint)*ratio);
        mTextBatteryPaint.setTextSize(resources.getDimension(R.dimen.mTextBatteryPaint)*ratio);
        mDigitalMinutesPaint.setTextSize(resources.getDimension(R.dimen.mDigitalMinutesPaint)*ratio);
        mDigitalHourPaint.setTextSize(resources.getDimension(R.dimen.mDigitalHourPaint)*ratio);
        mDatePaint.setTextSize(resources.getDimension(R.dimen.mDatePaint)*ratio);
        mDate2Paint.setTextSize(resources.getDimension(R.dimen.mDate2Paint)*ratio);
        mTzPaint.setTextSize(resources.getDimension(R.dimen.mTzPaint)*ratio);
        mWidgetTextPaint.setTextSize(resources.getDimension(R.dimen.mWidgetTextPaint)*ratio);
        mCadranTextPaint.setTextSize(resources.getDimension(R.dimen.mCadranTextPaint)*ratio);

        mTitlePaint.setTextSize(resources.getDimension(R.dimen.mTitlePaint)*ratio);
        mSecondTitlePaint.setTextSize(resources.getDimension(R.dimen.mSecondTitlePaint)*ratio);
        mShortcutPaint.setTextSize(resources.getDimension(R.dimen.mShortcutPaint)*ratio);
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // -----------------------------------------------        Redraw Special           --------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void setBgBlenderColor() {
        // White is treated as no blending, so the background image is drawn untouched; the result
        // only shows once the cached background is rebuilt.
        if (mInteractiveBlendBgColor == Color.WHITE) {
            mBlenderBgPaint.setColorFilter(null);
        } else {
            // OVERLAY mixes the blend color into the image while keeping its light and dark areas.
            ColorFilter filter = new PorterDuffColorFilter(mInteractiveBlendBgColor, PorterDuff.Mode.OVERLAY);
            mBlenderBgPaint.setColorFilter(filter);
        }
    }

    private void setBgColor(){
        // In ambient, unless ambient-full is 2, the digital layer loses its tint and is drawn with
        // its own pixels.
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2)
            mBackgroundDigitalPaint.setColorFilter(null);
        else {
            // A new filter is made on each call, so the latest mInteractiveColor takes effect.
            ColorFilter filter = new LightingColorFilter(mInteractiveColor, 0);
            mBackgroundDigitalPaint.setColorFilter(filter);
        }
    }
    private void setHourColor() {
        // Recolors every hour-colored paint; in ambient without ambient-full 2 they all take
        // mAmbientColor, otherwise mHourColor.
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2){
            mTzPaint.setColor(mAmbientColor);
            mDate2Paint.setColor(mAmbientColor);
            mDatePaint.setColor(mAmbientColor);
            mTwelveTipsPaint.setColor(mAmbientColor);
            mDigitalSecondsPaint.setColor(mAmbientColor);
            mSecondPaint.setColor(mAmbientColor);
            // The dimmed dot paint keeps its reduced alpha in both branches through the same 0x55
            // mask.
            mSecondSubPaint.setColor(mAmbientColor & 0x55ffffff);

            mDigitalMinutesPaint.setColor(mAmbientColor);
            mDigitalHourPaint.setColor(mAmbientColor);

            // The battery picture filter follows the same color as the battery text.
            ColorFilter filter = new LightingColorFilter(mAmbientColor, 0);
            mTextBatteryPaint.setColor(mAmbientColor);
            mBattPicPaint.setColorFilter(filter);
        }else{
            mTzPaint.setColor(mHourColor);
            mDate2Paint.setColor(mHourColor);
            mDatePaint.setColor(mHourColor);
            mTwelveTipsPaint.setColor(mHourColor);
            mDigitalSecondsPaint.setColor(mHourColor);
            mSecondPaint.setColor(mHourColor);
            mSecondSubPaint.setColor(mHourColor& 0x55ffffff);
            mDigitalMinutesPaint.setColor(mHourColor);
            mDigitalHourPaint.setColor(mHourColor);

            ColorFilter battfilter = new LightingColorFilter(mHourColor, 0);
            mBattPicPaint.setColorFilter(battfilter);
            mTextBatteryPaint.setColor(mHourColor);

        }
    }
    private void setDigitalTextColor() {
        // Recolors cadran ticks, complication text and pictures and range strokes; the uncolored
        // range paint keeps its 0x88 alpha cap in both branches.
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2) {
            ColorFilter filter = new LightingColorFilter(mAmbientColor, 0);
            mCadranTextPaint.setColor(mAmbientColor);
            mTickCadranSmallPaint.setColor(mAmbientColor);
            mTickCadranVerySmallPaint.setColor(mAmbientColor);
            mWidgetTextPaint.setColor(mAmbientColor);
            mWidgetPicPaint.setColorFilter(filter);
            mTickColoredBattBigPaint.setColor(mAmbientColor);
            // The uncolored range stroke gets the same alpha cap in ambient as outside it.
            mTickUnColoredBattBigPaint.setColor(mAmbientColor & 0x88ffffff);
        } else {
            ColorFilter filter = new LightingColorFilter(mDigitalTextColor, 0);
            mCadranTextPaint.setColor(mDigitalTextColor);
            mTickCadranSmallPaint.setColor(mDigitalTextColor);
            mTickCadranVerySmallPaint.setColor(mDigitalTextColor);
            mWidgetPicPaint.setColorFilter(filter);
            mWidgetTextPaint.setColor(mDigitalTextColor);
            mTickColoredBattBigPaint.setColor(mDigitalTextColor);
            mTickUnColoredBattBigPaint.setColor(mDigitalTextColor & 0x88ffffff);
        }
    }

    private void setElementsColor() {
        // Switches the outer ticks, big cadran ticks and tinted needle layers between the ambient
        // color and the elements color.
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2){
            mTickSmallPaint.setColor(mAmbientColor);
            mTickCadranBigPaint.setColor(mAmbientColor);
            ColorFilter filter = new LightingColorFilter(mAmbientColor, 0);
            mNeedlesColoredPaint.setColorFilter(filter);
        }else{
            ColorFilter filter = new LightingColorFilter(mElementsColor, 0);
            mNeedlesColoredPaint.setColorFilter(filter);
            mTickCadranBigPaint.setColor(mElementsColor);
            mTickSmallPaint.setColor(mElementsColor);
        }
    }

    private void setBgPlainColor() {
        // Ambient without ambient-full 2 forces a black background rectangle whatever plain color
        // is set.
        if (isInAmbientMode() && mConfig.getAmbientFull() != 2)
            mBackgroundPaint.setColor(Color.BLACK);
        else
            mBackgroundPaint.setColor(mBgPlainColor);
    }


    /**
     * Applies one config key and returns true when it was handled here; unknown keys, and widget
     * keys on a widget painter, go to the superclass.
     */
    public boolean updateUiForKey(IInteractiveAreaUser user, String key, int configValue) {

        if (key.equals("BACKGROUND_SW")) {
            // Value 1 selects the plain color; any other value shows the image.
            mBgIsPlainColor = configValue == 1;
            return true;
        }

        if (key.equals("BACKGROUND_COL")) {
            // Only a different value triggers recoloring; setBgPlainColor still respects ambient
            // mode, so in ambient the new color waits for updateForAmbientMode.
            if (configValue != mBgPlainColor) {
                Logger.d(TAG, "updateUiForKey: mBgPlainColor value=" + configValue);
                mBgPlainColor = configValue;
                setBgPlainColor();
            }
            return true;
        }

        if (key.equals("BACKGROUND_IDX")) {
            if (mBgIdx != configValue) {
                mBgIdx = configValue;
                // The new image is only loaded when generateBackground next runs; until the cached
                // background is dropped the old one stays on screen.
                mNeedRecycleBg = true;
                Logger.d(TAG, "updateUiForKey: Update Bg");
            }

            return true;
        }


        if (key.equals("BG_COLOR")) {
            // The digital layer tint is recomputed here, but the cached background keeps the old
            // tint until it is regenerated.
            if (configValue != mInteractiveColor) {
                Logger.d(TAG, "updateUiForKey: mInteractiveColor value=" + configValue);
                mInteractiveColor = configValue;
                setBgColor();
            }

            return true;
        }

        if (key.equals("HOUR_COLOR")) {
            if (configValue != mHourColor) {
                Logger.d(TAG, "updateUiForKey: mHourColor value=" + configValue);
                mHourColor = configValue;
                // The new value is stored even in ambient; setHourColor then keeps ambient colors
                // and the stored hour color returns on leaving ambient.
                setHourColor();
            }

            return true;
        }


        if (key.equals("DIGIT_TEXT_COLOR")) {
            if (configValue != mDigitalTextColor) {
                Logger.d(TAG, "updateUiForKey: mDigitalTextColor value=" + configValue);
                mDigitalTextColor = configValue;
                // Same pattern for the digital text color: store, then recolor according to the
                // current mode.
                setDigitalTextColor();
            }

            return true;
        }

        if (key.equals("ELEMENTS_COLOR")) {
            if (configValue != mElementsColor) {
                Logger.d(TAG, "updateUiForKey: mElementsColor value=" + configValue);
                mElementsColor = configValue;
                setElementsColor();
            }

            return true;
        }

        if (key.equals("BG_BLEND_COLOR")) {
            if (configValue != mInteractiveBlendBgColor) {
                Logger.d(TAG, "updateUiForKey: mInteractiveBlendBgColor value=" + configValue);
                mInteractiveBlendBgColor = configValue;
                // Blend color changes only the filter; the background image is re-blended when the
                // cache is regenerated.
                setBgBlenderColor();
            }

            return true;
        }

        // -----------------------------------------------------------------------------------------

        if (key.equals("SHORTCUT_TLEFT")) {
            // Changing a shortcut type asks the user to recompute the watch face style after the
            // new type is set.
            mShortcutTLeft.setType(configValue);
            user.computeWatchFaceStyle();
            return true;
        }
        if (key.equals("SHORTCUT_TRIGHT")) {
            mShortcutTRight.setType(configValue);
            user.computeWatchFaceStyle();
            return true;
        }
        if (key.equals("SHORTCUT_BRIGHT")) {
            mShortcutBRight.setType(configValue);
            user.computeWatchFaceStyle();
            return true;
        }
        if (key.equals("SHORTCUT_BLEFT")) {
            mShortcutBLeft.setType(configValue);
            user.computeWatchFaceStyle();
            return true;
        }

        // -----------------------------------------------------------------------------------------

        if (!mIsWidget) {
            // On a widget painter these keys fall through to the superclass instead of changing
            // the complications.
            if (key.equals("WIDGET_LEFT")) {
                mWidgetLeft.setType(configValue);
                return true;
            }
            if (key.equals("WIDGET_CENTER")) {
                mWidgetCenter.setType(configValue);
                return true;
            }

            if (key.equals("WIDGET_RIGHT")) {
                mWidgetRight.setType(configValue);
                return true;
            }

        }

        // Every key not matched above is left to the base painter.
        return super.updateUiForKey(user, key, configValue);
    }
    /**
     * Recolors all shared paints for the new mode and, in ambient with low-bit mode, turns
     * antialiasing off.
     */
    @Override
    public void updateForAmbientMode(boolean ambientMode) {
        if (ambientMode) {
            // The helpers read isInAmbientMode themselves, so the mode must already be updated
            // when this runs.
            setElementsColor();
            setDigitalTextColor();
            setBgColor();
            setHourColor();
            setBgPlainColor();
            mShortcutPaint.setColor(mAmbientColor);
            // Shortcut labels and sub-minute ticks have no helper and are set here directly.
            mTickVerySmallPaint.setColor(mAmbientColor);

            ColorFilter filter = new LightingColorFilter(mAmbientColor, 0);
            // Plain needle layers are multiplied by the ambient color in ambient and drawn
            // unfiltered otherwise.
            mNeedlesPaint.setColorFilter(filter);

            // Low-bit ambient turns off antialiasing on the listed paints; the needle paints are
            // not in this list.
            if (mLowBitAmbient) {
                mTickColoredBattBigPaint.setAntiAlias(false);
                mTickUnColoredBattBigPaint.setAntiAlias(false);
                mTickCadranBigPaint.setAntiAlias(false);
                mBackgroundPaint.setAntiAlias(false);
                mWidgetTextPaint.setAntiAlias(false);
                mCadranTextPaint.setAntiAlias(false);
                mWidgetPicPaint.setAntiAlias(false);
                mTextBatteryPaint.setAntiAlias(false);
                mDigitalHourPaint.setAntiAlias(false);
                mDigitalMinutesPaint.setAntiAlias(false);
                mDigitalSecondsPaint.setAntiAlias(false);
                mTwelveTipsPaint.setAntiAlias(false);
                mDatePaint.setAntiAlias(false);
                mDate2Paint.setAntiAlias(false);
                mTzPaint.setAntiAlias(false);
                mTitlePaint.setAntiAlias(false);
                mSecondTitlePaint.setAntiAlias(false);
                mShortcutPaint.setAntiAlias(false);
                mSecondPaint.setAntiAlias(false);
                mSecondSubPaint.setAntiAlias(false);
                mTickSmallPaint.setAntiAlias(false);
                mTickCadranSmallPaint.setAntiAlias(false);
                mTickVerySmallPaint.setAntiAlias(false);
                mTickCadranVerySmallPaint.setAntiAlias(false);


            }
        } else {
            // Same helper calls as the ambient branch; each picks the interactive colors now that
            // the mode has changed.
            setElementsColor();
            setDigitalTextColor();
            setBgColor();
            setHourColor();
            setBgPlainColor();
            // Restores the fixed interactive colors that the constructor gave these two paints.
            mShortcutPaint.setColor(Color.GRAY );
            mTickVerySmallPaint.setColor(Color.LTGRAY);

            // Removing the filter draws the plain needle layers with their own pixels again.
            mNeedlesPaint.setColorFilter(null);

            // Antialiasing is switched back on for the same paints unconditionally, whether or not
            // low-bit mode had turned it off.
            mTickColoredBattBigPaint.setAntiAlias(true);
            mTickUnColoredBattBigPaint.setAntiAlias(true);
            mTickCadranBigPaint.setAntiAlias(true);
            mBackgroundPaint.setAntiAlias(true);
            mWidgetTextPaint.setAntiAlias(true);
            mCadranTextPaint.setAntiAlias(true);
            mWidgetPicPaint.setAntiAlias(true);
            mTwelveTipsPaint.setAntiAlias(true);
            mDigitalSecondsPaint.setAntiAlias(true);
            mTextBatteryPaint.setAntiAlias(true);
            mDigitalHourPaint.setAntiAlias(true);
            mDigitalMinutesPaint.setAntiAlias(true);
            mDatePaint.setAntiAlias(true);
            mDate2Paint.setAntiAlias(true);
            mTzPaint.setAntiAlias(true);
            mTitlePaint.setAntiAlias(true);
            mSecondTitlePaint.setAntiAlias(true);
            mShortcutPaint.setAntiAlias(true);
            mSecondPaint.setAntiAlias(true);
            mSecondSubPaint.setAntiAlias(true);
            mTickSmallPaint.setAntiAlias(true);
            mTickCadranSmallPaint.setAntiAlias(true);
            mTickVerySmallPaint.setAntiAlias(true);
            mTickCadranVerySmallPaint.setAntiAlias(true);

        }

    }

    /**
     * Places the four shortcuts for the face shape and loads the shape-specific background layers
     * at the current scale.
     */
    public void setRound(boolean round) {
        super.setRound(round);
        // Round faces inset the shortcuts 110 design units from each corner, square ones 79,
        // mirrored with mWidth and mHeight.
        if (round) {
            mShortcutTLeft.setAreaParameters(110 * mScale, 110 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutTRight.setAreaParameters(mWidth - 110 * mScale, 110 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBLeft.setAreaParameters(110 * mScale, mHeight - 110 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBRight.setAreaParameters(mWidth - 110 * mScale, mHeight - 110 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        } else {
            mShortcutTLeft.setAreaParameters(79 * mScale, 79 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutTRight.setAreaParameters(mWidth - 79 * mScale, 79 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBLeft.setAreaParameters(79 * mScale, mHeight - 79 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
            mShortcutBRight.setAreaParameters(mWidth - 79 * mScale, mHeight - 79 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR);
        }
      // Charger les pictos en fonction du mode rond ou carré

        final Resources resources = mContext.getResources();

        Drawable drawableoverlay;
        Drawable drawableambient;
        Drawable drawabledigital;
        Drawable drawablebattm;
        Drawable drawablebattw;
        Drawable drawablecolored;

        Bitmap tmpBitmap;

        // Only the overlay, ambient and colored layers have square variants; the digital and
        // battery layers are shared by both shapes.
        if (mIsRound){
        // Background
            drawableoverlay = resources.getDrawable(R.drawable.bgoverlay);
            drawableambient = resources.getDrawable(R.drawable.bgambient);
            drawabledigital = resources.getDrawable(R.drawable.bgdigital);
            drawablebattm = resources.getDrawable(R.drawable.battmbg);
            drawablebattw = resources.getDrawable(R.drawable.battwbg);
            drawablecolored = resources.getDrawable(R.drawable.bgcolored);
        }else{
        // Background
            drawableoverlay = resources.getDrawable(R.drawable.bgoverlaysq);
            drawableambient = resources.getDrawable(R.drawable.bgambientsq);
            drawabledigital = resources.getDrawable(R.drawable.bgdigital);
            drawablebattm = resources.getDrawable(R.drawable.battmbg);
            drawablebattw = resources.getDrawable(R.drawable.battwbg);
            drawablecolored = resources.getDrawable(R.drawable.bgcoloredsq);
        }

        // Each layer is scaled by mScale and truncated, like the needles in changeSurface.
        tmpBitmap = ((BitmapDrawable) drawableoverlay).getBitmap();
        mBg2ScaledBitmap = Bitmap.createScaledBitmap(tmpBitmap, (int) (tmpBitmap.getWidth() * mScale), (int) (tmpBitmap.getHeight() * mScale), true);

        tmpBitmap = ((BitmapDrawable) drawableambient).getBitmap();
        mBgAmbScaledBitmap = Bitmap.createScaledBitmap(tmpBitmap, (int) (tmpBitmap.getWidth() * mScale), (int) (tmpBitmap.getHeight() * mScale), true);

        tmpBitmap = ((BitmapDrawable) drawabledigital).getBitmap();
        mBgDigitScaledBitmap = Bitmap.createScaledBitmap(tmpBitmap, (int) (tmpBitmap.getWidth() * mScale), (int) (tmpBitmap.getHeight() * mScale), true);

        tmpBitmap = ((BitmapDrawable) drawablebattw).getBitmap();
        mBattWOverlayScaledBitmap = Bitmap.createScaledBitmap(tmpBitmap, (int) (tmpBitmap.getWidth() * mScale), (int) (tmpBitmap.getHeight() * mScale), true);

        tmpBitmap = ((BitmapDrawable) drawablebattm).getBitmap();
        mBattMOverlayScaledBitmap = Bitmap.createScaledBitmap(tmpBitmap, (int) (tmpBitmap.getWidth() * mScale), (int) (tmpBitmap.getHeight() * mScale), true);

        tmpBitmap = ((BitmapDrawable) drawablecolored).getBitmap();
        mBgColoredScaledBitmap = Bitmap.createScaledBitmap(tmpBitmap, (int) (tmpBitmap.getWidth() * mScale), (int) (tmpBitmap.getHeight() * mScale), true);


    }

    /**
     * Recycles and drops the cached ambient background so that the next ambient frame rebuilds it
     * with current settings.
     */
    public void needGenerateBackgroundAmbient() {
        if (mGenBgAmbient != null) {
            mGenBgAmbient.recycle();
            mGenBgAmbient = null;
        }
    }

    /**
     * Same for the interactive background; the next interactive frame calls generateBackground
     * again.
     */
    public void needGenerateBackgroundInteractive() {
        if (mGenBgInteractive != null) {
            mGenBgInteractive.recycle();
            mGenBgInteractive = null;
        }
    }

    /**
     * One cached background per mode; drawNow creates each lazily and only the two methods above
     * clear them.
     */
    private Bitmap mGenBgAmbient;
    private Bitmap mGenBgInteractive;
    /**
     * Set when the background index changes; generateBackground then reloads the image at the new
     * index.
     */
    private boolean mNeedRecycleBg = false;

    /**
     * Draws one frame: cached background, digital text, second dots, batteries, complications,
     * shortcuts and locker, then the hands unless the toggle is on.
     */
    protected void drawNow(Canvas canvas) {
        // Ambient-full 0 hides complications and gauges in ambient, 1 shows them with ambient
        // colors, and 2 draws ambient like the interactive face.
        int fullMode = mConfig.getAmbientFull();
        boolean interactive = !isInAmbientMode();


        // --------------------------------------------------------------------------------------------------------------------------------
        // --------------------------------------------- Pré générer le contenu du fond digital
        // --------------------------------------------------------------------------------------------------------------------------------
        if (interactive) {
            // The cached bitmap is mWidth by mHeight and drawn at the origin without a paint, so
            // it covers the whole canvas.
            if(mGenBgInteractive == null) {
                mGenBgInteractive = generateBackground(true);
            }
            canvas.drawBitmap(mGenBgInteractive,0.0f,0.0f,null);
        } else {
            if(mGenBgAmbient== null) {
                // Ambient with ambient-full 2 builds the full interactive layers; other ambient
                // settings build the reduced ambient background.
                mGenBgAmbient = generateBackground(fullMode == 2);
            }
            canvas.drawBitmap(mGenBgAmbient,0.0f,0.0f,null);
        }

        // --------------------------------------------------------------------------------------------------------------------------------
        // --------------------------------------------- Default Paramaters
        // --------------------------------------------------------------------------------------------------------------------------------

        final float centerX = mWidth / 2.0f;
        // Center of the canvas; hands and second dots rotate around it.
        final float centerY = mHeight / 2.0f;

        // All fields come from the shared time object, read once so every element shows the same
        // instant.
        int hours = mTime.getHours();
        int minutes = mTime.getMinutes();
        int seconds = mTime.getSeconds();
        int milliseconds = mTime.getMilliSeconds();

        // The leading zero setting switches both the hour pattern and the second time zone
        // pattern.
        boolean leadingZeroHour = mConfig.getLeadingZero();

        String di = "%d:%02d";
        String dih = "%d";
        // With a leading zero 7:05 prints as 07:05, without it as 7:05.
        if (leadingZeroHour) {
            di = "%02d:%02d";
            dih = "%02d";
        }


        // --------------------------------------------------------------------------------------------------------------------------------
        // --------------------------------------------- Digital Time
        // --------------------------------------------------------------------------------------------------------------------------------

        if (interactive || mConfig.getAmbientFull() == 2 || mConfig.getDigitalAmb()) {

            // Digital time is shown when interactive, with ambient-full 2, or when the
            // digital-in-ambient setting is on.
            String text;

            if (mConfig.getTwelveMode()) {
                // Twelve-hour conversion: 0 becomes 12, 13 becomes 1, 12 stays 12.
                text = String.format(dih, hours == 0 ? 12 : hours > 12 ? hours - 12 : hours);

            } else {
                text = String.format(dih, hours);

            }


            // Minutes always have two digits; their width positions the seconds right after them.
            String minutesText = String.format("%02d", minutes);
            float minutesWidth = Utils.getWidthFromString(minutesText, mDigitalMinutesPaint);

            // Seconds are padded to two digits as well, so 7 prints as 07.
            String secondsText = String.format("%02d", seconds);

            // The hour is shifted 5 design units left of the x 354 column used by the minutes.
            float tspace = 5f;


            // Hour on the line at y 308 and minutes on the line at y 370, both anchored at the
            // left.
            canvas.drawText(text, 354*mScale - tspace*mScale, 308*mScale, mDigitalHourPaint);
            canvas.drawText(minutesText, 354*mScale , 370*mScale, mDigitalMinutesPaint);

            // Seconds are only drawn interactively and not on a widget, since a widget is not
            // redrawn every second.
            if (interactive && !mIsWidget)
                canvas.drawText(secondsText, 354*mScale + minutesWidth, 370*mScale, mDigitalSecondsPaint);

            // AM covers hours 0 to 11 and PM 12 to 23.
            if (mConfig.getTwelveMode()) {
                if (hours < 12) {
                    canvas.drawText("AM", 354*mScale , 210*mScale, mTwelveTipsPaint);
                } else {
                    canvas.drawText("PM", 354*mScale , 210*mScale, mTwelveTipsPaint);
                }

            }

            // =========================================================================================================
            // ================  2ieme Timezone ========================================================================
            // =========================================================================================================
            if (mConfig.getSecondTimezone() != 0) {
                // Setting value n picks entry n - 1 of the timezones array; 0 turns the second
                // zone off, so a value of 3 reads entry 2.
                TimeZone othertz = TimeZone.getTimeZone(mContext.getResources().getStringArray(R.array.timezones)[mConfig.getSecondTimezone() - 1]);

                // The other zone's time comes from a fresh Calendar for the current moment, not
                // from mTime.
                Calendar otherCalendar = Calendar.getInstance(othertz);

                // HOUR_OF_DAY gives 0 to 23 in the other zone, converted below when twelve-hour
                // mode is on.
                int hour24s = otherCalendar.get(Calendar.HOUR_OF_DAY);
                int minute24s = otherCalendar.get(Calendar.MINUTE);

                // The display name is the last part of the zone ID with underscores turned into
                // spaces: America/Los_Angeles gives Los Angeles.
                String[] names = othertz.getID().split("/");
                String name = names[names.length - 1].replace("_", " ");
                // Names are first cut to eight characters, so Los Angeles becomes Los Ange.
                if (name.length() > 8) {
                    name = name.substring(0, 8);
                }


                // The second zone uses the same leading-zero pattern as the main hour, minutes
                // always in two digits.
                String tds = String.format(di, hour24s, minute24s);
                if (mConfig.getTwelveMode()) {
                    // Same twelve-hour conversion as the main hour, with AM or PM appended to the
                    // text.
                    int h = hour24s == 0 ? 12 : hour24s > 12 ? hour24s - 12 : hour24s;

                    tds = String.format(di, h, minute24s);
                    if (hour24s < 12) {
                        tds += " AM";
                    } else {
                        tds += " PM";

                    }
                }

                // Time at y 140 and the zone name under it at y 162.
                canvas.drawText(tds, 354*mScale, 140*mScale, mTzPaint);
                // Names longer than seven are cut to seven plus a dot: LOS ANGE becomes LOS ANG.,
                // while a seven-letter name stays whole.
                if (name.length() > 7) {
                    canvas.drawText((name.toUpperCase()).substring(0, 7) + ".", 354*mScale, 162*mScale, mTzPaint);
                } else {
                    canvas.drawText(name.toUpperCase(), 354*mScale, 162*mScale, mTzPaint);
                }
            }


        }

        // --------------------------------------------------------------------------------------------------------------------------------
        // --------------------------------------------- Digital Date
        // --------------------------------------------------------------------------------------------------------------------------------
        if (interactive || mConfig.getAmbientFull() == 2 || mConfig.getDateAmb()) {

            // Two date lines at y 442 and 470, shown on the same modes as the digital time but
            // controlled by the date-in-ambient setting.
            String tts = Utils.getWatchDate(true, mConfig.getForcedUsDate(), true);

            canvas.drawText(tts, 354*mScale, 442*mScale, mDate2Paint);

            // The second line respects the European and forced US date settings.
            tts = Utils.getWatchMonth(true, mConfig.getEuropeanDate(), mConfig.getForcedUsDate(), true);
            canvas.drawText(tts, 354*mScale, 470*mScale, mDatePaint);

        }
        // --------------------------------------------------------------------------------------------------------------------------------
        // --------------------------------------------- Second dots
        // --------------------------------------------------------------------------------------------------------------------------------


        if (mConfig.getDisplaySecondDots() && (interactive || mConfig.getAmbientFull() == 2)) {
            // Zero lit dots in ambient-full 2 or on a widget, so only the dimmed row from the
            // background shows.
            int kt = 0;
            if (interactive && !mIsWidget) {
                // Dots count seconds modulo ten with 0 shown as a full row: 37 s lights 7 dots, 40
                // s lights all 10.
                int currentSecond = seconds % 10;
                kt = currentSecond == 0 ? 10 : currentSecond;
            }

            // Lit dots are drawn over the dimmed row that generateBackground drew at the same
            // positions.
            displayTick(canvas, kt, mSecondPaint);
        }

        // --------------------------------------------------------------------------------------------------------------------------------
        // --------------------------------------------- Battery
        // --------------------------------------------------------------------------------------------------------------------------------
        if (interactive || fullMode == 2 || mConfig.getBatteryAmb()) {
            // Cadran Battery W
            if (!mConfig.getHideBattW()) {
                // Watch battery text ends at x 148 on the line at y 135, with the small watch icon
                // right of it.
                canvas.drawText(mWBatteryWatch.getAsText(mWidgetFormatter), 148*mScale, 135*mScale, mTextBatteryPaint);
                // The icon's bottom-right corner is pinned at design point 170,135 by subtracting
                // its own width and height.
                canvas.drawBitmap(mWatchSmallScaledBitmap, 170*mScale- (mWatchSmallScaledBitmap.getWidth()), 135*mScale- (mWatchSmallScaledBitmap.getHeight()), mBattPicPaint);

                // With ambient-full 0 the text and icon stay but the gauge picture is left out.
                if (interactive || fullMode != 0) {
                    // The gauge picture comes from the BridgeBattery array given in the
                    // constructor; a null result skips the gauge.
                    Bitmap battNow = ((BridgeBattery) (mWBatteryWatch.getBridgeData())).getBitmapBattery();
                    if (battNow != null) {
                        // The watch gauge sits with its bottom 2 units above the center line, the
                        // phone gauge 2 units below, matching the overlays in generateBackground.
                        canvas.drawBitmap(battNow, 42*mScale, centerY - 2*mScale - battNow.getHeight(), mBattPicPaint);
                    }
                }

            }
            // Cadran Battery  M
            if (!mConfig.getHideBattM() && mDataReady.get()) {
                // The phone gauge also needs mDataReady, and in ambient with ambient-full 0
                // nothing of it is drawn.
                if (interactive || fullMode != 0) {
                    canvas.drawText(mWBatteryMobile.getAsText(mWidgetFormatter), 148*mScale, 487*mScale, mTextBatteryPaint);
                    canvas.drawBitmap(mPhoneSmallScaledBitmap, 170*mScale- (mPhoneSmallScaledBitmap.getWidth()), 487*mScale- (mPhoneSmallScaledBitmap.getHeight()), mBattPicPaint);
                    Bitmap battNow = ((BridgeBattery) (mWBatteryMobile.getBridgeData())).getBitmapBattery();
                    if (battNow != null) {
                        // Top edge 2 units below the center line, the mirror of the watch gauge
                        // above it.
                        canvas.drawBitmap(battNow, 42*mScale, 2*mScale + centerY, mBattPicPaint);
                    }
                }

            }
        }

        // Complications are drawn interactively and in ambient unless ambient-full is 0; the
        // boolean passed to display is true for interactive or ambient-full 2.
        if (interactive || fullMode != 0) {

            if (mDataReady.get()) {
                // Every complication waits for mDataReady, except the center seconds hand that
                // replaces an empty center widget.
                mWidgetRight.display(canvas, mWidgetFormatter, interactive || fullMode == 2, mWidgetTextPaint, mWidgetPicPaint,mTickUnColoredBattBigPaint,mTickColoredBattBigPaint);
            }

            // An empty center widget becomes a seconds cadran, whose ticks were drawn into the
            // background; in ambient an empty center draws nothing.
            if (mWidgetCenter.isNone() && interactive) {
                float len = 45f;

                float rot;

                if (mIsWidget) {
                    // On a widget the hand shows minutes: 15 min 30 s gives (15 + 0.5) * 6 = 93
                    // degrees.
                    rot = (minutes + seconds / 60f) * 6f;
                } else {
                    // Otherwise it shows seconds, 6 degrees per second, so 15 s is 90 degrees.
                    rot = seconds * 6f;

                    if ( mConfig.getSmoothAnim()!= 0) {
                        // Smooth animation adds the milliseconds: 15 s and 500 ms give 90 + 3 = 93
                        // degrees.
                        rot += milliseconds * 6f / 1000f;
                    }
                }

                float posX = mScale * 145;

                // The rotation is undone by restore so the shortcut labels drawn next are not
                // turned.
                canvas.save();
                canvas.rotate(rot, posX, centerY);

                // A 45-unit line straight up from the cadran hub, turned by the rotation above.
                canvas.drawLine(posX, centerY, posX, centerY - len*mScale, mTickCadranBigPaint);

                canvas.restore();
            } else if (mDataReady.get()) {
                // A center widget with a type is displayed like the other two once data is ready.
                mWidgetCenter.display(canvas, mWidgetFormatter, interactive || fullMode == 2, mWidgetTextPaint, mWidgetPicPaint,mTickUnColoredBattBigPaint,mTickColoredBattBigPaint);
            }

            if ( mDataReady.get()) {
                mWidgetLeft.display(canvas, mWidgetFormatter, interactive || fullMode == 2, mWidgetTextPaint, mWidgetPicPaint,mTickUnColoredBattBigPaint,mTickColoredBattBigPaint);
            }

        }
        // --------------------------------------------------------------------------------------------------------------------------------
        // --------------------------------------------- Shortcut
        // --------------------------------------------------------------------------------------------------------------------------------

        if (!mConfig.getShortcutHide() && (interactive || mConfig.getAmbientFull() == 2 || mConfig.getAmbientDeco())) {
            // Round faces inset the label arcs 26 and 12 units from the edge; square faces use
            // negative insets, pushing the arcs outside the edge toward the corners.
            float cr = 26*mScale;
            float cl = 12*mScale;


            // Square faces need the larger negative offsets because their corners lie farther out
            // than the round face's edge.
            if (!mIsRound) {
                cr = -10*mScale;
                cl = -24*mScale;
            }

            Path topPathR = new Path();
            // The arc spans 40 degrees centered on 3 o'clock; its oval uses mWidth for both sides.
            topPathR.addArc(new RectF(cr, cr, mWidth - cr, mWidth - cr), -20, 40);

            Path topPathL = new Path();
            // This arc is centered on 9 o'clock with a negative sweep, so its text runs the
            // opposite way from the top arc.
            topPathL.addArc(new RectF(cl, cl, mWidth - cl, mWidth - cl), 200, -40);


            canvas.save();
            // Turning the canvas by -135 degrees moves the 3 o'clock arc to the upper-left corner
            // and the 9 o'clock arc to the lower-right.
            canvas.rotate(-135, centerX, centerY);
            mShortcutTLeft.displayAsTextOnPath(canvas, topPathR, 0, 0, mShortcutPaint);
            mShortcutBRight.displayAsTextOnPath(canvas, topPathL, 0, 0, mShortcutPaint);
            // A further 90 degrees, -45 in all, brings the same two arcs to the upper-right and
            // lower-left corners.
            canvas.rotate(90, centerX, centerY);
            mShortcutTRight.displayAsTextOnPath(canvas, topPathR, 0, 0, mShortcutPaint);
            mShortcutBLeft.displayAsTextOnPath(canvas, topPathL, 0, 0, mShortcutPaint);
            canvas.restore();

        }

        // --------------------------------------------------------------------------------------------------------------------------------
        // --------------------------------------------- Locker
        // --------------------------------------------------------------------------------------------------------------------------------

        if (mConfig.getLockerActivated()) {
            // The locker uses the battery picture paint, so it follows the hour color.
            mLocker.display(canvas, mBattPicPaint);
        }

        // While the toggle is on the frame ends here and no hands are drawn.
        if (mToggle.get()) return;

        // --------------------------------------------------------------------------------------------------------------------------------
        // --------------------------------------------- Needles
        // --------------------------------------------------------------------------------------------------------------------------------
        if (!interactive && mConfig.getAmbientFull() != 2)
        {
            // Ambient hands need the hands-in-ambient setting and use the A needle variants with
            // no seconds hand rotation.
            if (mConfig.getNeedlesAmb()) {
                // hours % 12 folds 15 to 3; at 3:30 totalHours is 3.5.
                float totalHours = hours % 12;
                totalHours += minutes / 60f;
                float totalMinutes = minutes;
                totalMinutes += seconds / 60f;

                // 30 degrees per hour and 6 per minute: 3:30 gives 105 degrees for the hour hand
                // and 180 for the minute hand.
                float rotHour = 30f * totalHours ;
                float rotMinute = 6f * totalMinutes ;

                canvas.save();

                // Each shadow turns around a pivot 5 units right and below the center and is drawn
                // 5 units off too, so it keeps the same offset at every angle.
                canvas.rotate(rotHour, centerX + 5 * mScale, centerY + 5 * mScale);
                canvas.drawBitmap(mHoursShScaledBitmap, centerX - mHoursShScaledBitmap.getWidth() / 2 + 5 * mScale, centerY - mHoursShScaledBitmap.getHeight() / 2 + 5 * mScale, mNeedlesPaint);
                canvas.restore();

                canvas.save();

                canvas.rotate(rotHour, centerX, centerY);

                canvas.drawBitmap(mHoursAScaledBitmap, centerX - mHoursAScaledBitmap.getWidth() / 2, centerY - mHoursAScaledBitmap.getHeight() / 2, mNeedlesPaint);

                canvas.restore();

                canvas.save();
                canvas.rotate(rotMinute, centerX + 5 * mScale, centerY + 5 * mScale);
                canvas.drawBitmap(mMinutesShScaledBitmap, centerX - mMinutesShScaledBitmap.getWidth() / 2 + 5 * mScale, centerY - mMinutesShScaledBitmap.getHeight() / 2 + 5 * mScale, mNeedlesPaint);

                canvas.restore();

                canvas.save();
                canvas.rotate(rotMinute, centerX, centerY);
                canvas.drawBitmap(mMinutesAScaledBitmap, centerX - mMinutesAScaledBitmap.getWidth() / 2, centerY - mMinutesAScaledBitmap.getHeight() / 2, mNeedlesPaint);
                canvas.restore();

                // This needle layer is drawn centered without any rotation.
                canvas.drawBitmap(mSecondsAScaledBitmap, centerX - mSecondsAScaledBitmap.getWidth() / 2, centerY - mSecondsAScaledBitmap.getHeight() / 2, mNeedlesPaint);
            }
        }
        else if(mConfig.getNeedles()){
            // Interactive hands, also used for ambient-full 2, need the hands setting; the angles
            // are computed as in the ambient branch.
            float totalHours = hours % 12;
            totalHours += minutes / 60f;
            float totalMinutes = minutes;
            totalMinutes += seconds / 60f;

            float rotHour = 30f * totalHours ;
            float rotMinute = 6f * totalMinutes ;

            canvas.save();

            // Shadow first so the hand layers drawn afterwards cover it.
            canvas.rotate(rotHour, centerX + 5 * mScale, centerY + 5 * mScale);
            canvas.drawBitmap(mHoursShScaledBitmap, centerX - mHoursShScaledBitmap.getWidth() / 2 + 5 * mScale, centerY - mHoursShScaledBitmap.getHeight() / 2 + 5 * mScale, mNeedlesPaint);
            canvas.restore();

            canvas.save();

            canvas.rotate(rotHour, centerX, centerY);

            // Each hand has three layers in order: plain base, elements-colored layer, then a
            // plain top layer.
            canvas.drawBitmap(mHoursScaledBitmap, centerX - mHoursScaledBitmap.getWidth() / 2, centerY - mHoursScaledBitmap.getHeight() / 2, mNeedlesPaint);
            // The middle layer goes through mNeedlesColoredPaint and so takes the elements color.
            canvas.drawBitmap(mHoursBScaledBitmap, centerX - mHoursBScaledBitmap.getWidth() / 2, centerY - mHoursBScaledBitmap.getHeight() / 2, mNeedlesColoredPaint);
            canvas.drawBitmap(mHoursCScaledBitmap, centerX - mHoursCScaledBitmap.getWidth() / 2, centerY - mHoursCScaledBitmap.getHeight() / 2, mNeedlesPaint);

            canvas.restore();

            canvas.save();
            canvas.rotate(rotMinute, centerX + 5 * mScale, centerY + 5 * mScale);
            canvas.drawBitmap(mMinutesShScaledBitmap, centerX - mMinutesShScaledBitmap.getWidth() / 2 + 5 * mScale, centerY - mMinutesShScaledBitmap.getHeight() / 2 + 5 * mScale, mNeedlesPaint);

            canvas.restore();

            canvas.save();
            canvas.rotate(rotMinute, centerX, centerY);
            canvas.drawBitmap(mMinutesScaledBitmap, centerX - mMinutesScaledBitmap.getWidth() / 2, centerY - mMinutesScaledBitmap.getHeight() / 2, mNeedlesPaint);
            canvas.drawBitmap(mMinutesBScaledBitmap, centerX - mMinutesBScaledBitmap.getWidth() / 2, centerY - mMinutesBScaledBitmap.getHeight() / 2, mNeedlesColoredPaint);
            canvas.drawBitmap(mMinutesCScaledBitmap, centerX - mMinutesCScaledBitmap.getWidth() / 2, centerY - mMinutesCScaledBitmap.getHeight() / 2, mNeedlesPaint);
            canvas.restore();

            // A turning seconds hand is only drawn interactively on a full face, matching the
            // digital seconds.
            if (!mIsWidget && interactive) {
                // 6 degrees per second, plus the millisecond share when smooth animation is on.
                float rotSeconds = seconds * 6f;

                if (mConfig.getSmoothAnim() != 0) {
                    rotSeconds += milliseconds * 6f / 1000f;
                }

                canvas.save();
                // Seconds shadow uses the same 5-unit offset pivot as the other shadows.
                canvas.rotate(rotSeconds, centerX + 5 * mScale, centerY + 5 * mScale);
                canvas.drawBitmap(mSecondsShScaledBitmap, centerX + 5 * mScale - mSecondsShScaledBitmap.getWidth() / 2, centerY + 5 * mScale - mSecondsShScaledBitmap.getHeight() / 2, mNeedlesPaint);
                canvas.restore();

                canvas.save();
                canvas.rotate(rotSeconds, centerX, centerY);
                canvas.drawBitmap(mSecondsScaledBitmap, centerX - mSecondsScaledBitmap.getWidth() / 2, centerY - mSecondsScaledBitmap.getHeight() / 2, mNeedlesColoredPaint);
                canvas.restore();
            } else {
                // On a widget or in ambient-full 2 a fixed centered layer replaces the turning
                // seconds hand.
                canvas.drawBitmap(mSeconds2ScaledBitmap, centerX - mSeconds2ScaledBitmap.getWidth() / 2, centerY - mSeconds2ScaledBitmap.getHeight() / 2, mNeedlesColoredPaint);
            }
        }

    }


    /**
     * Renders the static layers of one mode into a new full-size bitmap; drawNow caches the
     * result, so the paints it uses are frozen into it.
     */
    private Bitmap generateBackground(boolean interactive) {
        // ARGB_8888 at the surface size, so it can be drawn at the origin and fill the canvas.
        Bitmap bg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
          Logger.d(TAG, "generateBackground: ");
            // A changed background index recycles the old scaled image here before it is reloaded
            // below.
            if (mNeedRecycleBg) {
                if (mBgScaledBitmap != null) mBgScaledBitmap.recycle();
                mBgScaledBitmap = null;
                mNeedRecycleBg = false;
            }
            // Reload at the current index and scale, as changeSurface does.
            if (mBgScaledBitmap == null) {

                TypedArray bgArray = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
                Drawable bgDrawable = bgArray.getDrawable(mBgIdx);
                bgArray.recycle();
                Bitmap bgBitmap = ((BitmapDrawable) bgDrawable).getBitmap();
                mBgScaledBitmap = Bitmap.createScaledBitmap(bgBitmap, (int) (bgBitmap.getWidth() * mScale), (int) (bgBitmap.getHeight() * mScale), true);
            }
        final float centerY = mHeight / 2.0f;

        // The plain rectangle is always drawn first, black in reduced ambient, and the image
        // layers go on top.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackgroundPaint);


        // Interactive and ambient-full 2 get every layer; other ambient settings get the reduced
        // set in the else branch.
        if (interactive || mConfig.getAmbientFull() == 2) {
                if (!mBgIsPlainColor)
                    canvas.drawBitmap(mBgScaledBitmap, 0, 0, mBlenderBgPaint);
                // Layer order: background image through the blend filter, digital layer tinted by
                // the interactive color, then the colored layer tinted by the elements color.
                canvas.drawBitmap(mBgDigitScaledBitmap, 0, 0, mBackgroundDigitalPaint);
                canvas.drawBitmap(mBgColoredScaledBitmap, 0, 0, mNeedlesColoredPaint);
             // Battery overlays sit at the same spots as the gauges drawn in drawNow, each hidden
             // with its battery setting.
             if (!mConfig.getHideBattM()) canvas.drawBitmap(mBattMOverlayScaledBitmap, 42*mScale, centerY + 2*mScale, mBattPicPaint);
             if (!mConfig.getHideBattW())
                    canvas.drawBitmap(mBattWOverlayScaledBitmap, 42*mScale, centerY - 2*mScale - mBattWOverlayScaledBitmap.getHeight(), mBattPicPaint);

                // The shape-specific overlay is drawn last without a paint, above all tinted
                // layers.
                canvas.drawBitmap(mBg2ScaledBitmap, 0, 0, null);


                // An empty face name draws nothing; the name sits at design point 375,90.
                if (mConfig.getWfName().length() > 0) canvas.drawText(mConfig.getWfName(), 375*mScale, 90*mScale, mTitlePaint);
                // When getBrandName is set, a fixed brand line is drawn 16 units below the name in
                // the second title paint.
                if (mConfig.getBrandName()) canvas.drawText("BY NORDLIGHT", 375*mScale, 106*mScale, mSecondTitlePaint);

                // The outer ring of ticks is baked into the background, so ticks cost nothing per
                // frame.
                printTick(canvas,true);

                // The center cadran is only baked when the center widget is empty, labelled min on
                // a widget and sec otherwise.
                if (mWidgetCenter.isNone()) {
                    if (mIsWidget) {
                        displayCadran(canvas, 145 * mScale, centerY, 76 * mScale, "min");
                    } else {
                        displayCadran(canvas, 145 * mScale, centerY, 76 * mScale, "sec");
                    }
                }

                // All ten dots are drawn dimmed; drawNow lights the current count on top.
                if (mConfig.getDisplaySecondDots()) {
                    displayTick(canvas, 10, mSecondSubPaint);
                }

        }else {
            // The ambient decoration layer is tinted by the widget picture paint, the ambient
            // color in reduced ambient, and the tick ring is drawn over it.
            if (mConfig.getAmbientDeco()) {
                canvas.drawBitmap(mBgAmbScaledBitmap, 0, 0, mWidgetPicPaint);
                printTick(canvas,false);
            }
            // Battery overlays appear in ambient only with ambient-full 1 and the
            // battery-in-ambient setting.
            if (mConfig.getAmbientFull() == 1 && mConfig.getBatteryAmb()){
                if (!mConfig.getHideBattM()) canvas.drawBitmap(mBattMOverlayScaledBitmap, 42*mScale, centerY + 2*mScale, mBattPicPaint);
                if (!mConfig.getHideBattW()) canvas.drawBitmap(mBattWOverlayScaledBitmap, 42*mScale, centerY - 2*mScale-mBattWOverlayScaledBitmap.getHeight(), mBattPicPaint);
            }
        }

        return bg;
    }

    /**
     * Draws a 60-tick dial around px,py with a filled hub and a label below it.
     */
    private void displayCadran(Canvas canvas, float px, float py, float radiusOutside, String label) {

        // Five-minute ticks run from 18 to 4 units inside the radius and the others from 18 to 8,
        // so the latter are 4 units shorter.
        float subTickOO = radiusOutside - 4*mScale;
        float subTickOI = radiusOutside - 18*mScale;

        float subTickOFarO = radiusOutside - 8 * mScale;
        float subTickOFarI = radiusOutside - 18 * mScale;

        // j steps 6 degrees; sin gives x and minus cos gives y, so j 0 points straight up and
        // angles grow clockwise.
        for (int j = 0; j < 60; j++) {
            double a = (float) (j * Math.PI * 2.0 / 60.0);
            float c = (float) Math.cos(a);
            float s = (float) Math.sin(a);

            // Every fifth tick, j 0, 5, 10 and so on, uses the longer small tick.
            if (j % 5 == 0) {
                canvas.drawLine(px + s * subTickOI, py - c * subTickOI, px + s * subTickOO, py - c * subTickOO, mTickCadranSmallPaint);
            } else {
                canvas.drawLine(px + s * subTickOFarI, py - c * subTickOFarI, px + s * subTickOFarO, py - c * subTickOFarO, mTickCadranVerySmallPaint);
            }

        }
        // Hub disc of radius 10 units; the hand drawn in drawNow starts from this point.
        canvas.drawCircle(px, py, 10*mScale, mTickCadranSmallPaint);
        // The label is centered 35 units below the hub.
        canvas.drawText(label, px, py + 35*mScale, mCadranTextPaint);
    }

    /**
     * Draws the outer tick ring in 240 steps of 1.5 degrees, leaving gaps for the hour positions,
     * the second dots and the shortcut labels.
     */
    private void printTick(Canvas canvas,  boolean interactive) {
        // --------------------------------------------------------------------------------------------------------------------------------
        // --------------------------------------------- Print tick Small and tiny
        // --------------------------------------------------------------------------------------------------------------------------------
        float centerX = mWidth / 2.0f;
        float centerY = mHeight / 2.0f;

        // Minute ticks run from 22 to 8 units inside the edge, sub-minute ticks from 22 to 14.
        float smallTickOO = 8*mScale ;
        float smallTickOI = 22*mScale ;

        // Edge offsets become radii from the center by subtracting them from centerY.
        float verySmallTickOO = centerY - smallTickOO;
        float verySmallTickOI = centerY - smallTickOI;

        float smallTickOFarO = 14 * mScale ;
        float smallTickOFarI = 22 * mScale ;

        float verySmallTickOFarO = centerY - smallTickOFarO;
        float verySmallTickOFarI = centerY - smallTickOFarI;

      // The ticks under the dots are drawn in ambient when ambient-full is not 2, because the dots
      // are not shown then.
      boolean activateTen = mConfig.getAmbientFull() != 2;
      boolean isInAmbientMode = isInAmbientMode();

        // Round faces place the ticks on a circle; square faces project them onto the four edges.
        if (mIsRound) {

            // Step i covers 1.5 degrees, so i 20 is one hour and i 4 one minute.
            for (int i = 0; i < 240; i++)

            {
                double a = (float) (i * Math.PI * 2.0 / 240.0);
                float s = (float) Math.sin(a);
                float c = (float) Math.cos(a);

                // i % 4 == 0 marks minute positions; i % 5 != 0 then drops multiples of 20, the
                // hour positions.
                if (i % 4 == 0) {
                    if (i % 5 != 0) {
                        // Steps 41 to 79 span 61.5 to 118.5 degrees, where displayTick puts the
                        // dots at 66 to 114 degrees.
                        if(i>40&&i<80) {
                            // Ticks under the second dots are hidden while the dots are shown
                            if (!mConfig.getDisplaySecondDots() || (activateTen && isInAmbientMode)) {
                                canvas.drawLine(centerX + verySmallTickOI * s, centerY - verySmallTickOI * c, centerX + verySmallTickOO * s, centerY - verySmallTickOO * c, mTickSmallPaint);
                            }
                        }else {
                          // (i / 20 - 1) % 3 is 0 for hours 1, 4, 7 and 10, i 20-39, 80-99,
                          // 140-159 and 200-219, the sectors behind the corner labels; hiding the
                          // shortcuts brings those ticks back.
                          if(mConfig.getShortcutHide()||(Math.floor(i / 20) - 1) % 3 != 0) {
                              canvas.drawLine(centerX + verySmallTickOI * s, centerY - verySmallTickOI * c, centerX + verySmallTickOO * s, centerY - verySmallTickOO * c, mTickSmallPaint);
                          }
                        }
                    }
                } else {

                    // Sub-minute ticks only where i % 20 is 4 to 16, which leaves a clear zone
                    // around each hour position.
                    if(i%20>3&&i%20<17) {

                        if (i > 40 && i < 80) {
                            if (!mConfig.getDisplaySecondDots() || (activateTen && isInAmbientMode)) {
                                canvas.drawLine(centerX + verySmallTickOFarI * s, centerY - verySmallTickOFarI * c, centerX + verySmallTickOFarO * s, centerY - verySmallTickOFarO * c, mTickVerySmallPaint);

                            }
                        } else {
                          if(mConfig.getShortcutHide()||(Math.floor(i / 20) - 1) %3 != 0) {
                              canvas.drawLine(centerX + verySmallTickOFarI * s, centerY - verySmallTickOFarI * c, centerX + verySmallTickOFarO * s, centerY - verySmallTickOFarO * c, mTickVerySmallPaint);
                          }
                        }
                    }
                }

            }

        } else {
            // Each pass draws one edge at the top, then the canvas turns 90 degrees for the next
            // edge.
            canvas.save();
            // i starts at 210, the step for -45 degrees, so it keeps the same index as the round
            // loop while k sweeps from -45 to just under +45 degrees.
            int i = 210;
            int w = 0;
            while (w < 4) {
                for (int k = -30; k < 30; k++) {

                    float atan = (float) (k * Math.PI * 2.0 / 240.0);
                    // tan of the angle times the fixed distance from center gives the x offset
                    // along the top edge, which keeps each tick aimed at the center.
                    float s = (float) Math.tan(atan);

                    if (i % 4 == 0) {
                        if (i % 5 != 0) {
                            if (i > 40 && i < 80 ) {
                                if (!mConfig.getDisplaySecondDots() || (activateTen && isInAmbientMode)) {
                                    canvas.drawLine(centerX + verySmallTickOO * s, centerY - verySmallTickOO, centerX + verySmallTickOI * s, centerY - verySmallTickOI, mTickSmallPaint);
                                }
                            } else {
                                    canvas.drawLine(centerX + verySmallTickOO * s, centerY - verySmallTickOO, centerX + verySmallTickOI * s, centerY - verySmallTickOI, mTickSmallPaint);

                            }
                        }
                    } else {
                        if(i%20>3&&i%20<17) {
                            if (i > 40 && i < 80 ) {
                                if (!mConfig.getDisplaySecondDots() || (activateTen && isInAmbientMode)) {
                                    canvas.drawLine(centerX + verySmallTickOFarO * s, centerY - verySmallTickOFarO, centerX + verySmallTickOFarI * s, centerY - verySmallTickOFarI, mTickVerySmallPaint);
                                }
                            } else {

                                 canvas.drawLine(centerX + verySmallTickOFarO * s, centerY - verySmallTickOFarO, centerX + verySmallTickOFarI * s, centerY - verySmallTickOFarI, mTickVerySmallPaint);

                            }
                        }
                    }
                    i++;
                    // After 30 steps i reaches 240 and wraps to 0, the 12 o'clock position, at k
                    // 0.
                    if (i == 240) i = 0;
                }
                w++;
                // Rotating by 90 degrees after each edge moves the next 60 indices to the next
                // side.
                canvas.rotate(90, centerX, centerY);
            }
            canvas.restore();
        }
    }


    /**
     * Draws the first stop of the ten second dots, so stop 0 draws none and 10 draws the full row.
     */
    private void displayTick(Canvas canvas, int stop, Paint paint) {
        // Dots sit 18 units inside the edge; mWidth / 2 is integer division, so an odd width
        // rounds the center down.
        float rvar = 18*mScale;

        float rvarw = mWidth / 2;
        float xCenterA;
        float yCenterA;


        if (mIsRound) {
            for (int k = 0; k < stop; k++) {
                // Angles are in minutes of a 60-minute dial: 11, 11.77 up to 14.08 for the first
                // five, then 15.85 to 18.93, leaving a gap around 15 (3 o'clock).
                double angle = (float) ((k < 5 ? k * 0.77f + 11f : k * 0.77f + 12f) * Math.PI * 2D / 60);
                float xOffAlt = ((float) Math.sin(angle)) * (rvarw - rvar);
                float yOffAlt = ((float) Math.cos(angle)) * (rvarw - rvar);

                xCenterA = mWidth / 2 + xOffAlt;
                // Both coordinates are measured from mWidth / 2, so the dots assume a square
                // surface.
                yCenterA = mWidth / 2 - yOffAlt;

                canvas.drawCircle(xCenterA, yCenterA, 8*mScale, paint);
            }
        } else {

            // Square faces put the dots in a column at x 584, 25 units apart.
            for (int k = 0; k < stop; k++) {
                if (k < 5) {
                    xCenterA = 584*mScale;
                    // The first five run from y 170 to 270 and the rest from 330 to 430, leaving a
                    // gap around the center at y 300.
                    yCenterA = 170*mScale + k * 25 * mScale;
                }
                else {
                    xCenterA = 584*mScale;
                    yCenterA = 330*mScale + (k - 5) * 25 * mScale;
                }
                canvas.drawCircle(xCenterA, yCenterA, 8*mScale, paint);
            }
        }
    }


}
