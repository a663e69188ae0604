package jp.quavalor.popinfo.sdk.baseui;

/**
 * Base of the popup screens that show a received message; the lifecycle tracker does not count
 * them as the app coming to the foreground.
 */
public class PopinfoBasePopup extends PopinfoActivity {
}
