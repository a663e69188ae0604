/*
 * A plain mutable holder with all-text fields, filled one field at a time by the request that
 * parses the server's JSON.
 */
package jp.quavalor.popinfo.sdk.event;

/**
 * The event-action server's answer to a condition match; action "ignore" means show nothing.
 */
public class InappPayload {
    public String action;
    public String conditionId;
    public String messageId;
    public String deliveryId;
    public String htmlString;
}
