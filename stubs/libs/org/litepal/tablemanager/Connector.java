// Stand-in for LitePal 1.x Connector: opens the SQLite database named in assets/litepal.xml and creates its mapped tables.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * assets/litepal.xml: {@code <litepal><dbname value="x"/><version value="1"/><list><mapping class="a.b.C"/></list></litepal>}.
 * Each mapped class gets a table named after its simple name, with "id INTEGER PRIMARY KEY AUTOINCREMENT"
 * and one column per non-static, non-transient field of a basic type (see {@link #columnType}), named as
 * the field. A field called "id" is the primary key itself.
 */
public class Connector {
    private static SQLiteOpenHelper sHelper;
    private static Context sHelperContext;
    private static final Set<Class<?>> sKnownTables = new HashSet<>();

    public static synchronized SQLiteDatabase getWritableDatabase() {
        final Context context = LitePal.getContext();
        if (sHelper == null || sHelperContext != context) {
            // A new initialize(context) (a new process or test application) opens the database anew.
            if (sHelper != null) sHelper.close();
            sKnownTables.clear();
            sHelperContext = context;
            String dbName = "litepal";
            int version = 1;
            final List<String> mappings = new ArrayList<>();
            try {
                InputStream in = context.getAssets().open("litepal.xml");
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    // Only the dbname, version and mapping tags are read. Other litepal.xml tags
                    // that LitePal itself reads, such as cases, are ignored here.
                    for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                        if (ev != XmlPullParser.START_TAG) continue;
                        String name = parser.getName();
                        if ("dbname".equals(name)) {
                            dbName = parser.getAttributeValue(null, "value");
                        } else if ("version".equals(name)) {
                            version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                        } else if ("mapping".equals(name)) {
                            mappings.add(parser.getAttributeValue(null, "class"));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read assets/litepal.xml", e);
            }
            if (!dbName.endsWith(".db")) dbName = dbName + ".db";
            sHelper = new SQLiteOpenHelper(context, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db, mappings);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // A raised version only creates tables that do not exist yet. LitePal instead
                    // alters existing tables to match the models, adding and dropping columns.
                    // Here, tables that already exist keep their old columns.
                    createTables(db, mappings);
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /** Makes sure the table of a model class exists, also when the class is missing from litepal.xml. */
    public static synchronized void ensureTable(SQLiteDatabase db, Class<?> clazz) {
        if (sKnownTables.add(clazz)) {
            db.execSQL(createSql(clazz));
        }
    }

    private static void createTables(SQLiteDatabase db, List<String> mappings) {
        for (String className : mappings) {
            try {
                db.execSQL(createSql(Class.forName(className.trim())));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
            }
        }
    }

    private static String createSql(Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columnFields(clazz)) {
            if (isIdField(f)) continue;
            sql.append(", ").append(f.getName()).append(' ').append(columnType(f.getType()));
        }
        return sql.append(')').toString();
    }

    public static String tableName(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    public static boolean isIdField(Field f) {
        Class<?> t = f.getType();
        return "id".equalsIgnoreCase(f.getName())
                && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
    }

    /** The persisted fields of a model class and its superclasses below DataSupport. */
    public static List<Field> columnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || columnType(f.getType()) == null) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static String columnType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        return null;
    }
}
