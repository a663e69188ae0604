package stubs;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web pages the app loads from its servers: the app server's pages
 * (smp-api.../smp_api/page/NAME), HTML for the member whose session the request names, and the
 * wallet's first page (smp_api/walletPage) for the terminal's wallet. An unknown session on a
 * members' page, or a terminal without a wallet, gets the XML error block instead.
 */
public final class WebRoutes {

    /** Page names and their titles; the pages in MEMBERS_PAGES need a member's session. */
    public static final Map<String, String> PAGES = new ConcurrentHashMap<>();
    static final String MEMBERS_PAGES = " myPage noticeSetting loginWebRegist fillMembersData ";

    /** Wallets by terminal id: the balance shown on the wallet page. */
    public static final Map<String, Integer> WALLETS = new ConcurrentHashMap<>();

    static {
        PAGES.put("myPage", "My page");
        PAGES.put("cargo", "Cargo");
        PAGES.put("noticeSetting", "Notice settings");
        PAGES.put("contactUs", "Contact us");
        PAGES.put("membersRegist", "Members registration");
        PAGES.put("membersRemind", "Members ID reminder");
        PAGES.put("changeRcv", "Change delivery");
        PAGES.put("information", "Information");
        PAGES.put("loginWebRegist", "Registration");
        PAGES.put("fillMembersData", "Members data");
    }

    private WebRoutes() {
    }

    public static void register(StubServer server) {
        server.on("GET", "/smp_api/page/", WebRoutes::page);
        server.on("GET", "/smp_api/walletPage", WebRoutes::wallet);
    }

    static StubServer.Response page(StubServer.Request request) {
        String name = request.path.substring("/smp_api/page/".length());
        String title = PAGES.get(name);
        if (title == null) {
            return new StubServer.Response(404, "text/plain", "no page " + name);
        }
        AppRoutes.Member member = AppRoutes.member(request.header("mypagesession"));
        if (member == null && MEMBERS_PAGES.contains(" " + name + " ")) {
            return StubServer.Response.xml(AppRoutes.error("pageOutput", 2, "ERROR_LOGIN_CHECK", "not logged in"));
        }
        StringBuilder body = new StringBuilder("<h1>").append(esc(title)).append("</h1><p>")
                .append(member == null ? "Guest" : esc(member.lastName + " " + member.firstName)).append("</p><dl>");
        for (Map.Entry<String, String> param : new TreeMap<>(request.query).entrySet()) {
            body.append("<dt>").append(esc(param.getKey())).append("</dt><dd>").append(esc(param.getValue())).append("</dd>");
        }
        return html(title, body.append("</dl>").toString());
    }

    static StubServer.Response wallet(StubServer.Request request) {
        String terminal = request.header("terminalId");
        Integer balance = terminal == null || terminal.isEmpty() ? null : WALLETS.get(terminal);
        if (balance == null) {
            return StubServer.Response.xml(AppRoutes.error("walletOutput", 2, "ERROR_ALTERNATIVE_ID_NOT_FOUND",
                    "no wallet for this terminal"));
        }
        AppRoutes.Member member = AppRoutes.member(request.header("mypagesession"));
        String div = member == null ? "<div id=\"quabetorOfficialApp\"></div>"
                : "<div id=\"quabetorOfficialApp\" data-lstnm=\"" + esc(member.lastName) + "\" data-fstnm=\""
                + esc(member.firstName) + "\"></div>";
        return html("Wallet", div + "<h1>Wallet</h1><p>Balance: " + balance + "</p><p>"
                + esc(String.valueOf(request.query)) + "</p>");
    }

    static StubServer.Response html(String title, String body) {
        return new StubServer.Response(200, "text/html; charset=UTF-8", "<html><head><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>");
    }

    static String esc(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
