/*
 * Builds a small element tree from the inquiry XML once, in the constructor, then answers each
 * parse call from that tree without reading the XML again. parse picks the inquiry element for a
 * slip number, and fill copies its leaf values, event groups and package items into the two legs
 * of an InquiryResponse. Node is a minimal tree: each element with its gathered text and ordered
 * children, searched by direct child name only, never deeper.
 */
package jp.co.quabetor.QuabetorOfficialApp.inquiry;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.quabetor.QuabetorOfficialApp.model.inquiry.InquiryResponse.DetailList.InquiryDetailItem;
import jp.co.quabetor.QuabetorOfficialApp.util.Logger;

/**
 * Reads the tracking inquiry server's XML answer:
 * <pre>
 * &lt;inquiryResponse&gt;&lt;status&gt;0&lt;/status&gt;
 *   &lt;inquiry&gt;&lt;number&gt;slip as asked&lt;/number&gt;&lt;ServiceTypeCode&gt;TAKKYU&lt;/ServiceTypeCode&gt;
 *     values (TrackingNumber, LastDescriptionMessage, DeliveredFlag, ...),
 *     &lt;HistoryInformation&gt;&lt;Event&gt; values (Date, Description, InformationCenterCode, ...) &lt;/Event&gt;...
 *     &lt;/HistoryInformation&gt;..., &lt;DetailList&gt;&lt;item&gt; values &lt;/item&gt;...&lt;/DetailList&gt;,
 *     &lt;inward&gt; the same for the return leg &lt;/inward&gt;
 *   &lt;/inquiry&gt;...
 * &lt;/inquiryResponse&gt;
 * </pre>
 * A value is a child element holding text only; its name is the key. The inquiry itself is the
 * outward leg; its values are also its delivery info.
 */
public class InquiryParser {

    private static final String TAG = "InquiryParser";

    /**
     * The document element, or an unnamed empty node when nothing could be read, so lookups on it
     * find no children instead of failing on null.
     */
    private final Node root;

    public InquiryParser(String xml) {
        root = read(xml);
    }

    /** The result for the slip number (hyphens ignored); the first slip when none matches. */
    public InquiryResponse parse(String inquiryNumber) {
        Node found = null;
        // Hyphens are dropped only from the number asked for; the server's TrackingNumber is
        // compared as it stands, e.g. 1234-5678-9012 matches 123456789012.
        String digits = inquiryNumber == null ? null : inquiryNumber.replace("-", "");
        for (Node inquiry : root.all("inquiry")) {
            boolean same = digits != null && digits.equals(inquiry.text("TrackingNumber"));
            // The first inquiry is kept as a fallback and replaced by the first exact match, which
            // ends the search; a null number never matches, so the first inquiry is returned.
            if (found == null || same) {
                found = inquiry;
                if (same) {
                    break;
                }
            }
        }
        InquiryResponse response = new InquiryResponse();
        // With no inquiry element the response comes back empty: both legs exist but hold no
        // values.
        if (found != null) {
            response.serviceTypeCode = found.text("ServiceTypeCode");
            fill(response.outwardDetail, found);
            // first gives null when there is no inward element, and fill then leaves the inward
            // leg empty.
            fill(response.inwardDetail, found.first("inward"));
        }
        return response;
    }

    /** The outward leg of the slip's result. */
    public InquiryResponse.InquiryDetail getResponse(String inquiryNumber) {
        return parse(inquiryNumber).outwardDetail;
    }

    private static void fill(InquiryResponse.InquiryDetail detail, Node leg) {
        if (leg == null) {
            return;
        }
        // Only leaf children are copied, so the same values land both in the leg and in its
        // delivery info; nested blocks such as HistoryInformation, DetailList and inward are
        // skipped. getValues and details come from the model class that InquiryDetail extends.
        leg.putValues(detail.getValues());
        leg.putValues(detail.deliveryInfo.values);
        // Each HistoryInformation block becomes one group, in document order, with its Event
        // elements as its events.
        for (Node groupNode : leg.all("HistoryInformation")) {
            InquiryResponse.InquiryDetail.InquiryDetailGroup group = new InquiryResponse.InquiryDetail.InquiryDetailGroup();
            for (Node eventNode : groupNode.all("Event")) {
                InquiryResponse.InquiryDetail.InquiryDetailGroup.InquiryEvent event =
                        new InquiryResponse.InquiryDetail.InquiryDetailGroup.InquiryEvent();
                eventNode.putValues(event.values);
                group.events.add(event);
            }
            detail.groups.add(group);
        }
        Node detailList = leg.first("DetailList");
        if (detailList != null) {
            for (Node itemNode : detailList.all("item")) {
                InquiryDetailItem item = new InquiryDetailItem();
                for (Node value : itemNode.children) {
                    // Nested elements inside an item are ignored; only text-only children become
                    // entries.
                    if (value.children.isEmpty()) {
                        item.put(value.name, value.value.toString().trim());
                    }
                }
                detail.details.getItems().add(item);
            }
        }
    }

    private static Node read(String xml) {
        Node top = new Node("");
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            List<Node> stack = new ArrayList<>();
            stack.add(top);
            // A stack tracks the open elements: a start tag opens a child of the top node, an end
            // tag closes it, and text goes to whichever node is open.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                Node current = stack.get(stack.size() - 1);
                if (event == XmlPullParser.START_TAG) {
                    Node child = new Node(parser.getName());
                    current.children.add(child);
                    stack.add(child);
                } else if (event == XmlPullParser.END_TAG) {
                    stack.remove(stack.size() - 1);
                } else if (event == XmlPullParser.TEXT) {
                    // Text split over several events, and whitespace between child elements, is
                    // appended too; readers trim the ends when they take the value.
                    current.value.append(parser.getText());
                }
            }
        } catch (Exception e) {
            // A parse error is logged and not rethrown; the tree keeps whatever was read before
            // the error.
            Logger.log(Log.WARN, TAG, "Err in parse.", e);
        }
        // The document element holds the answer.
        return top.children.isEmpty() ? top : top.children.get(0);
    }

    private static final class Node {
        final String name;
        final StringBuilder value = new StringBuilder();
        final List<Node> children = new ArrayList<>();

        Node(String name) {
            this.name = name;
        }

        Node first(String childName) {
            List<Node> found = all(childName);
            return found.isEmpty() ? null : found.get(0);
        }

        List<Node> all(String childName) {
            List<Node> found = new ArrayList<>();
            for (Node child : children) {
                if (child.name.equals(childName)) {
                    found.add(child);
                }
            }
            return found;
        }

        String text(String childName) {
            Node child = first(childName);
            // Null when the child is missing, otherwise its text with surrounding whitespace
            // trimmed.
            return child == null ? null : child.value.toString().trim();
        }

        void putValues(Map<String, Object> values) {
            for (Node child : children) {
                if (child.children.isEmpty()) {
                    // A tag repeated among the leaves keeps its last value, as Map.put replaces
                    // it; an empty element counts as a leaf and puts an empty string.
                    values.put(child.name, child.value.toString().trim());
                }
            }
        }
    }

    /**
     * The result for one slip: its service type and the outward and inward legs.
     */
    public static class InquiryResponse {

        public String serviceTypeCode;

        public final InquiryDetail outwardDetail = new InquiryDetail();

        public final InquiryDetail inwardDetail = new InquiryDetail();

        /**
         * One leg: its values, its delivery info, its tabs of events and its package items.
         */
        public static class InquiryDetail extends jp.co.quabetor.QuabetorOfficialApp.model.inquiry.InquiryResponse {

            /**
             * Filled only by fill, in document order, and handed out as a raw List by getGroups.
             */
            final List<InquiryDetailGroup> groups = new ArrayList<>();

            /**
             * Receives the same leaf values as the leg itself.
             */
            final Values deliveryInfo = new Values();

            public List getGroups() {
                return groups;
            }

            public Values getDeliveryInfo() {
                return deliveryInfo;
            }

            /** Values by key. */
            public static class Values {

                final Map<String, Object> values = new LinkedHashMap<>();

                public Map<String, Object> getValues() {
                    return values;
                }

                /** The value for the key as text, or null. */
                public String getValue(String key) {
                    Object value = values.get(key);
                    return value == null ? null : String.valueOf(value);
                }
            }

            /** One tab: its events, oldest first. */
            public static class InquiryDetailGroup {

                public final List<InquiryEvent> events = new ArrayList<>();

                public static class InquiryEvent extends Values {
                }
            }
        }
    }
}
