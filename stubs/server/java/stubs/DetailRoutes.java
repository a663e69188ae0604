package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in routes of the company app server for the detail screens (api.shipping-app.example/smp_api/...): office
 * information by center code, with the driver's contact by employee code; a parcel's detail by slip number; the
 * important notices; a barcode image drawn from its value; removing a parcel from "My parcel" and its memo (the list
 * itself is TrackRoutes.myParcels, per session). Offices, drivers, parcels, notices and memos are kept in memory;
 * each answer is built from the request and them.
 */
public final class DetailRoutes {

    /** One office. */
    public static final class Office {
        public String code = "";
        public String name = "";
        public String tel = "";
        public String address = "";
        public String hours = "";
        public String deadline = "";
        public boolean parking;
        public boolean open24;
        /** "A" or "B" for a counter that takes parcels. */
        public String counter = "";
        public String mapUrl = "";
    }

    /** One parcel: its ParcelInfo values by field name, its history, its change status. */
    public static final class Parcel {
        public final Map<String, String> info = new LinkedHashMap<>();
        /** date, time, status, place, url. */
        public final List<String[]> histories = new ArrayList<>();
        public boolean changeHome;
        public boolean changeOther;
    }

    /** One important notice; forDetail ones are shown on the parcel detail. */
    public static final class Notice {
        public String title = "";
        public String body = "";
        public String url = "";
        public boolean forDetail = true;
    }

    private static final Map<String, Parcel> PARCELS = new ConcurrentHashMap<>();
    private static final List<Notice> NOTICES = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final Map<String, String> MEMOS = new ConcurrentHashMap<>();
    private static final Map<String, Office> OFFICES = new ConcurrentHashMap<>();
    private static final Map<String, String> DRIVER_PHONES = new ConcurrentHashMap<>();

    private DetailRoutes() {
    }

    public static void register(StubServer server) {
        server.on("GET", "/smp_api/officeInfo", DetailRoutes::officeInfo);
        server.on("GET", "/smp_api/parcelDetail", DetailRoutes::parcelDetail);
        server.on("GET", "/smp_api/importantInfo", DetailRoutes::importantInfo);
        server.on("GET", "/smp_api/barcodeImage", DetailRoutes::barcodeImage);
        server.on("GET", "/smp_api/myParcelDel", DetailRoutes::myParcelDelete);
        server.on("GET", "/smp_api/myParcelMemoUpd", DetailRoutes::myParcelMemo);
    }

    /** Adds (or replaces) a parcel under its slip number (digits); it is found with result code 0. */
    public static Parcel addParcel(String slipNumber) {
        Parcel parcel = new Parcel();
        parcel.info.put("slipNumber", slipNumber);
        PARCELS.put(slipNumber, parcel);
        return parcel;
    }

    public static void addNotice(Notice notice) {
        NOTICES.add(notice);
    }

    /** The memo the member keeps on a slip of "My parcel", or null. */
    public static String memo(String session, String slipNumber) {
        return MEMOS.get(session + "/" + slipNumber);
    }

    public static void clear() {
        PARCELS.clear();
        NOTICES.clear();
        MEMOS.clear();
        OFFICES.clear();
        DRIVER_PHONES.clear();
    }

    private static StubServer.Response parcelDetail(StubServer.Request request) {
        String slip = request.query.getOrDefault("slipNo", "").replaceAll("[^0-9]", "");
        String session = request.header("mypagesession");
        Parcel parcel = PARCELS.get(slip);
        StringBuilder xml = new StringBuilder("<parcelDetailResponse><status>0</status><parcelInfo>")
                .append(AppRoutes.el("slipNumber", slip)).append(AppRoutes.el("resultCode", parcel == null ? "1" : "0"));
        if (parcel == null) {
            return StubServer.Response.xml(xml.append("</parcelInfo></parcelDetailResponse>").toString());
        }
        for (Map.Entry<String, String> e : parcel.info.entrySet()) {
            if (!e.getKey().equals("slipNumber")) {
                xml.append(AppRoutes.el(e.getKey(), e.getValue()));
            }
        }
        if (session != null && !session.isEmpty()) {
            // The member's own data: which side of "My parcel" holds the slip, and its memo.
            String kind = TrackRoutes.myParcels(session).get(slip);
            xml.append(AppRoutes.el("myParcelKind", kind == null ? "" : kind.equals("01") ? "1" : "2"));
            String memo = memo(session, slip);
            xml.append(AppRoutes.el("memo", memo == null ? "" : memo));
        }
        xml.append("</parcelInfo><changeStatus>").append(AppRoutes.el("home", parcel.changeHome ? "1" : "0"))
                .append(AppRoutes.el("other", parcel.changeOther ? "1" : "0")).append("</changeStatus><histories>");
        for (String[] h : parcel.histories) {
            xml.append("<history>").append(AppRoutes.el("date", h[0])).append(AppRoutes.el("time", h[1]))
                    .append(AppRoutes.el("status", h[2])).append(AppRoutes.el("place", h[3]))
                    .append(AppRoutes.el("url", h[4])).append("</history>");
        }
        return StubServer.Response.xml(xml.append("</histories></parcelDetailResponse>").toString());
    }

    private static StubServer.Response importantInfo(StubServer.Request request) {
        boolean detailOnly = "detail".equals(request.query.get("kind"));
        StringBuilder xml = new StringBuilder("<importantInfoResponse><status>0</status><infoList>");
        for (Notice n : NOTICES) {
            if (n.forDetail || !detailOnly) {
                xml.append("<info>").append(AppRoutes.el("title", n.title)).append(AppRoutes.el("body", n.body))
                        .append(AppRoutes.el("url", n.url)).append("</info>");
            }
        }
        return StubServer.Response.xml(xml.append("</infoList></importantInfoResponse>").toString());
    }

    /** Bars drawn from the value: each digit d gives a bar d+1 pixels wide and a 2-pixel gap. */
    private static StubServer.Response barcodeImage(StubServer.Request request) throws Exception {
        String value = request.query.getOrDefault("value", "").replaceAll("[^0-9]", "");
        BufferedImage image = new BufferedImage(Math.max(1, value.length() * 12), 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        int x = 0;
        for (char c : value.toCharArray()) {
            for (int w = 0; w <= c - '0'; w++, x++) {
                for (int y = 0; y < 40; y++) {
                    image.setRGB(x, y, 0);
                }
            }
            x += 2;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return StubServer.Response.xml("<barcodeResponse><status>0</status>"
                + AppRoutes.el("image", Base64.getEncoder().encodeToString(png.toByteArray())) + "</barcodeResponse>");
    }

    private static StubServer.Response myParcelDelete(StubServer.Request request) {
        String session = request.header("mypagesession");
        if (session == null || session.isEmpty()) {
            return StubServer.Response.xml(AppRoutes.error("myParcelDelResponse", 2, "ERROR_LOGIN_CHECK", "not logged in"));
        }
        String slip = request.query.getOrDefault("slipNo", "");
        String kind = TrackRoutes.myParcels(session).get(slip);
        String asked = request.query.get("rcvSndKbn");
        if (kind == null || (asked != null && !asked.equals(kind))) {
            return StubServer.Response.xml(AppRoutes.error("myParcelDelResponse", 3, "ERROR_NOT_FOUND_MY_PARCEL", slip));
        }
        TrackRoutes.myParcels(session).remove(slip);
        MEMOS.remove(session + "/" + slip);
        return StubServer.Response.xml("<myParcelDelResponse><status>0</status></myParcelDelResponse>");
    }

    private static StubServer.Response myParcelMemo(StubServer.Request request) {
        String session = request.header("mypagesession");
        if (session == null || session.isEmpty()) {
            return StubServer.Response.xml(AppRoutes.error("myParcelMemoUpdResponse", 2, "ERROR_LOGIN_CHECK", "not logged in"));
        }
        String slip = request.query.getOrDefault("slipNo", "");
        if (!request.query.getOrDefault("sndFlag", "").equals(TrackRoutes.myParcels(session).get(slip))) {
            return StubServer.Response.xml(AppRoutes.error("myParcelMemoUpdResponse", 3, "ERROR_NOT_FOUND_MY_PARCEL", slip));
        }
        MEMOS.put(session + "/" + slip, request.query.getOrDefault("memo", ""));
        return StubServer.Response.xml("<myParcelMemoUpdResponse><status>0</status></myParcelMemoUpdResponse>");
    }

    public static void addOffice(Office office) {
        OFFICES.put(office.code, office);
    }

    public static void addDriver(String employCode, String phone) {
        DRIVER_PHONES.put(employCode, phone);
    }

    private static StubServer.Response officeInfo(StubServer.Request request) {
        Map<String, String> params = request.params();
        Office office = OFFICES.get(params.getOrDefault("centerCode", ""));
        if (office == null) {
            return StubServer.Response.xml(AppRoutes.error("officeInfoResponse", 1, "ERROR_NOT_FOUND_OFFICE",
                    "no office " + params.get("centerCode")));
        }
        // A driver's contact is given for the event's employee code on its date.
        String driverPhone = params.getOrDefault("date", "").isEmpty() ? null : DRIVER_PHONES.get(params.getOrDefault("employCode", ""));
        return StubServer.Response.xml("<officeInfoResponse><status>0</status><officeInfo>"
                + AppRoutes.el("Ji_Jigyo_Cd", office.code) + AppRoutes.el("Ji_Jigyo_Nm", office.name)
                + AppRoutes.el("Ji_Kokyaku_Tel", office.tel) + AppRoutes.el("Ji_Jusho", office.address)
                + AppRoutes.el("Ji_Eigyo_Jikan", office.hours) + AppRoutes.el("Ji_Shimekiri_Jikan", office.deadline)
                + AppRoutes.el("Ji_Parking_Flg", office.parking ? "1" : "0") + AppRoutes.el("Ji_24H_Flg", office.open24 ? "1" : "0")
                + AppRoutes.el("Madoguchi_Cd", office.counter)
                + (office.mapUrl.isEmpty() ? "" : AppRoutes.el("Map", office.mapUrl))
                + (driverPhone != null ? AppRoutes.el("H_HandyPhoneNumber", driverPhone) : "")
                + "</officeInfo></officeInfoResponse>");
    }
}
