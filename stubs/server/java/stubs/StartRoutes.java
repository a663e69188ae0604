package stubs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

/**
 * Stand-in for the app API's start-up call (smp_api/initProcess): the app's latest version and
 * whether updating to it is forced, and the notices (their count since the client's last call and
 * the latest date); and the logout (smp_api/logout), which ends the session it names. Tests
 * change the kept data through the static fields.
 */
public final class StartRoutes {

    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public static String latestVersion = "1.0";
    public static boolean forceUpdate = false;
    /** Dates of the notices. */
    public static final List<Date> notices = new ArrayList<>();
    /** Sessions ended by a logout, with the push id sent. */
    public static final Map<String, String> loggedOut = new LinkedHashMap<>();

    static {
        notices.add(new Date());
    }

    public static void register(StubServer server) {
        server.on("GET", "/smp_api/initProcess", StartRoutes::initProcess);
        server.on("GET", "/smp_api/logout", StartRoutes::logout);
    }

    static synchronized StubServer.Response initProcess(StubServer.Request request) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        Date last = null;
        String lastDate = request.params().get("lastProcessingDate");
        if (lastDate != null && !lastDate.isEmpty()) {
            try {
                last = format.parse(lastDate);
            } catch (ParseException e) {
                return StubServer.Response.xml("<initProcessOutput><status>-1</status>"
                        + "<message>bad lastProcessingDate</message></initProcessOutput>");
            }
        }
        int count = 0;
        Date latest = null;
        for (Date notice : notices) {
            if (last == null || notice.after(last)) {
                count++;
            }
            if (latest == null || notice.after(latest)) {
                latest = notice;
            }
        }
        String session = request.header("mypagesession");
        boolean member = AppRoutes.member(session) != null;
        StringBuilder xml = new StringBuilder("<initProcessOutput><status>0</status>");
        xml.append("<sessionError>").append(session != null && !session.isEmpty() && !member ? 1 : 0)
                .append("</sessionError>");
        xml.append("<latestVersion>").append(latestVersion).append("</latestVersion>");
        xml.append("<forceUpdate>").append(forceUpdate ? 1 : 0).append("</forceUpdate>");
        xml.append("<memberResult>").append(member ? 0 : -1).append("</memberResult>");
        xml.append("<hasMemberInfo>").append(member ? 1 : 0).append("</hasMemberInfo>");
        xml.append("<infoCountResult>0</infoCountResult>");
        xml.append("<infoCount>").append(count).append("</infoCount>");
        xml.append("<infoResult>").append(latest == null ? -1 : 0).append("</infoResult>");
        if (latest != null) {
            xml.append("<infoLatestDate>").append(format.format(latest)).append("</infoLatestDate>");
        }
        xml.append("<processingDate>").append(format.format(new Date())).append("</processingDate>");
        return StubServer.Response.xml(xml.append("</initProcessOutput>").toString());
    }

    static synchronized StubServer.Response logout(StubServer.Request request) {
        String session = request.header("mypagesession");
        if (AppRoutes.closeSession(session) == null) {
            return StubServer.Response.xml(AppRoutes.error("logoutResponse", 2, "ERROR_LOGIN_CHECK", "not logged in"));
        }
        loggedOut.put(session, String.valueOf(request.params().get("popinfoId")));
        return StubServer.Response.xml("<logoutResponse><status>0</status></logoutResponse>");
    }
}
