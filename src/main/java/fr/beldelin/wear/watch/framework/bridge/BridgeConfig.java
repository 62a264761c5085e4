package fr.beldelin.wear.watch.framework.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * The face's config as the painter reads it: one getter per config key, each with the default that
 * the engine writes when the key is missing.
 */
public class BridgeConfig {

    private final String mWfName;
    private final Map<String, Integer> mValues = new HashMap<>();

    public BridgeConfig(final String wfName) {
        mWfName = wfName;
    }

    /**
     * Shares the object's lock with getInt, so the map is never read and written at once.
     */
    public synchronized void setValue(final String key, final int value) {
        mValues.put(key, value);
    }

    public synchronized int getInt(final String key, final int defaultValue) {
        final Integer value = mValues.get(key);
        // A missing key yields the default, and nothing is stored for it.
        return value == null ? defaultValue : value;
    }

    private boolean is(final String key, final int defaultValue) {
        // Any non-zero value counts as on.
        return getInt(key, defaultValue) != 0;
    }

    /**
     * Parses the config as the watch sends it to the phone: "KEY=value;KEY=value".
     */
    public static Map<String, Integer> decode(final String text) {
        final Map<String, Integer> values = new HashMap<>();
        // Empty text gives an empty map. For example, "A=1;=2;B;C=x" gives {A=1}, and with a
        // repeated key the later entry wins.
        for (final String entry : text.split(";")) {
            final int eq = entry.indexOf('=');
            if (eq > 0) {
                try {
                    // Text after the first '=' must be a whole int: "A=1=2" and out-of-range
                    // numbers throw here and are skipped.
                    values.put(entry.substring(0, eq), Integer.parseInt(entry.substring(eq + 1)));
                } catch (NumberFormatException ignored) {
                    // a malformed entry is skipped
                }
            }
        }
        return values;
    }

    /** The face's name, drawn on its dial. */
    public String getWfName() {
        return mWfName;
    }

    /** 0: dimmed ambient without complications, 1: dimmed with them, 2: interactive look kept. */
    public int getAmbientFull() {
        return getInt("AMBIENT_FULL", 0);
    }

    public boolean getAmbientDeco() {
        return is("AMBIENT_DECO", 1);
    }

    public boolean getNeedles() {
        return is("NEEDLES", 1);
    }

    public boolean getNeedlesAmb() {
        return is("NEEDLESAMB", 1);
    }

    public boolean getDigitalAmb() {
        return is("DIGITALAMB", 1);
    }

    public boolean getBatteryAmb() {
        return is("BATTERYAMB", 1);
    }

    public boolean getDateAmb() {
        return is("DATEAMB", 1);
    }

    public boolean getDisplaySecondDots() {
        return is("SECOND_DOTS", 1);
    }

    public int getSmoothAnim() {
        return getInt("SMOOTH_ANIM", 0);
    }

    public boolean getHideBattM() {
        return is("WIDGET_HIDE_BATTERY_M", 0);
    }

    public boolean getHideBattW() {
        return is("WIDGET_HIDE_BATTERY_W", 0);
    }

    public boolean getBurnProtect() {
        return is("BURNPROTECT", 0);
    }

    public boolean getAmbientKeep() {
        return is("AMBIENT_KEEP", 0);
    }

    /**
     * The defaults from here to getBrandName mirror those in SettingsGeneralActivity and
     * SettingsInteractivityActivity, so change both together.
     */
    public boolean getTwelveMode() {
        return is("TWELVE_MODE", 0);
    }

    public boolean getLeadingZero() {
        return is("LEADING_ZERO", 0);
    }

    /** 0 for none, else the position in the timezones array plus one. */
    public int getSecondTimezone() {
        return getInt("SECOND_TIMEZONE", 0);
    }

    public boolean getEuropeanDate() {
        return is("EUROPEAN_DATE", 1);
    }

    public boolean getForcedUsDate() {
        return is("FORCED_US_DATE", 0);
    }

    public boolean getShortcutHide() {
        return is("SHORTCUT_HIDE", 0);
    }

    public boolean getLockerActivated() {
        return is("LOCKER", 0);
    }

    public boolean getBrandName() {
        return is("BRAND_NAME", 1);
    }
}
