/*
 * A mutable holder with public fields and no behaviour; filling it from a provider row and reading
 * it back are left to its users.
 */
package jp.quavalor.popinfo.sdk.data;

/**
 * One row of the messages provider.
 */
public class PopinfoMessage {
    public long id;
    public String type;
    public boolean test;
    public String shop;
    public String icon;
    public String title;
    public String contentType;
    public String content;
    public String url;
    public long sentTime;
    public String category;
    public boolean read;
    public long created;
}
