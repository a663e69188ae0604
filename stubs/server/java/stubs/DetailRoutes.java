package stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in routes of the company app server for the detail screens (api.shipping-app.example/smp_api/...): office
 * information by center code, with the driver's contact by employee code. Offices and drivers are kept in memory;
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

    private static final Map<String, Office> OFFICES = new ConcurrentHashMap<>();
    private static final Map<String, String> DRIVER_PHONES = new ConcurrentHashMap<>();

    private DetailRoutes() {
    }

    public static void register(StubServer server) {
        server.on("GET", "/smp_api/officeInfo", DetailRoutes::officeInfo);
    }

    public static void addOffice(Office office) {
        OFFICES.put(office.code, office);
    }

    public static void addDriver(String employCode, String phone) {
        DRIVER_PHONES.put(employCode, phone);
    }

    private static StubServer.Response officeInfo(StubServer.Request request) {
        Map<String, String> p = request.params();
        Office o = OFFICES.get(p.getOrDefault("centerCode", ""));
        if (o == null) {
            return StubServer.Response.xml(AppRoutes.error("officeInfoResponse", 1, "ERROR_NOT_FOUND_OFFICE",
                    "no office " + p.get("centerCode")));
        }
        // A driver's contact is given for the event's employee code on its date.
        String driverPhone = p.getOrDefault("date", "").isEmpty() ? null : DRIVER_PHONES.get(p.getOrDefault("employCode", ""));
        return StubServer.Response.xml("<officeInfoResponse><status>0</status><officeInfo>"
                + AppRoutes.el("Ji_Jigyo_Cd", o.code) + AppRoutes.el("Ji_Jigyo_Nm", o.name)
                + AppRoutes.el("Ji_Kokyaku_Tel", o.tel) + AppRoutes.el("Ji_Jusho", o.address)
                + AppRoutes.el("Ji_Eigyo_Jikan", o.hours) + AppRoutes.el("Ji_Shimekiri_Jikan", o.deadline)
                + AppRoutes.el("Ji_Parking_Flg", o.parking ? "1" : "0") + AppRoutes.el("Ji_24H_Flg", o.open24 ? "1" : "0")
                + AppRoutes.el("Madoguchi_Cd", o.counter)
                + (o.mapUrl.isEmpty() ? "" : AppRoutes.el("Map", o.mapUrl))
                + (driverPhone != null ? AppRoutes.el("H_HandyPhoneNumber", driverPhone) : "")
                + "</officeInfo></officeInfoResponse>");
    }
}
