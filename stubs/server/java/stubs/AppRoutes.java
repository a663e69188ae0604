package stubs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The company app server's routes in the stand-in server (api.shipping-app.example/smp_api/...).
 * Members and their sessions are kept in memory; each answer is built from the request and them.
 * Answers are XML under one root: status (0 = ok), message, errorInfoList.errorInfo{code,message},
 * then the API's own elements.
 */
public final class AppRoutes {

    /** One member's customer data. */
    public static final class Member {
        public String lastName = "";
        public String firstName = "";
        public String tel1 = "";
        public String tel2 = "";
        public String tel3 = "";
        public String mail = "";
        public String mailType = "";
        public String zip1 = "";
        public String zip2 = "";
        public String prefecture = "";
        public String city = "";
        public String streetNumber = "";
        public String building = "";
        public String company = "";
        public String division = "";
        public String machiazaCd = "";
        public String banchi = "";
        public String gou = "";
        /** Identity checked ("1") and wallet policy agreed ("1"). */
        public String honninNinsyo = "0";
        public String nyanPayPolicyFlg = "0";
    }

    private static final Map<String, Member> SESSIONS = new ConcurrentHashMap<>();

    private AppRoutes() {
    }

    public static void register(StubServer server) {
        server.on("GET", "/smp_api/customerSel", AppRoutes::customerInfo);
    }

    /** Opens a session for the member; the app sends the returned id as header mypagesession. */
    public static String openSession(Member member) {
        String session = UUID.randomUUID().toString();
        SESSIONS.put(session, member);
        return session;
    }

    /** The member whose session this is; null for an unknown or missing session. */
    static Member member(String session) {
        return session == null ? null : SESSIONS.get(session);
    }

    /** Ends the session; the member it was open for, or null for an unknown or missing one. */
    static Member closeSession(String session) {
        return session == null ? null : SESSIONS.remove(session);
    }

    private static StubServer.Response customerInfo(StubServer.Request request) {
        String session = request.header("mypagesession");
        Member m = session == null ? null : SESSIONS.get(session);
        if (m == null) {
            return StubServer.Response.xml(error("customerSelResponse", 2, "ERROR_LOGIN_CHECK", "not logged in"));
        }
        return StubServer.Response.xml("<customerSelResponse><status>0</status><customerSelOutput>"
                + "<personalInfo>" + el("fstNm", m.firstName) + el("lstNm", m.lastName) + "</personalInfo>"
                + "<telInfoList><telInfo>" + el("tel1", m.tel1) + el("tel2", m.tel2) + el("tel3", m.tel3)
                + "</telInfo></telInfoList>"
                + "<emailInfoList><emailInfo>" + el("emailAddr", m.mail) + el("emailType", m.mailType)
                + "</emailInfo></emailInfoList>"
                + "<addrInfo>" + el("zipCode1", m.zip1) + el("zipCode2", m.zip2) + el("todofukenNm", m.prefecture)
                + el("shikugunNm", m.city) + el("banchi", m.streetNumber) + el("bldNm", m.building) + "</addrInfo>"
                + "<companyInfo>" + el("coNm", m.company) + el("divNm", m.division) + "</companyInfo>"
                + "</customerSelOutput></customerSelResponse>");
    }

    static String error(String root, int status, String code, String message) {
        return "<" + root + "><status>" + status + "</status>" + el("message", message)
                + "<errorInfoList><errorInfo>" + el("code", code) + el("message", message)
                + "</errorInfo></errorInfoList></" + root + ">";
    }

    static String el(String name, String value) {
        String text = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
