/*
 * Runs the watch face: its engine builds a WatchFacePainterWear, registers the painter's battery,
 * widget, shortcut, toggle and locker areas so they can react to input, and seeds config defaults.
 * When mIsIphone is set it also picks a default left-dial complication provider and a different
 * left widget default. Several defaults here match the fallbacks the settings screens use, so the
 * face and its settings start from the same values.
 */
package fr.beldelin.wear.watch.cvoid;

import android.graphics.Color;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.frameworkwear.service.AbstractWatchFaceService;

public class WatchFaceService extends AbstractWatchFaceService {

    @Override
    protected Engine createEngine() {
        return new Engine();
    }

    public class Engine extends AbstractEngine {

        @Override
        public void onCreate(final SurfaceHolder surfaceHolder) {
            // Must run first: mPainter is read next, and if it is still null the field reads below
            // throw.
            super.onCreate(surfaceHolder);

            // The cast holds because createPainter returns a WatchFacePainterWear, which is a
            // WatchFacePainter subclass.
            final WatchFacePainter painter = ((WatchFacePainter) mPainter);

            addInteractiveArea(painter.mWBatteryWatch);
            addInteractiveArea(painter.mWBatteryMobile);

            addWidgetInteractiveArea(painter.mWidgetLeft);
            addWidgetInteractiveArea(painter.mWidgetCenter);
            addWidgetInteractiveArea(painter.mWidgetRight);
            addShortcutInteractiveArea(painter.mShortcutBLeft);
            addShortcutInteractiveArea(painter.mShortcutBRight);
            addShortcutInteractiveArea(painter.mShortcutTRight);
            addShortcutInteractiveArea(painter.mShortcutTLeft);

            addInteractiveArea(painter.mToggle);
            addLocker(painter.mLocker);
        }

        @Override
        protected AbstractWatchFacePainter createPainter() {
            // The engine itself is passed as the interactive area user.
            return new WatchFacePainterWear(WatchFaceService.this.getBaseContext(), this, mPathGiver, mConfig);
        }

        @Override
        protected void initializeComplications() {
            super.initializeComplications();
            if (mIsIphone) {
                // Slot id and type go to the left dial complication; when mIsIphone is false
                // nothing changes here.
                setDefaultSystemComplicationProvider(WatchFacePainter.LEFT_DIAL_COMPLICATION, 4, ComplicationData.TYPE_SHORT_TEXT);
            }
        }

        @Override
        protected void setDefaultValuesForMissingConfigKeys(final DataMap mapToAddTo) {
            // Superclass defaults go into the map first, then this face's own keys.
            super.setDefaultValuesForMissingConfigKeys(mapToAddTo);
            // The left widget fallback depends on mIsIphone: 8 when set, the weather type
            // otherwise.
            addIntKeyIfMissing(mapToAddTo, "WIDGET_LEFT", mIsIphone ? 8 : InteractiveAreaWidget.TYPE_WEATHER);
            addIntKeyIfMissing(mapToAddTo, "WIDGET_CENTER", 7);
            addIntKeyIfMissing(mapToAddTo, "WIDGET_RIGHT", InteractiveAreaWidget.TYPE_WEEK);
            addIntKeyIfMissing(mapToAddTo, "SHORTCUT_BLEFT", 3);
            addIntKeyIfMissing(mapToAddTo, "SHORTCUT_BRIGHT", 8);
            addIntKeyIfMissing(mapToAddTo, "SHORTCUT_TLEFT", 0);
            addIntKeyIfMissing(mapToAddTo, "SHORTCUT_TRIGHT", 4);
            addIntKeyIfMissing(mapToAddTo, "BACKGROUND_SW", 0);
            addIntKeyIfMissing(mapToAddTo, "BACKGROUND_COL", Color.BLACK);
            addIntKeyIfMissing(mapToAddTo, "BACKGROUND_IDX", 10);
            // These four colors use the same resources that SettingsDisplayActivity shows as
            // defaults, so change both together.
            addIntKeyIfMissing(mapToAddTo, "ELEMENTS_COLOR", getResources().getColor(R.color.deeporange400_color_widgets_border));
            addIntKeyIfMissing(mapToAddTo, "BG_BLEND_COLOR", Color.WHITE);
            addIntKeyIfMissing(mapToAddTo, "BG_COLOR", getResources().getColor(R.color.grey600_color_widgets_center));
            addIntKeyIfMissing(mapToAddTo, "HOUR_COLOR", getResources().getColor(R.color.white));
            addIntKeyIfMissing(mapToAddTo, "DIGIT_TEXT_COLOR", getResources().getColor(R.color.amber100_color_needle));
        }
    }
}
