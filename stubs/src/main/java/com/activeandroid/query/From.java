package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's From: a SELECT or DELETE on a model's table with an optional
 * where clause (its arguments bound as parameters) and order.
 */
public final class From {

    private final Class<? extends Model> type;
    private final String verb;
    private String where;
    private Object[] args = new Object[0];
    private String orderBy;

    From(Class<? extends Model> type, String verb) {
        this.type = type;
        this.verb = verb;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String[] bound = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            bound[i] = String.valueOf(args[i]);
        }
        // There are no joins, groups, limits or offsets here, which ActiveAndroid's From offers.
        String sql = verb + " FROM " + Model.tableName(type) + (where != null ? " WHERE " + where : "");
        List<T> rows = new ArrayList<>();
        if (verb.startsWith("DELETE")) {
            Model.database(type).execSQL(sql, bound);
            return rows;
        }
        if (orderBy != null) {
            sql += " ORDER BY " + orderBy;
        }
        try (Cursor cursor = Model.database(type).rawQuery(sql, bound)) {
            while (cursor.moveToNext()) {
                rows.add((T) Model.load(type, cursor));
            }
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        // Reads every matching row and keeps the first, while ActiveAndroid adds LIMIT 1 to the
        // query.
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
