package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's Select: the columns to read ("*" when none are named). */
public final class Select {

    private final String columns;

    public Select(String... columns) {
        this.columns = columns.length == 0 ? "*" : String.join(", ", columns);
    }

    public From from(Class<? extends Model> type) {
        return new From(type, "SELECT " + columns);
    }
}
