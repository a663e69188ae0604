package stubs;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The company app server's login routes in the stand-in server (api.shipping-app.example/smp_api/
 * login, secondAuth, popinfoIdRegist). Members and their passwords are kept in memory. A login
 * whose ID and password match gets a one-time password (kept as the mail the member would get);
 * that password passes the second phase, which may also make the device trusted; the Popinfo ID
 * registration then opens a session (AppRoutes) and answers the member's data.
 */
public final class LoginRoutes {

    /** One member who can log in. */
    public static final class User {
        public final String id;
        public final String password;
        public final AppRoutes.Member member;
        public String registStatus = "1";
        public String fillMembersDataFlag = "0";
        public int infoCount;
        public String popinfoId;
        String onetimePassword;
        boolean secondAuthPassed;
        final Set<String> trustedDevices = ConcurrentHashMap.newKeySet();

        User(String id, String password, AppRoutes.Member member) {
            this.id = id;
            this.password = password;
            this.member = member;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginRoutes() {
    }

    public static void register(StubServer server) {
        server.on("GET", "/smp_api/login", LoginRoutes::login);
        server.on("GET", "/smp_api/secondAuth", LoginRoutes::secondAuth);
        server.on("GET", "/smp_api/popinfoIdRegist", LoginRoutes::popinfoIdRegist);
    }

    public static User addUser(String id, String password, AppRoutes.Member member) {
        User user = new User(id, password, member);
        USERS.put(id, user);
        return user;
    }

    /** The one-time password last mailed to the member; null when none is pending. */
    public static String mailedOnetimePassword(String id) {
        User user = USERS.get(id);
        return user == null ? null : user.onetimePassword;
    }

    /** The member whose ID and password the request carries, or null after answering an error. */
    private static User authenticate(Map<String, String> params, String root, StubServer.Response[] error) {
        String id = params.getOrDefault("kuronekoId", "");
        String password = params.getOrDefault("password", "");
        String code = null;
        if (id.isEmpty()) {
            code = "ERROR_REQUIRED_KURONEKO_ID";
        } else if (password.isEmpty()) {
            code = "ERROR_REQUIRED_CUSTOMER_PASSWORD";
        } else if (!USERS.containsKey(id) || !USERS.get(id).password.equals(password)) {
            code = "ERROR_LOGIN_FAILED";
        }
        if (code != null) {
            error[0] = StubServer.Response.xml(AppRoutes.error(root, 2, code, "login failed"));
            return null;
        }
        return USERS.get(id);
    }

    private static StubServer.Response login(StubServer.Request request) {
        StubServer.Response[] error = new StubServer.Response[1];
        User user = authenticate(request.params(), "loginResponse", error);
        if (user == null) {
            return error[0];
        }
        user.onetimePassword = String.format("%06d", RANDOM.nextInt(1000000));
        user.secondAuthPassed = false;
        return StubServer.Response.xml("<loginResponse><status>0</status></loginResponse>");
    }

    private static StubServer.Response secondAuth(StubServer.Request request) {
        Map<String, String> params = request.params();
        StubServer.Response[] error = new StubServer.Response[1];
        User user = authenticate(params, "secondAuthResponse", error);
        if (user == null) {
            return error[0];
        }
        String given = params.getOrDefault("onetimePassword", "");
        String code = null;
        if (given.isEmpty()) {
            code = "ERROR_REQUIRED_SECOND_AUTH_PASSWORD";
        } else if (user.onetimePassword == null) {
            code = "ERROR_SECOND_AUTH_EXPIRED";
        } else if (!user.onetimePassword.equals(given)) {
            code = "ERROR_INVALID_SECOND_AUTH_PASSWORD";
        }
        if (code != null) {
            return StubServer.Response.xml(AppRoutes.error("secondAuthResponse", 2, code, "second auth failed"));
        }
        user.onetimePassword = null;
        user.secondAuthPassed = true;
        String trustDeviceId = params.getOrDefault("trustDeviceId", "");
        boolean revoked = !trustDeviceId.isEmpty() && user.id.equals(params.get("trustKuronekoId"))
                && !user.trustedDevices.contains(trustDeviceId);
        String deviceId = "";
        if ("1".equals(params.get("trustDevice"))) {
            deviceId = UUID.randomUUID().toString();
            user.trustedDevices.add(deviceId);
        }
        return StubServer.Response.xml("<secondAuthResponse><status>0</status>" + AppRoutes.el("deviceId", deviceId)
                + AppRoutes.el("trustRevoked", revoked ? "1" : "0") + "</secondAuthResponse>");
    }

    private static StubServer.Response popinfoIdRegist(StubServer.Request request) {
        Map<String, String> params = request.params();
        StubServer.Response[] error = new StubServer.Response[1];
        User user = authenticate(params, "popinfoIdRegistResponse", error);
        if (user == null) {
            return error[0];
        }
        if (!user.secondAuthPassed) {
            return StubServer.Response.xml("<popinfoIdRegistResponse><status>0</status><resultCode>1</resultCode>"
                    + "</popinfoIdRegistResponse>");
        }
        user.secondAuthPassed = false;
        user.popinfoId = params.getOrDefault("popinfoId", "");
        AppRoutes.Member m = user.member;
        return StubServer.Response.xml("<popinfoIdRegistResponse><status>0</status><resultCode>0</resultCode>"
                + AppRoutes.el("registStatus", user.registStatus)
                + AppRoutes.el("fillMembersDataFlag", user.fillMembersDataFlag)
                + AppRoutes.el("myPageSession", AppRoutes.openSession(m))
                + AppRoutes.el("tokenId", UUID.randomUUID().toString())
                + AppRoutes.el("lastName", m.lastName) + AppRoutes.el("firstName", m.firstName)
                + AppRoutes.el("mailAddress", m.mail) + AppRoutes.el("mailKind", m.mailType)
                + AppRoutes.el("zipCode1", m.zip1) + AppRoutes.el("zipCode2", m.zip2)
                + AppRoutes.el("prefecture", m.prefecture) + AppRoutes.el("city", m.city)
                + AppRoutes.el("streetNumber", m.streetNumber) + AppRoutes.el("building", m.building)
                + AppRoutes.el("companyName", m.company) + AppRoutes.el("divisionName", m.division)
                + AppRoutes.el("telephone1", m.tel1) + AppRoutes.el("telephone2", m.tel2)
                + AppRoutes.el("telephone3", m.tel3)
                + AppRoutes.el("machiazaCd", m.machiazaCd) + AppRoutes.el("banchi", m.banchi)
                + AppRoutes.el("gou", m.gou) + AppRoutes.el("honninNinsyo", m.honninNinsyo)
                + AppRoutes.el("nyanPayPolicyFlg", m.nyanPayPolicyFlg)
                + AppRoutes.el("infoCount", String.valueOf(user.infoCount))
                + "</popinfoIdRegistResponse>");
    }
}
