/*
 * Holds one name and value fixed at construction; the value may be any object and is kept as given
 * for whatever builds the request body.
 */
package jp.quavalor.popinfo.sdk.common;

/**
 * One field of a request body sent to the SDK server.
 */
public class PopinfoParam {
    private final String name;
    private final Object value;

    public PopinfoParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
