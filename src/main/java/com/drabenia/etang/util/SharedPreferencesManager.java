/*
 * Stores and reads settings in the private "LOCAL_CONFIG" preferences file through one
 * process-wide instance. set writes Boolean, Integer, String and Long values with the matching
 * typed setter, and writes any other value as a Base64 string of its Java serialized form. get
 * chooses the typed getter from the requested Class and deserializes for any other type. One
 * editor is created in the constructor and shared by every write, and each write commits at once.
 * The no-argument getInstance needs BaseUtil.context to be set before the first call.
 */
package com.drabenia.etang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * A helper singleton class for SharedPreferences interaction.
 */

public class SharedPreferencesManager {
    /**
     * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built instance.
     */
    private static volatile SharedPreferencesManager instance = null;

    /**
     * Double-checked locking: only the first callers pay for the lock, and the application context
     * is kept so the singleton does not hold an Activity.
     */
    public static final SharedPreferencesManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SharedPreferencesManager.class) {
                if (instance == null)
                    instance = new SharedPreferencesManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public static final SharedPreferencesManager getInstance() {
        return getInstance(BaseUtil.context);
    }

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private SharedPreferencesManager(Context context) {
        sharedPreferences = context.getSharedPreferences("LOCAL_CONFIG", Context.MODE_PRIVATE);
        // This one editor is reused by set and setObject for the life of the instance.
        editor = sharedPreferences.edit();
    }

    public void set(final String key, final Object value) {

        // A null value matches none of these checks, so it goes to setObject. Float, Double and
        // other objects also go there and must be Serializable.
        if (Boolean.class.isInstance(value))
            editor.putBoolean(key, (Boolean) value);
        else if (Integer.class.isInstance(value))
            editor.putInt(key, (Integer) value);
        else if (String.class.isInstance(value))
            editor.putString(key, (String) value);
        else if (Long.class.isInstance(value))
            editor.putLong(key, (Long) value);
        else {
            setObject(key, value);
        }
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    public <T> T get(final String key, Class<T> type) {
        return get(key, type, null);
    }

    public String get(final String key) {
        return get(key, String.class);
    }

    /**
     * When value is null the defaults are false, 0, null and 0L. If the key holds another stored
     * type, the Android getter throws ClassCastException.
     */
    public <T> T get(final String key, final Class<T> type, final T value) {
        if (type == Boolean.class) {
            return type.cast(sharedPreferences.getBoolean(key, value != null ? (boolean) value : false));
        } else if (type == Integer.class) {
            return type.cast(sharedPreferences.getInt(key, value != null ? (int) value : 0));
        } else if (type == String.class) {
            String result = sharedPreferences.getString(key, value != null ? (String) value : null);

            return result != null ? type.cast(result) : null;
        } else if (type == Long.class) {
            return type.cast(sharedPreferences.getLong(key, value != null ? (long) value : 0));
        } else {
            // Missing or unreadable objects come back as null, so the caller's default value is
            // returned.
            Object obj = getObject(key, type);
            return obj == null ? value : (T) obj;
        }
    }

    /*  使用objectOutputStream，写入*/
    private void setObject(String key, Object obj) {

        ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
        ObjectOutputStream objectOut = null;

        try {
            objectOut = new ObjectOutputStream(byteArrayOut);
            objectOut.writeObject(obj);
            // Base64.DEFAULT adds line breaks, which Base64.decode in getObject accepts.
            String b64 = new String(Base64.encode(byteArrayOut.toByteArray(), Base64.DEFAULT));
            editor.putString(key, b64);
            editor.commit();

        } catch (IOException e) {
            // If obj is not serializable, writeObject throws and nothing is put for this key,
            // although set still commits.
            e.printStackTrace();

        } finally {
            try {
                byteArrayOut.close();
                if (objectOut != null)
                    objectOut.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private <T> T getObject(String key, Class<T> type) {

        // A missing key skips decoding and returns null; a key stored with a non-String type makes
        // getString throw.
        if (sharedPreferences.contains(key)) {

            final byte[] bytes = Base64.decode(sharedPreferences.getString(key, null),
                    Base64.DEFAULT);

            ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(bytes);
            ObjectInputStream objectIn = null;

            try {
                objectIn = new ObjectInputStream(byteArrayIn);

                Object object = objectIn.readObject();

                // The cast is unchecked, so a stored object of another class fails only where the
                // caller assigns the result.
                return (T) object;

            } catch (StreamCorruptedException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();

            } finally {

                try {
                    byteArrayIn.close();
                    if (objectIn != null)
                        objectIn.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
