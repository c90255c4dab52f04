/*
 * Maps plain bean classes to SQLite tables by reflection. Table names come from the class name,
 * columns come from every instance field up the class chain, and values are written as text. Every
 * public call goes through open(), which creates the class's table on its first use in this
 * instance. All public methods are synchronized on the instance, and create() hands out one
 * instance per database name, so all access to one file is serialized.
 */
package com.fenletix.client.android.analytics.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenletix.client.android.analytics.GSAnalyticsLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Small object store over SQLite: one table per bean class (its fields are the columns, "_id" the
 * autoincrement key), created when first used. One instance per database file. SQLite errors are
 * thrown to the caller.
 */
public class GSAnalyticsDb {

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private static final Map<String, GSAnalyticsDb> DBS = new HashMap<>();
    private final SQLiteOpenHelper helper;
    private final boolean debug;
    private final Set<String> tables = new HashSet<>();

    /**
     * Later calls with a known name return the first instance and ignore their own debug, version
     * and listener arguments.
     */
    public static synchronized GSAnalyticsDb create(Context context, String dbName, boolean debug, int version, DbUpdateListener listener) {
        GSAnalyticsDb db = DBS.get(dbName);
        if (db == null) {
            db = new GSAnalyticsDb(context, dbName, debug, version, listener);
            DBS.put(dbName, db);
        }
        return db;
    }

    private GSAnalyticsDb(Context context, String dbName, boolean debug, int version, final DbUpdateListener listener) {
        this.debug = debug;
        // onCreate does nothing because tables are created lazily in open(). Without a listener, a
        // version bump changes no table.
        this.helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    /**
     * page is zero-based. Page 2 with pageSize 50 gives OFFSET 100, which returns rows 101 to 150
     * in _id order.
     */
    public synchronized <T> List<T> findAllByLimit(Class<T> cls, int page, int pageSize) {
        Cursor c = open(cls).rawQuery("SELECT * FROM " + table(cls) + " ORDER BY _id LIMIT ? OFFSET ?",
                new String[]{String.valueOf(pageSize), String.valueOf(page * pageSize)});
        return read(cls, c);
    }

    public synchronized int getRowCount(Class<?> cls) {
        return (int) DatabaseUtils.queryNumEntries(open(cls), table(cls));
    }

    public synchronized void save(Object bean) {
        // insertOrThrow raises SQLException on failure instead of returning -1. values() leaves
        // _id out, so SQLite assigns it.
        open(bean.getClass()).insertOrThrow(table(bean.getClass()), null, values(bean));
    }

    public synchronized void delete(Object bean) {
        try {
            // Reads the bean's _id by reflection. A class with no field named _id makes field()
            // throw IllegalArgumentException.
            deleteById(bean.getClass(), field(bean.getClass(), "_id").get(bean));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized void deleteById(Class<?> cls, Object id) {
        open(cls).delete(table(cls), "_id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void deleteByWhere(Class<?> cls, String where) {
        // where is passed as raw SQL with no bound arguments; a null where deletes every row.
        open(cls).delete(table(cls), where, null);
    }

    public synchronized void update(Object bean, String where) {
        // Every row matching where receives all of the bean's fields except _id; a null where
        // updates every row.
        open(bean.getClass()).update(table(bean.getClass()), values(bean), where, null);
    }

    public synchronized <T> T findById(Object id, Class<T> cls) {
        Cursor c = open(cls).rawQuery("SELECT * FROM " + table(cls) + " WHERE _id = ?", new String[]{String.valueOf(id)});
        List<T> list = read(cls, c);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized void dropTable(Class<?> cls) {
        helper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + table(cls));
        // Forgetting the table makes the next open() issue CREATE TABLE again.
        tables.remove(table(cls));
    }

    private static String table(Class<?> cls) {
        // For example, a.b.EventCoreBean becomes a_b_EventCoreBean, so each subclass of
        // BaseEventBean gets its own table.
        return cls.getName().replace('.', '_');
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> out = new ArrayList<>();
        // Walks from the class up to Object, so inherited fields also become columns, while static
        // and synthetic fields are skipped. EventCoreBean has no fields of its own, so it gets
        // BaseEventBean's five.
        for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    out.add(f);
                }
            }
        }
        return out;
    }

    private static Field field(Class<?> cls, String name) {
        for (Field f : fields(cls)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException(cls.getName() + " has no field " + name);
    }

    private static boolean isInteger(Field f) {
        // Only int and long map to INTEGER; every other type, String included, becomes TEXT.
        return f.getType() == int.class || f.getType() == long.class;
    }

    /** The open database, with the class's table created if this instance hasn't yet. */
    private SQLiteDatabase open(Class<?> cls) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(cls);
        // The tables set only skips a repeated CREATE within this instance; IF NOT EXISTS covers
        // tables left from earlier runs. For BaseEventBean, this yields _id INTEGER PRIMARY KEY
        // AUTOINCREMENT, with start_time, session_id, core_type and event as TEXT.
        if (!tables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (Field f : fields(cls)) {
                sql.append(f.getName()).append("_id".equals(f.getName()) ? " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        : isInteger(f) ? " INTEGER, " : " TEXT, ");
            }
            // Removes the trailing ", " left after the last column.
            sql.setLength(sql.length() - 2);
            sql.append(")");
            if (debug) {
                GSAnalyticsLogger.logAll(sql);
            }
            db.execSQL(sql.toString());
            tables.add(table);
        }
        return db;
    }

    private static ContentValues values(Object bean) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(bean.getClass())) {
                if (!"_id".equals(f.getName())) {
                    Object v = f.get(bean);
                    // An int 7 is put as the text "7", which an INTEGER column stores as the
                    // number 7 under SQLite type affinity. A null field becomes SQL NULL.
                    cv.put(f.getName(), v == null ? null : String.valueOf(v));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }

    private static <T> List<T> read(Class<T> cls, Cursor c) {
        List<T> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                // newInstance needs an accessible no-argument constructor, and each row gets a
                // fresh bean.
                T bean = cls.newInstance();
                for (Field f : fields(cls)) {
                    int i = c.getColumnIndex(f.getName());
                    // A field with no matching column keeps its default value.
                    if (i < 0) {
                        continue;
                    }
                    if (f.getType() == int.class) {
                        f.setInt(bean, c.getInt(i));
                    } else if (f.getType() == long.class) {
                        f.setLong(bean, c.getLong(i));
                    } else {
                        f.set(bean, c.getString(i));
                    }
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            // The cursor is closed even when reflection fails; that failure is rethrown wrapped in
            // a RuntimeException.
            c.close();
        }
        return list;
    }
}
