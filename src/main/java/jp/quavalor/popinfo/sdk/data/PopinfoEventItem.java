/*
 * An immutable pair of name and value strings, both fixed at construction and read back through
 * getters; nothing checks either for null.
 */
package jp.quavalor.popinfo.sdk.data;

/**
 * One name/value pair of an event.
 */
public class PopinfoEventItem {
    private final String name;
    private final String value;

    public PopinfoEventItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
