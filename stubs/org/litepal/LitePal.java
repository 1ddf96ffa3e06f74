/*
 * Stand-in for LitePal (org.litepal), which no registry serves: a small reflection mapper on
 * Android's SQLite. Each LitePalSupport class is a table named after it, with an "id" key and a
 * column per plain field; the table is made on its first use after the database opens.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LitePal {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> madeTables = new HashSet<>();

    private LitePal() {
    }

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public static FluentQuery order(String column) {
        return new FluentQuery(column);
    }

    public static synchronized SQLiteDatabase table(Class<?> type) {
        if (database == null) {
            // The file name is fixed here, while LitePal reads the database name and version from
            // litepal.xml, which this stub ignores.
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            madeTables.clear();
        }
        if (!madeTables.add(type)) {
            return database;
        }
        // An existing table is never altered, so a field added later gets no column here, whereas
        // LitePal upgrades the schema when the litepal.xml version rises.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Class<?> t = field.getType();
            String kind = t == String.class ? "TEXT" : t == float.class || t == double.class ? "REAL" : "INTEGER";
            sql.append(", ").append(field.getName()).append(' ').append(kind);
        }
        database.execSQL(sql.append(')').toString());
        return database;
    }

    public static String tableName(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public static ContentValues values(Object row) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(row.getClass())) {
            Object value = field.get(row);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Boolean) {
                values.put(field.getName(), (Boolean) value ? 1 : 0);
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }

    static <T> T read(Cursor cursor, Class<T> type) throws ReflectiveOperationException {
        T row = type.getDeclaredConstructor().newInstance();
        for (Field field : columns(type)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) continue;
            Class<?> t = field.getType();
            // Only String and primitive fields are filled in, so other fields such as Date or
            // boxed numbers keep their defaults, whereas LitePal maps those types too.
            if (t == String.class) field.set(row, cursor.getString(index));
            else if (t == int.class) field.setInt(row, cursor.getInt(index));
            else if (t == long.class) field.setLong(row, cursor.getLong(index));
            else if (t == float.class) field.setFloat(row, cursor.getFloat(index));
            else if (t == double.class) field.setDouble(row, cursor.getDouble(index));
            else if (t == boolean.class) field.setBoolean(row, cursor.getInt(index) != 0);
        }
        return row;
    }

    /** A query with its order, run by find. */
    public static final class FluentQuery {
        private final String orderBy;

        FluentQuery(String orderBy) {
            this.orderBy = orderBy;
        }

        public <T> List<T> find(Class<T> type) {
            List<T> rows = new ArrayList<>();
            try (Cursor cursor = table(type).query(tableName(type), null, null, null, null, null, orderBy)) {
                while (cursor.moveToNext()) {
                    rows.add(read(cursor, type));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return rows;
        }
    }
}
