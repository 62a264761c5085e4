// Stand-in for Play Services' DataMap (not served here): really stores Int/Long/Float/String.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** Typed key/value map; keys are sorted, so equal maps give equal bytes. */
public class DataMap {
    private final TreeMap<String, Object> mMap = new TreeMap<>();

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putFloat(String key, float value) {
        mMap.put(key, value);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return get(key, Integer.class, defaultValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return get(key, Long.class, defaultValue);
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        return get(key, Float.class, defaultValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    /** The value if it has the asked type, else the default. */
    private <T> T get(String key, Class<T> type, T defaultValue) {
        Object v = mMap.get(key);
        return type.isInstance(v) ? type.cast(v) : defaultValue;
    }

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    /** A sorted copy of the keys. */
    public Set<String> keySet() {
        return new TreeSet<>(mMap.keySet());
    }

    public void remove(String key) {
        mMap.remove(key);
    }

    public void putAll(DataMap other) {
        mMap.putAll(other.mMap);
    }

    public int size() {
        return mMap.size();
    }

    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    /** Count, then per entry: key, type tag (I, L, F, S, N for null) and value. */
    public byte[] toByteArray() {
        // Writes a byte layout of this class's own, not the encoding that Play Services'
        // DataMap.toByteArray produces, so bytes from the real library cannot be read by
        // fromByteArray here, nor the other way round.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(mMap.size());
            for (Map.Entry<String, Object> e : mMap.entrySet()) {
                out.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v instanceof Integer) {
                    out.writeByte('I');
                    out.writeInt((Integer) v);
                } else if (v instanceof Long) {
                    out.writeByte('L');
                    out.writeLong((Long) v);
                } else if (v instanceof Float) {
                    out.writeByte('F');
                    out.writeFloat((Float) v);
                } else if (v != null) {
                    out.writeByte('S');
                    out.writeUTF((String) v);
                } else {
                    out.writeByte('N');
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Reads what toByteArray wrote; null or no bytes give an empty map. */
    public static DataMap fromByteArray(byte[] data) {
        DataMap map = new DataMap();
        if (data == null || data.length == 0) {
            return map;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            for (int n = in.readInt(); n > 0; n--) {
                String key = in.readUTF();
                int tag = in.readByte();
                map.mMap.put(key, tag == 'I' ? (Object) in.readInt()
                        : tag == 'L' ? (Object) in.readLong() : tag == 'F' ? (Object) in.readFloat()
                        : tag == 'S' ? in.readUTF() : null);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataMap && mMap.equals(((DataMap) o).mMap);
    }

    @Override
    public int hashCode() {
        return mMap.hashCode();
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
