// Stand-in for LitePal 1.x DataSupport: model base class that saves rows to and queries rows from Android SQLite by reflection.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Table and column naming: see {@link Connector}. Values are always bound as parameters. */
public class DataSupport {
    /** Row id once saved or found; transient so it is neither serialized nor mapped to a column. */
    transient long baseObjId;

    /** Inserts the row, or updates it when this object was saved or found before. */
    public synchronized boolean save() {
        SQLiteDatabase db = Connector.getWritableDatabase();
        Connector.ensureTable(db, getClass());
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field f : Connector.columnFields(getClass())) {
                if (Connector.isIdField(f)) {
                    idField = f;
                    continue;
                }
                put(values, f.getName(), f.get(this));
            }
            String table = Connector.tableName(getClass());
            if (baseObjId > 0) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(table, null, values);
            if (id == -1) return false;
            baseObjId = id;
            if (idField != null) setNumber(idField, this, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T item : collection) {
                item.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** conditions[0] is the WHERE clause with ? placeholders, the rest are its arguments in order. */
    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.conditions = conditions;
        return query;
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        Connector.ensureTable(db, modelClass);
        String selection = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            selection = conditions[0];
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        List<T> result = new ArrayList<>();
        List<Field> fields = Connector.columnFields(modelClass);
        Cursor cursor = db.query(Connector.tableName(modelClass), null, selection, args, null, null, orderBy);
        try {
            Map<String, Integer> columns = new HashMap<>();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                columns.put(names[i].toLowerCase(Locale.ROOT), i);
            }
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            int idColumn = columns.get("id");
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                long id = cursor.getLong(idColumn);
                if (item instanceof DataSupport) ((DataSupport) item).baseObjId = id;
                for (Field f : fields) {
                    if (Connector.isIdField(f)) {
                        setNumber(f, item, id);
                        continue;
                    }
                    Integer col = columns.get(f.getName().toLowerCase(Locale.ROOT));
                    if (col != null) read(cursor, col, f, item);
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot map rows to " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) values.putNull(key);
        else if (v instanceof Integer || v instanceof Short) values.put(key, ((Number) v).intValue());
        else if (v instanceof Long) values.put(key, (Long) v);
        else if (v instanceof Float) values.put(key, (Float) v);
        else if (v instanceof Double) values.put(key, (Double) v);
        else if (v instanceof Boolean) values.put(key, (Boolean) v ? 1 : 0);
        else if (v instanceof Date) values.put(key, ((Date) v).getTime());
        else values.put(key, v.toString());
    }

    private static void setNumber(Field f, Object target, long id) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) f.set(target, (int) id);
        else f.set(target, id);
    }

    private static void read(Cursor c, int col, Field f, Object target) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(col)) {
            if (!t.isPrimitive()) f.set(target, null);
            return;
        }
        if (t == int.class || t == Integer.class) f.set(target, c.getInt(col));
        else if (t == long.class || t == Long.class) f.set(target, c.getLong(col));
        else if (t == short.class || t == Short.class) f.set(target, c.getShort(col));
        else if (t == float.class || t == Float.class) f.set(target, c.getFloat(col));
        else if (t == double.class || t == Double.class) f.set(target, c.getDouble(col));
        else if (t == boolean.class || t == Boolean.class) f.set(target, c.getInt(col) != 0);
        else if (t == Date.class) f.set(target, new Date(c.getLong(col)));
        else if (t == char.class || t == Character.class) {
            String s = c.getString(col);
            if (!s.isEmpty()) f.set(target, s.charAt(0));
        } else f.set(target, c.getString(col));
    }
}
