/*
 * Holds the list of notices as plain mutable items, each with a title, a body and a URL.
 */
package jp.co.quabetor.QuabetorOfficialApp.info;

import java.util.ArrayList;
import java.util.List;

/**
 * The important notices the app shows (delivery delays, regulations), each with an optional link.
 */
public class ImportantInfoData {

    /**
     * Filled and read in place; ArrayList keeps the order the items were added.
     */
    public final List<Item> items = new ArrayList<>();

    public static class Item {
        public String title;
        public String body;
        public String url;
    }
}
