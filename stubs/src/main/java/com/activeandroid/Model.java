/*
 * Stores the Column fields of a model as a table row by reflection; unlike ActiveAndroid, the
 * table is created on the first database call, and only String, int, long and boolean fields are
 * read back.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for ActiveAndroid's Model: a row of the table named by the class's {@link Table}, with
 * an "id" key and one column per {@link Column} field (String, int, long, boolean and their boxes).
 */
public abstract class Model {

    static final Set<Class<?>> createdTables = new HashSet<>();

    private Long id;

    public final Long getId() {
        return id;
    }

    public final Long save() {
        ContentValues values = new ContentValues();
        for (Field field : columns(getClass())) {
            try {
                Object value = field.get(this);
                String name = field.getAnnotation(Column.class).name();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    // Every number is stored as a long here, so a double or float loses its
                    // fraction, which ActiveAndroid keeps.
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        if (id == null) {
            id = database(getClass()).insert(tableName(getClass()), null, values);
        } else {
            database(getClass()).update(tableName(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
        }
        return id;
    }

    public final void delete() {
        database(getClass()).delete(tableName(getClass()), "id = ?", new String[]{String.valueOf(id)});
    }

    public static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Column.class) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** The database, with the model's table made if it is not there yet. */
    public static android.database.sqlite.SQLiteDatabase database(Class<?> type) {
        android.database.sqlite.SQLiteDatabase db = ActiveAndroid.getDatabase();
        synchronized (createdTables) {
            if (createdTables.add(type)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                        .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(type)) {
                    Class<?> t = field.getType();
                    sql.append(", ").append(field.getAnnotation(Column.class).name())
                            .append(t == String.class ? " TEXT" : " INTEGER");
                }
                db.execSQL(sql.append(")").toString());
            }
        }
        return db;
    }

    /** A model of the type filled from the cursor's current row; columns it lacks stay unset. */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            int idIndex = cursor.getColumnIndex("id");
            if (idIndex >= 0) {
                ((Model) model).id = cursor.getLong(idIndex);
            }
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Other field types stay unset here, while ActiveAndroid also reads doubles,
                    // floats and related models.
                    field.set(model, cursor.getInt(index) != 0);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
