package stubs;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The shipping-label reservation routes of the app server (api.shipping-app.example/smp_api/invoiceRsv*:
 * register, update, their checks, read-back and a member's list)
 * in the stand-in server. Reservations are kept in memory as the app sent them (its fields come
 * as request headers), registered, updated and read back from there. Business and input errors
 * are answered with status 2 (status 1 is the app's maintenance notice).
 */
public final class InvoiceRoutes {

    /** One kept reservation: the fields as sent, and the server's own data. */
    public static final class Reservation {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String reserveNo;
        public String password;
        public String session;
        public String reserveDt;
        public String lastUpdateDate;
        public String status = "0";
    }

    /** Base fields (invoiceBaseInfo), then the optional sections and their fields. */
    private static final String[] BASE = {"invoiceKb", "payKb", "dstKb", "dstTel", "dstZipCd", "dstAddress1",
            "dstAddress2", "dstAddress3", "dstAddress4", "dstMachiazaCd", "dstMachiazaEda", "dstCoNm", "dstDivNm",
            "dstLastNm", "dstFirstNm", "dstAddressBookNo", "srcTel", "srcZipCd", "srcAddress1", "srcAddress2",
            "srcAddress3", "srcAddress4", "srcMachiazaCd", "srcMachiazaEda", "srcCoNm", "srcDivNm", "srcLastNm",
            "srcFirstNm", "srcAddressBookNo", "baggDesc1", "baggDesc2", "baggHandling1", "baggHandling2",
            "shipDate", "delivDate", "delivTime", "yoteiMailFlg", "yoteiMailAddr", "yoteiMailKb", "haikanMailFlg",
            "haikanMailAddr", "haikanMailKb"};
    private static final String[][] SECTIONS = {
            {"coolInfo", "coolKb"},
            {"golfInfo", "dstGolfLinksNm", "golfPlayDate", "clubNum"},
            {"skiInfo", "skiPlayDate"},
            {"airportInfo", "dstAirportNm", "dstAirportCounterNm", "flightNumber", "boardDate", "boardTime"},
            {"lodgeInfo", "stayDate"},
            {"roundTripInfo", "rtShipDate", "rtDelivDate", "rtDelivTime", "rtYoteiMailFlg", "rtYoteiMailAddr",
                    "rtYoteiMailKb", "rtHaikanMailFlg", "rtHaikanMailAddr", "rtHaikanMailKb"},
            {"multipleInfo", "mltBaggNum", "mlt2BaggDesc", "mlt2BaggHandling1", "mlt2BaggHandling2", "mlt3BaggDesc",
                    "mlt3BaggHandling1", "mlt3BaggHandling2", "mlt4BaggDesc", "mlt4BaggHandling1", "mlt4BaggHandling2",
                    "mlt5BaggDesc", "mlt5BaggHandling1", "mlt5BaggHandling2"},
            {"tomeokiInfo", "dstJigyoshoNm", "dstJigyoshoCd"}};

    private static final Map<String, Reservation> RESERVATIONS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_NUMBER = new AtomicLong(100000000001L);

    private InvoiceRoutes() {
    }

    public static void register(StubServer server) {
        server.on("GET", "/smp_api/invoiceRsvChkReg", r -> check(r, "invoiceRsvChkRegResponse"));
        server.on("GET", "/smp_api/invoiceRsvChkUpt", r -> check(r, "invoiceRsvChkUptResponse"));
        server.on("GET", "/smp_api/invoiceRsvReg", InvoiceRoutes::regist);
        server.on("GET", "/smp_api/invoiceRsvUpt", InvoiceRoutes::update);
        server.on("GET", "/smp_api/invoiceRsvInfo", InvoiceRoutes::info);
        server.on("GET", "/smp_api/invoiceRsvList", InvoiceRoutes::list);
    }

    /** The kept reservation with this number, or null. */
    public static Reservation find(String reserveNo) {
        return RESERVATIONS.get(reserveNo);
    }

    /** A header as the app wrote it: the JDK server reads header bytes as ISO-8859-1, the app sends UTF-8. */
    static String header(StubServer.Request request, String name) {
        String value = request.header(name);
        return value == null ? null : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static StubServer.Response check(StubServer.Request request, String root) {
        List<String[]> errors = validate(request);
        return StubServer.Response.xml(errors.isEmpty() ? "<" + root + "><status>0</status></" + root + ">"
                : errorXml(root, errors));
    }

    private static StubServer.Response regist(StubServer.Request request) {
        String root = "invoiceRsvRegResponse";
        String session = header(request, "mypagesession");
        String password = header(request, "reservePwd");
        if (isEmpty(session) && isEmpty(password)) {
            return StubServer.Response.xml(AppRoutes.error(root, 2, "ERROR_REQ_ANY_MY_PAGE_SESSION_RESERV_PWD",
                    "session or reservation password required"));
        }
        List<String[]> errors = validate(request);
        if (!errors.isEmpty()) {
            return StubServer.Response.xml(errorXml(root, errors));
        }
        Reservation reservation = new Reservation();
        reservation.reserveNo = String.valueOf(NEXT_NUMBER.getAndIncrement());
        reservation.password = password;
        reservation.session = session;
        reservation.reserveDt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        store(reservation, request);
        RESERVATIONS.put(reservation.reserveNo, reservation);
        return StubServer.Response.xml(reservationXml(root, reservation));
    }

    /** The caller's reservation, or the error answer when it is not found or not the caller's. */
    private static Object owned(StubServer.Request request, String root) {
        Reservation reservation = RESERVATIONS.get(String.valueOf(header(request, "reserveNo")));
        if (reservation == null) {
            return StubServer.Response.xml(AppRoutes.error(root, 2, "ERROR_NOT_FOUND_RESERVE_INFO", "no such reservation"));
        }
        String session = header(request, "mypagesession");
        boolean owner = reservation.session != null ? reservation.session.equals(session)
                : reservation.password != null && reservation.password.equals(header(request, "reservePwd"));
        if (!owner) {
            return StubServer.Response.xml(AppRoutes.error(root, 2, "ERROR_NOT_MY_INFO_RESERVE", "not your reservation"));
        }
        return reservation;
    }

    /** The read-back: a wrong password or another member's reservation is answered as not found. */
    private static StubServer.Response info(StubServer.Request request) {
        String root = "invoiceRsvInfoResponse";
        Object found = owned(request, root);
        return found instanceof Reservation ? StubServer.Response.xml(reservationXml(root, (Reservation) found))
                : StubServer.Response.xml(AppRoutes.error(root, 2, "ERROR_NOT_FOUND_RESERVE_INFO", "no such reservation"));
    }

    /** The reservations made under the caller's session, newest first. */
    private static StubServer.Response list(StubServer.Request request) {
        String root = "invoiceRsvListResponse";
        String session = header(request, "mypagesession");
        if (isEmpty(session)) {
            return StubServer.Response.xml(AppRoutes.error(root, 2, "ERROR_LOGIN_CHECK", "not logged in"));
        }
        List<Reservation> mine = new ArrayList<>();
        for (Reservation reservation : RESERVATIONS.values()) {
            if (session.equals(reservation.session)) {
                mine.add(reservation);
            }
        }
        mine.sort((a, b) -> b.reserveNo.compareTo(a.reserveNo));
        StringBuilder xml = new StringBuilder("<" + root + "><status>0</status><reserveInfoList>");
        for (Reservation r : mine) {
            xml.append("<reserveInfo>").append(AppRoutes.el("reserveNo", r.reserveNo))
                    .append(AppRoutes.el("reserveDt", r.reserveDt)).append(AppRoutes.el("reserveStatus", r.status));
            for (String key : new String[]{"dstLastNm", "dstFirstNm", "invoiceKb", "payKb", "coolKb"}) {
                xml.append(AppRoutes.el(key, r.fields.getOrDefault(key, "")));
            }
            xml.append("</reserveInfo>");
        }
        return StubServer.Response.xml(xml.append("</reserveInfoList></").append(root).append(">").toString());
    }

    private static StubServer.Response update(StubServer.Request request) {
        String root = "invoiceRsvUptResponse";
        Object found = owned(request, root);
        if (!(found instanceof Reservation)) {
            return (StubServer.Response) found;
        }
        Reservation reservation = (Reservation) found;
        if (!reservation.lastUpdateDate.equals(header(request, "lastUpdateDate"))) {
            return StubServer.Response.xml(AppRoutes.error(root, 2, "UNMATCH_STATUS_RESERVE_INFO", "changed meanwhile"));
        }
        List<String[]> errors = validate(request);
        if (!errors.isEmpty()) {
            return StubServer.Response.xml(errorXml(root, errors));
        }
        reservation.fields.clear();
        store(reservation, request);
        return StubServer.Response.xml(reservationXml(root, reservation));
    }

    private static void store(Reservation reservation, StubServer.Request request) {
        List<String> keys = new ArrayList<>(List.of(BASE));
        for (String[] section : SECTIONS) {
            keys.addAll(List.of(section).subList(1, section.length));
        }
        for (String key : keys) {
            String value = header(request, key);
            if (value != null) {
                reservation.fields.put(key, value);
            }
        }
        reservation.lastUpdateDate = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /** The input errors of a reservation, as code and message. */
    private static List<String[]> validate(StubServer.Request request) {
        List<String[]> errors = new ArrayList<>();
        // An airport addressee is the airport's counter: no postal address.
        boolean airport = "7".equals(header(request, "invoiceKb")) || "8".equals(header(request, "invoiceKb"));
        for (String side : airport ? new String[]{"src"} : new String[]{"dst", "src"}) {
            String upper = side.toUpperCase(Locale.US);
            if (!String.valueOf(header(request, side + "ZipCd")).matches("[0-9]{7}")) {
                errors.add(new String[]{"ERROR_INVALID_" + upper + "_ZIP_CD", side + " zip code must be 7 digits"});
            }
            if (isEmpty(header(request, side + "Address1"))) {
                errors.add(new String[]{"ERROR_INVALID_ITEMS_" + upper + "_ADDRESS_1", side + " address required"});
            }
            String tel = header(request, side + "Tel");
            if (tel != null && !tel.matches("[0-9-]{10,13}")) {
                errors.add(new String[]{"ERROR_INVALID_" + upper + "_TEL", side + " phone number is invalid"});
            }
        }
        String shipDate = header(request, "shipDate");
        if (shipDate == null || !shipDate.matches("[0-9]{8}")) {
            errors.add(new String[]{"ERROR_INVALID_ITEMS_SHIP_DATE", "shipping date required"});
        } else if (shipDate.compareTo(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())) < 0) {
            errors.add(new String[]{"ERROR_PAST_DAY_SHIP_DATE", "shipping date is past"});
        }
        return errors;
    }

    private static String errorXml(String root, List<String[]> errors) {
        StringBuilder xml = new StringBuilder("<" + root + "><status>2</status>")
                .append(AppRoutes.el("message", errors.get(0)[1])).append("<errorInfoList>");
        for (String[] error : errors) {
            xml.append("<errorInfo>").append(AppRoutes.el("code", error[0])).append(AppRoutes.el("message", error[1]))
                    .append("</errorInfo>");
        }
        return xml.append("</errorInfoList></").append(root).append(">").toString();
    }

    /** The reservation as its info XML: reserveInfoRes, invoiceBaseInfo and the sections it has. */
    static String reservationXml(String root, Reservation reservation) {
        StringBuilder xml = new StringBuilder("<" + root + "><status>0</status><reserveInfoRes>")
                .append(AppRoutes.el("reserveNo", reservation.reserveNo))
                .append(AppRoutes.el("reserveDt", reservation.reserveDt))
                .append(AppRoutes.el("reserveStatus", reservation.status)).append("</reserveInfoRes><invoiceBaseInfo>");
        for (String key : BASE) {
            xml.append(AppRoutes.el(key, reservation.fields.getOrDefault(key, "")));
        }
        xml.append(AppRoutes.el("lastUpdateDate", reservation.lastUpdateDate)).append("</invoiceBaseInfo>");
        for (String[] section : SECTIONS) {
            StringBuilder part = new StringBuilder();
            for (int i = 1; i < section.length; i++) {
                String value = reservation.fields.get(section[i]);
                if (value != null) {
                    part.append(AppRoutes.el(section[i], value));
                }
            }
            if (part.length() > 0) {
                xml.append('<').append(section[0]).append('>').append(part).append("</").append(section[0]).append('>');
            }
        }
        return xml.append("</").append(root).append(">").toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
