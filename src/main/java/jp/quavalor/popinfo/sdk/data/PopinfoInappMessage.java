/*
 * Public fields holding the message, condition and delivery ids plus the HTML to show.
 */
package jp.quavalor.popinfo.sdk.data;

/**
 * An in-app message matched for an event condition.
 */
public class PopinfoInappMessage {
    public String messageId;
    public String conditionId;
    public String deliveryId;
    public String htmlString;
}
