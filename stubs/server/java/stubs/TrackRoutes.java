package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The tracking inquiry server's route in the stand-in server (toiapi.parcel.example/toiapi/tneko),
 * and the app server's "My parcel" registration (smp_api/myParcelAdd, kept per session).
 * The request's sid is the Blowfish-encrypted query (userid, password, type, number01..number10);
 * parcels and their statuses are kept in memory and each asked number is answered from them:
 * unknown numbers as not registered, numbers failing the mod-7 check digit as number errors.
 * Answer (XML): inquiryResponse{status, message, inquiry*}; each inquiry holds number (as asked),
 * TrackingNumber, ResultCode (0 found, 1 not registered, 2 number error), ServiceTypeCode,
 * ProductName, OriginBranch, DestinationBranch, PackageCount, LastDescription and LastDescriptionMessage (latest status),
 * LastDescriptionMessage3 (its date and time), DeliveredFlag, DeliveryDateLabel, DeliveryDate,
 * HistoryInformation.Event*{Description, Date, Time, OfficeName, InformationCenterCode,
 * InformationEmployCode} and DetailList.item*{DenpyoNumber, Status}: the parcel's packages, whose
 * number is the PackageCount.
 */
public final class TrackRoutes {

    private static final String KEY = "BLOWFISH_KEY_PLACEHOLDER";

    /** One status event of a parcel. */
    public static final class Event {
        public String description;
        public String date;
        public String time;
        public String officeName = "";
        public String centerCode = "";
        public String employCode = "";
    }

    /** One parcel the server knows. */
    public static final class Parcel {
        public final String slipNumber;
        public String serviceTypeCode = "TAKKYU";
        public String productName = "";
        public String originBranch = "";
        public String destinationBranch = "";
        public String plannedDelivery = "";
        public boolean delivered;
        public final List<Event> events = new ArrayList<>();
        /** Packages of a multi-package parcel: package number to its status. */
        public final Map<String, String> packages = new LinkedHashMap<>();

        Parcel(String slipNumber) {
            this.slipNumber = slipNumber;
        }

        /** Adds a status (date yyyy/MM/dd, time HH:mm) as the parcel's latest. */
        public Parcel event(String description, String date, String time, String officeName) {
            Event e = new Event();
            e.description = description;
            e.date = date;
            e.time = time;
            e.officeName = officeName;
            events.add(e);
            return this;
        }

        /** Adds a package with its status. */
        public Parcel pack(String number, String status) {
            packages.put(number, status);
            return this;
        }
    }

    private static final Map<String, Parcel> PARCELS = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> MY_PARCELS = new ConcurrentHashMap<>();

    private TrackRoutes() {
    }

    public static void register(StubServer server) {
        server.on("GET", "/toiapi/tneko", TrackRoutes::inquiry);
        server.on("GET", "/smp_api/myParcelAdd", TrackRoutes::myParcelAdd);
    }

    /** The member's "My parcel" list under a session: slip number to "01" received / "02" sent. */
    public static Map<String, String> myParcels(String session) {
        return MY_PARCELS.computeIfAbsent(session, k -> new ConcurrentHashMap<>());
    }

    private static StubServer.Response myParcelAdd(StubServer.Request request) {
        String session = request.header("mypagesession");
        if (session == null || session.isEmpty()) {
            return StubServer.Response.xml(AppRoutes.error("myParcelAddResponse", 2, "ERROR_LOGIN_CHECK", "not logged in"));
        }
        Map<String, String> added = new java.util.LinkedHashMap<>();
        for (int i = 1; request.query.containsKey(String.format("slipNo%02d", i)); i++) {
            String slip = request.query.get(String.format("slipNo%02d", i));
            if (!validCheckDigit(slip)) {
                return StubServer.Response.xml(AppRoutes.error("myParcelAddResponse", 1, "ERROR_INVALID_SLIP_NO", slip));
            }
            added.put(slip, request.query.get(String.format("rcvSndKbn%02d", i)));
        }
        myParcels(session).putAll(added);
        return StubServer.Response.xml("<myParcelAddResponse><status>0</status>"
                + AppRoutes.el("count", String.valueOf(added.size())) + "</myParcelAddResponse>");
    }

    /** Adds (or replaces) a parcel under its slip number (digits). */
    public static Parcel addParcel(String slipNumber) {
        Parcel parcel = new Parcel(slipNumber);
        PARCELS.put(slipNumber, parcel);
        return parcel;
    }

    public static void clear() {
        PARCELS.clear();
        MY_PARCELS.clear();
    }

    private static StubServer.Response inquiry(StubServer.Request request) throws Exception {
        String sid = request.query.get("sid");
        Map<String, String> params = sid == null ? null : StubServer.parse(decrypt(sid));
        if (params == null || params.get("userid") == null || params.get("userid").isEmpty()) {
            return StubServer.Response.xml("<inquiryResponse><status>1</status>"
                    + AppRoutes.el("message", "invalid request") + "</inquiryResponse>");
        }
        StringBuilder xml = new StringBuilder("<inquiryResponse><status>0</status><message></message>");
        for (int i = 1; i <= 10; i++) {
            String number = params.get(String.format("number%02d", i));
            if (number != null && !number.isEmpty()) {
                xml.append(answer(number));
            }
        }
        return StubServer.Response.xml(xml.append("</inquiryResponse>").toString());
    }

    private static String answer(String asked) {
        String digits = asked.replaceAll("[^0-9]", "");
        StringBuilder xml = new StringBuilder("<inquiry>").append(AppRoutes.el("number", asked))
                .append(AppRoutes.el("TrackingNumber", digits));
        Parcel parcel = PARCELS.get(digits);
        if (!validCheckDigit(digits)) {
            return xml.append(AppRoutes.el("ResultCode", "2"))
                    .append(AppRoutes.el("LastDescriptionMessage", "Slip number error")).append("</inquiry>").toString();
        }
        if (parcel == null) {
            return xml.append(AppRoutes.el("ResultCode", "1"))
                    .append(AppRoutes.el("LastDescriptionMessage", "Slip number not registered")).append("</inquiry>")
                    .toString();
        }
        Event last = parcel.events.isEmpty() ? null : parcel.events.get(parcel.events.size() - 1);
        xml.append(AppRoutes.el("ResultCode", "0"))
                .append(AppRoutes.el("ServiceTypeCode", parcel.serviceTypeCode))
                .append(AppRoutes.el("ProductName", parcel.productName))
                .append(AppRoutes.el("OriginBranch", parcel.originBranch))
                .append(AppRoutes.el("DestinationBranch", parcel.destinationBranch))
                .append(AppRoutes.el("PackageCount", String.valueOf(parcel.packages.size())))
                .append(AppRoutes.el("LastDescription", last == null ? "Shipment information received" : last.description))
                .append(AppRoutes.el("LastDescriptionMessage", last == null ? "Shipment information received" : last.description))
                .append(AppRoutes.el("LastDescriptionMessage3", last == null ? "" : last.date + " " + last.time))
                .append(AppRoutes.el("DeliveredFlag", parcel.delivered ? "1" : "0"))
                .append(AppRoutes.el("DeliveryDateLabel", parcel.delivered ? "Delivered on" : "Scheduled delivery"))
                .append(AppRoutes.el("DeliveryDate", parcel.delivered && last != null
                        ? last.date + " " + last.time : parcel.plannedDelivery))
                .append("<HistoryInformation>");
        for (Event e : parcel.events) {
            xml.append("<Event>").append(AppRoutes.el("Description", e.description))
                    .append(AppRoutes.el("Date", e.date)).append(AppRoutes.el("Time", e.time))
                    .append(AppRoutes.el("OfficeName", e.officeName))
                    .append(AppRoutes.el("InformationCenterCode", e.centerCode))
                    .append(AppRoutes.el("InformationEmployCode", e.employCode)).append("</Event>");
        }
        xml.append("</HistoryInformation><DetailList>");
        for (Map.Entry<String, String> pack : parcel.packages.entrySet()) {
            xml.append("<item>").append(AppRoutes.el("DenpyoNumber", pack.getKey()))
                    .append(AppRoutes.el("Status", pack.getValue())).append("</item>");
        }
        return xml.append("</DetailList></inquiry>").toString();
    }

    /** 11 or 12 digits whose last digit is the rest modulo 7. */
    static boolean validCheckDigit(String digits) {
        if (digits.length() < 11 || digits.length() > 12) {
            return false;
        }
        long body = Long.parseLong(digits.substring(0, digits.length() - 1));
        return body % 7 == digits.charAt(digits.length() - 1) - '0';
    }

    private static String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "Blowfish"));
        byte[] plain = cipher.doFinal(data);
        int end = plain.length;
        while (end > 0 && plain[end - 1] == 0) {
            end--;
        }
        return new String(plain, 0, end, StandardCharsets.UTF_8);
    }
}
