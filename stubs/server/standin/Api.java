// Part of the stand-in server (see StandInServer): the app's back end on the API host
// (accounts, profile, settings, promotions, sites and their monitoring data, site transfer
// billing). The SEO calls of the API host are answered by Outside.
//
// Errors are non-2xx {"error":"<code>","info":"..."}; the app shows its string error_<code>. Only
// codes listed in the app's Accessor/APIError are used, each for the fault its string names:
//   1000 unknown request                      1002 a required field is missing
//   1004 not signed in / unknown session
//   2101 no account with that e-mail          2102 wrong password
//   2202 e-mail already registered            2203 invalid e-mail address
//   2204 password shorter than 6 characters   2206 invalid site address at sign-up
//   2302 no account with that e-mail (forgotten password)
//   2402 invalid field value (industry, job, sex, node list, site type, language, date, payment
//        type; a new password shorter than 6 characters or not repeated the same)
//   2403 no image uploaded, or the upload is not an image
//   2404 current password wrong
//   2502 no such site of this account         2503 the site is already monitored
//   2505 invalid site address                 2602 no such transfer plan
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's back-end requests against the shared State, with errors raised as Fail and
 * turned into JSON error replies. handle normalises the path, hands SEO calls to Outside, and runs
 * route while holding the lock on state. Handlers that need a signed-in user call user(r) first.
 * Handlers that flip a site's online status add it to a list, and handle pushes those sites only
 * after the lock is released. Monitoring figures are not stored but computed from a hash of site,
 * node and time slot, so repeated requests for the same slots give the same numbers.
 */
final class Api {
    /**
     * Allowed industry values for sign-up and profile edits; the match is exact and
     * case-sensitive, so any other spelling is refused with 2402.
     */
    static final List<String> INDUSTRIES = Arrays.asList("Agriculture", "Automotive", "Big Data/analytics", "Cleantech/Energy",
            "Cloud Infra", "Communication/Collaboration", "Consumer Products", "Education/Ed Techs", "Consumer Electronics",
            "Enterprise Software/ SaaS", "Financial Tech", "Food and Beverage", "Gaming", "Healthcare", "Hardware", "Hospitality",
            "Human Resource", "Internet/Mobile", "Legal", "Lifestyle", "Marketing/Adverising", "News/Entertainment/Digital Media",
            "Music", "Networking Equipment", "Real Estate", "Robotics/Artificial Intellegence", "Security", "Semiconductor",
            "Sharing Economy", "Social Media/Communities", "Social Impact", "Sports", "Transportation", "Travel and Tourism",
            "Wearables", "E-commerce/Marketplace", "Internet of Things", "Logistics", "Payments", "Design/Art/Fashion", "Services",
            "Manufacturing", "Other");
    static final List<String> JOBS = Arrays.asList("Administrator", "Management", "Developer", "Technician", "Sales", "Other");
    /**
     * Node names are upper-cased before they are checked against this list, and canvas looks each
     * one up in BASE_DELAY, so a node added here also needs a base delay there.
     */
    static final List<String> NODES = Arrays.asList("HK01", "TW01", "SH01", "US01", "FR01", "SG01");
    /**
     * Language codes accepted by editlanguage, compared exactly as sent.
     */
    static final List<String> LANGUAGES = Arrays.asList("en", "cn", "tw", "ar", "ja", "de", "fr", "pt", "ko", "ru", "es");
    /**
     * Relative paths handed to the app and served back by route; route strips their length plus
     * one, for the leading slash, to reach the file name or account key.
     */
    static final String PROMO_PATH = "data/upload/promotion/", AVATAR_PATH = "data/upload/avatar/";

    private final State state;
    private final Push push;
    private final Outside outside;

    Api(State state, Push push, Outside outside) {
        this.state = state;
        this.push = push;
        this.outside = outside;
    }

    /** A failed check: thrown by handlers and answered as an error. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * status is the HTTP status of the reply; code is the number the app turns into its
         * error_<code> string.
         */
        final int status;
        final String code;

        Fail(int status, String code, String info) {
            super(info);
            this.status = status;
            this.code = code;
        }
    }

    Http.Response handle(Http.Request r) throws Exception {
        // Runs of slashes collapse and the path is lower-cased, so "//App/Login/doLogin" matches
        // "/app/login/dologin"; r.path keeps its case for the file lookups in route.
        String p = r.path.replaceAll("/+", "/").toLowerCase();
        // SEO calls skip the lock and the changed list; substring(9) drops the nine characters of
        // "/app/seo/".
        if (p.startsWith("/app/seo/")) return outside.seo(r, p.substring(9));
        // Sites whose online status a handler changed, collected so they can be pushed once the
        // handler has finished.
        List<State.Site> changed = new ArrayList<>();
        Http.Response res;
        try {
            // Every routed handler runs holding state's monitor, so accounts, sessions, sites and
            // orders are read and changed by one request at a time.
            synchronized (state) {
                res = route(r, p, changed);
            }
        } catch (Fail f) {
            return Http.error(f.status, f.code, f.getMessage());
        }
        // Runs after the synchronized block, so push work does not hold the lock; state.online is
        // read again to send the current status.
        for (State.Site s : changed) push.changed(s, state.online(s));
        return res;
    }

    private Http.Response route(Http.Request r, String p, List<State.Site> changed) throws Exception {
        switch (p) {
            // version, login, signup and forgotpassword need no session; the other named routes
            // call user(r), which ends the request with 1004 when nobody is signed in.
            case "/app/version/getversion": return Http.ok(Json.obj("version", state.version));
            case "/app/login/dologin": return login(r);
            case "/app/signup/dosignup": return signup(r);
            case "/app/password/forgotpassword": return forgot(r);
            case "/app/password/updatepassword": return password(r, user(r));
            case "/app/profile/getprofile": return Http.ok(profile(user(r)));
            case "/app/profile/editprofile": return editProfile(r, user(r));
            case "/app/avatar/updateavatar": return avatar(r, user(r));
            case "/app/profile/getpush": return Http.ok(pushData(user(r)));
            case "/app/profile/editpush": return editPush(r, user(r));
            case "/app/profile/editlanguage": return language(r, user(r));
            // user(r) is called only to require a session; the account itself is not used.
            case "/app/promotion/getlist": user(r); return Http.ok(promotions());
            case "/app/servermonitor/getsite": return sites(user(r));
            case "/app/servermonitor/addsite": return addSite(r, user(r), changed);
            case "/app/servermonitor/editsite": return editSite(r, user(r), changed);
            case "/app/servermonitor/locksite": return lockSite(r, user(r));
            case "/app/servermonitor/canvas4_2": return canvas(r, user(r));
            case "/app/serveranalytics/getanalyticsurl": return analyticsUrl(r, user(r));
            case "/app/servermonitor/gettransferdata_4_3": user(r); return plans(r.param("area"));
            case "/app/servermonitor/gettransferdata": user(r); return Http.ok(Json.obj("data", state.transfer.get("servers")));
            case "/app/servermonitor/transfer_4_3": return transfer(r, user(r));
            default:
        }
        // The promotion file name is taken from r.path in its original case, after the
        // "/data/upload/promotion/" prefix, and looked up in the promo folder of the data
        // directory.
        if (p.startsWith("/" + PROMO_PATH)) return outside.file(state.data.resolve("promo"), r.path.substring(PROMO_PATH.length() + 1));
        if (p.startsWith("/" + AVATAR_PATH)) {
            // Avatar URLs are AVATAR_PATH + account id + ".jpg" (see profile), so
            // "/data/upload/avatar/7.jpg" looks up the key "7"; no session is needed.
            State.Account a = state.accounts.get(p.substring(AVATAR_PATH.length() + 1).replace(".jpg", ""));
            if (a == null) return Http.notFound(r.path);
            // An uploaded avatar is served with the type that Http.imageType detects in its bytes;
            // an account without one gets the shared default image.
            if (a.avatar != null) return Http.bytes(200, Http.imageType(a.avatar), a.avatar);
            return outside.file(state.data, "avatar-default.png");
        }
        return Http.error(404, "1000", "unknown request " + r.path);
    }

    private State.Account user(Http.Request r) {
        // The token comes from the PHPSESSID cookie that login sets.
        String token = r.cookie("PHPSESSID");
        State.Account a = token == null ? null : state.sessions.get(token);
        if (a == null) throw new Fail(401, "1004", "not signed in");
        return a;
    }

    private static String need(Http.Request r, String field) {
        // The value is trimmed first, so a field of only blanks also fails with 1002; callers get
        // the trimmed value.
        String v = r.param(field).trim();
        if (v.isEmpty()) throw new Fail(400, "1002", field + " is required");
        return v;
    }

    private Http.Response login(Http.Request r) {
        String user = need(r, "user"), password = need(r, "password");
        State.Account a = state.byEmail(user);
        if (a == null) throw new Fail(404, "2101", "no account " + user);
        // Passwords are stored and compared as plain text; only profile sends them hashed.
        if (!a.password.equals(password)) throw new Fail(401, "2102", "wrong password");
        // app_loggined reports the previous sign-in time, or State.OFF on the first one, so it is
        // read before lastLogin is overwritten.
        String last = a.lastLogin == null ? State.OFF : a.lastLogin;
        a.lastLogin = State.now();
        a.deviceToken = r.param("token");
        // Every login adds a new session token; tokens from earlier logins of the same account
        // stay valid in sessions.
        String token = state.newToken();
        state.sessions.put(token, a);
        // The token goes both in the body and in a cookie with path=/, so the cookie is sent with
        // every later request.
        return Http.ok(Json.obj("user_token", token, "app_loggined", last)).header("Set-Cookie", "PHPSESSID=" + token + "; path=/");
    }

    Map<String, Object> profile(State.Account a) {
        // The password leaves only as an MD5 hash, and avatar is the relative path that route
        // serves.
        return Json.obj("account", a.email, "email", a.email, "name", a.name, "password", State.md5(a.password), "job", a.job,
                "industry", a.industry, "avatar", AVATAR_PATH + a.id + ".jpg", "phone", a.phone, "token", a.deviceToken,
                "app_level", a.appLevel, "app_level_end", a.appLevelEnd, "sex", a.sex, "language", a.language);
    }

    private Http.Response signup(Http.Request r) {
        // The order of the checks decides which code the app shows when several fields are wrong:
        // missing field, e-mail format, duplicate e-mail, password length, site address, then
        // industry and job.
        String name = need(r, "name"), password = need(r, "password"), email = need(r, "email"), url = need(r, "url");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "2203", "invalid e-mail " + email);
        if (state.byEmail(email) != null) throw new Fail(409, "2202", email + " is already registered");
        if (password.length() < 6) throw new Fail(400, "2204", "password too short");
        String host = State.host(url);
        if (host.isEmpty()) throw new Fail(400, "2206", "invalid site address " + url);
        // An empty industry or job defaults to "Other", which is in both lists, so the checks
        // below pass.
        String industry = r.param("industry").isEmpty() ? "Other" : r.param("industry");
        String job = r.param("job").isEmpty() ? "Other" : r.param("job");
        if (!INDUSTRIES.contains(industry)) throw new Fail(400, "2402", "unknown industry " + industry);
        if (!JOBS.contains(job)) throw new Fail(400, "2402", "unknown job " + job);
        State.Account a = state.newAccount();
        a.email = email;
        a.password = password;
        a.name = name;
        a.phone = r.param("phone");
        a.industry = industry;
        a.job = job;
        // New accounts start at level "0", which limits the nodes they may choose (see nodes).
        a.appLevel = "0";
        a.appLevelEnd = State.OFF;
        // The sign-up address becomes the account's first site, an http check from TW01; no
        // session is opened, so the app must log in afterwards.
        state.addSite(a, host, "http", "TW01", State.ON, null);
        return Http.ok(profile(a));
    }

    private Http.Response forgot(Http.Request r) {
        String email = need(r, "email");
        State.Account a = state.byEmail(email);
        if (a == null) throw new Fail(404, "2302", "no account " + email);
        // No mail is sent; a record of it is appended to state.outbox.
        state.outbox.add(Json.obj("to", a.email, "subject", "Reset your password", "time", State.now()));
        return Http.ok(Json.obj("state", "1", "info", "a reset mail was sent to " + a.email));
    }

    private Http.Response password(Http.Request r, State.Account a) {
        String old = need(r, "old_password"), pw = need(r, "password"), again = r.param("repassword");
        // The old password is checked before the new one, so a wrong current password gives 2404
        // even when the new one is also invalid.
        if (!a.password.equals(old)) throw new Fail(400, "2404", "old password is wrong");
        if (pw.length() < 6) throw new Fail(400, "2402", "new password too short");
        if (!pw.equals(again)) throw new Fail(400, "2402", "the new passwords differ");
        a.password = pw;
        return Http.ok(Json.obj("state", "1", "info", "password changed"));
    }

    private Http.Response editProfile(Http.Request r, State.Account a) {
        // Every check runs before any field is written, so a refused request leaves the account
        // unchanged; only fields present in the request are touched.
        if (r.has("name") && r.param("name").trim().isEmpty()) throw new Fail(400, "1002", "name is required");
        if (r.has("industry") && !INDUSTRIES.contains(r.param("industry"))) throw new Fail(400, "2402", "unknown industry " + r.param("industry"));
        if (r.has("job") && !JOBS.contains(r.param("job"))) throw new Fail(400, "2402", "unknown job " + r.param("job"));
        if (r.has("sex") && !r.param("sex").matches("[012]")) throw new Fail(400, "2402", "sex must be 0, 1 or 2");
        if (r.has("name")) a.name = r.param("name").trim();
        if (r.has("phone")) a.phone = r.param("phone");
        if (r.has("industry")) a.industry = r.param("industry");
        if (r.has("job")) a.job = r.param("job");
        // parseInt cannot fail here, because the check above allows only a single 0, 1 or 2.
        if (r.has("sex")) a.sex = Integer.parseInt(r.param("sex"));
        return Http.ok(profile(a));
    }

    private Http.Response avatar(Http.Request r, State.Account a) {
        Http.Part upload = null;
        // If several parts are named "upload", the last one wins.
        for (Http.Part part : r.parts()) if ("upload".equals(part.name)) upload = part;
        if (upload == null || upload.data.length == 0) throw new Fail(400, "2403", "no file in part upload");
        if (Http.imageType(upload.data) == null) throw new Fail(400, "2403", "the upload is not an image");
        // The bytes are kept on the account in memory; the avatar URL stays the same, since it
        // depends only on the id.
        a.avatar = upload.data;
        return Http.ok(Json.obj("state", "1", "avatar", AVATAR_PATH + a.id + ".jpg"));
    }

    private static Map<String, Object> pushData(State.Account a) {
        return Json.obj("server_silent", a.serverSilent, "promotion_silent", a.promotionSilent);
    }

    private Http.Response editPush(Http.Request r, State.Account a) {
        String server = need(r, "server_silent"), promo = need(r, "promotion_silent");
        // Both values must have the shape of digits "yyyy-MM-dd HH:mm:ss"; the check is on the
        // shape alone, and nothing is stored unless both pass.
        for (String v : new String[]{server, promo})
            if (!v.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) throw new Fail(400, "2402", "not a date and time: " + v);
        a.serverSilent = server;
        a.promotionSilent = promo;
        return Http.ok(pushData(a));
    }

    private Http.Response language(Http.Request r, State.Account a) {
        String lang = need(r, "language");
        if (!LANGUAGES.contains(lang)) throw new Fail(400, "2402", "unknown language " + lang);
        a.language = lang;
        return Http.ok(Json.obj("state", "1", "info", lang));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> promotions() {
        List<Object> list = new ArrayList<>();
        int n = 0;
        // Copies selected fields of each stored promotion and adds n, the 1-based position as a
        // string ("1", "2", ...).
        for (Object o : (List<Object>) state.promotions.get("list")) {
            Map<String, Object> m = (Map<String, Object>) o;
            list.add(Json.obj("title", m.get("title"), "description", m.get("description"), "image", m.get("image"),
                    "url", m.get("url"), "push_text", m.get("push_text"), "n", String.valueOf(++n)));
        }
        return Json.obj("image_path", PROMO_PATH, "state", "1", "list", list);
    }

    // ---- sites and monitoring ----

    private Map<String, Object> siteJson(State.Site s) {
        // online is computed from state.online on every call and sent as "1" or "0".
        return Json.obj("id", s.id, "url", s.url, "type", s.type, "node", s.node, "online", state.online(s) ? "1" : "0", "silent", s.silent);
    }

    private Http.Response sites(State.Account a) {
        List<Object> list = new ArrayList<>();
        for (State.Site s : a.sites) list.add(siteJson(s));
        return Http.ok(Json.obj("list", list));
    }

    private static State.Site own(State.Account a, String id) {
        // Only the signed-in account's sites are searched, so another account's site id also gives
        // 2502.
        for (State.Site s : a.sites) if (s.id.equals(id)) return s;
        throw new Fail(404, "2502", "no site " + id);
    }

    private static String type(String t) {
        if (!t.equals("http") && !t.equals("ping")) throw new Fail(400, "2402", "type must be http or ping");
        return t;
    }

    private static String siteHost(String url) {
        String h = State.host(url);
        if (h.isEmpty()) throw new Fail(400, "2505", "invalid site address " + url);
        return h;
    }

    /** Checks a node list ("TW01|SH01"; commas are accepted too) and answers it "|"-joined. */
    private static String nodes(State.Account a, String node) {
        List<String> out = new ArrayList<>();
        // Example: "tw01, sh01|SH01" splits into three items, upper-cases and drops the repeat,
        // and returns "TW01|SH01".
        for (String n : node.split("[|,]")) {
            n = n.trim().toUpperCase();
            if (n.isEmpty()) continue;
            if (!NODES.contains(n)) throw new Fail(400, "2402", "unknown node " + n);
            if (!out.contains(n)) out.add(n);
        }
        if (out.isEmpty()) throw new Fail(400, "2402", "no node chosen");
        // TW01 and HK01 are free; at level "0", "TW01|HK01|SG01" counts one paid node and passes,
        // while "SG01|US01" counts two and fails.
        long paid = out.stream().filter(n -> !n.equals("TW01") && !n.equals("HK01")).count();
        if ("0".equals(a.appLevel) && paid > 1) throw new Fail(400, "2402", "level 0 accounts may use one node besides TW01");
        return String.join("|", out);
    }

    private void unique(State.Account a, String host, State.Site except) {
        // Hosts are compared exactly; except lets an edited site keep its own host.
        for (State.Site s : a.sites) if (s != except && s.url.equals(host)) throw new Fail(409, "2503", host + " is already monitored");
    }

    private Http.Response addSite(Http.Request r, State.Account a, List<State.Site> changed) {
        // Checked in the order type, address, nodes, then uniqueness, which decides the error
        // shown first.
        String type = type(need(r, "type")), host = siteHost(need(r, "url")), node = nodes(a, need(r, "node"));
        unique(a, host, null);
        State.Site s = state.addSite(a, host, type, node, State.ON, null);
        // A new site goes into the push list only when it starts out offline.
        if (!state.online(s)) changed.add(s);
        return Http.ok(siteJson(s));
    }

    private Http.Response editSite(Http.Request r, State.Account a, List<State.Site> changed) {
        State.Site s = own(a, need(r, "id"));
        // Absent fields keep the site's current values, and every new value is checked before any
        // is written.
        String type = r.has("type") ? type(need(r, "type")) : s.type;
        String host = r.has("url") ? siteHost(need(r, "url")) : s.url;
        String node = r.has("node") ? nodes(a, need(r, "node")) : s.node;
        String silent = r.has("silent") ? r.param("silent").trim() : s.silent;
        // silent is checked even when it was not sent, so the stored value must also have the
        // date-time shape.
        if (!silent.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) throw new Fail(400, "2402", "not a date and time: " + silent);
        unique(a, host, s);
        boolean was = state.online(s);
        s.type = type;
        s.url = host;
        s.node = node;
        s.silent = silent;
        // The online status is compared before and after the change, so only a flip triggers a
        // push.
        if (state.online(s) != was) changed.add(s);
        return Http.ok(siteJson(s));
    }

    private Http.Response lockSite(Http.Request r, State.Account a) {
        State.Site s = own(a, need(r, "id"));
        // The site is removed from the account's list and its last JSON returned; no push is sent.
        a.sites.remove(s);
        return Http.ok(siteJson(s));
    }

    /**
     * Base delay in ms per node, scaled in point; every entry of NODES has one here.
     */
    private static final Map<String, Double> BASE_DELAY = Map.of("TW01", 38.0, "HK01", 45.0, "SH01", 62.0, "SG01", 85.0, "US01", 168.0, "FR01", 241.0);

    /** Day = 24 hourly points, month = 30 daily points, newest first, per node of the site. */
    private Http.Response canvas(Http.Request r, State.Account a) {
        State.Site s = own(a, need(r, "id"));
        // hour is the current time cut to the start of the hour; day is that hour's midnight.
        java.util.Calendar hour = java.util.Calendar.getInstance();
        hour.set(java.util.Calendar.MINUTE, 0);
        hour.set(java.util.Calendar.SECOND, 0);
        hour.set(java.util.Calendar.MILLISECOND, 0);
        java.util.Calendar day = (java.util.Calendar) hour.clone();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        Map<String, Object> data = Json.obj();
        // Nodes not in NODES are skipped, so each key of data is a known node.
        for (String node : s.node.split("[|,]")) {
            if (!NODES.contains(node)) continue;
            List<Object> days = new ArrayList<>(), months = new ArrayList<>();
            // Point 0 is the current, partly elapsed hour, then one hour earlier per step; 2
            // checks per hour is one every half hour.
            for (int i = 0; i < 24; i++) days.add(point(s, node, hour.getTimeInMillis() - i * 3_600_000L, 3_600_000L, 2));
            for (int i = 0; i < 30; i++) {
                java.util.Calendar c = (java.util.Calendar) day.clone();
                // Stepping back by calendar days keeps each point on a midnight even on days that
                // are not 24 hours long; each point then covers 48 half-hour checks.
                c.add(java.util.Calendar.DAY_OF_MONTH, -i);
                months.add(point(s, node, c.getTimeInMillis(), 86_400_000L, 48));
            }
            data.put(node, Json.obj("month", months, "day", days));
        }
        return Http.ok(Json.obj("type", s.type, "data", data));
    }

    /**
     * One point over [start, start+span), made of `checks` half-hourly checks: a site that is up
     * answers each (delay around the node's base, now and then a lost packet), a site that is down
     * answers none.
     */
    private Map<String, Object> point(State.Site s, String node, long start, long span, int checks) {
        // A site counts as up for all of a point's checks or for none, depending on its status
        // now.
        int up = state.online(s) ? checks : 0;
        double delay = 0, recv = 0;
        for (int k = 0; k < up; k++) {
            // The check time is start + k*span/checks, e.g. every 1_800_000 ms for a day point;
            // hashing url, node and half-hour slot gives the same h on each request, and floorMod
            // keeps h in 0..999 even for a negative hashCode.
            int h = Math.floorMod((s.url + node + (start + k * span / checks) / 1_800_000L).hashCode(), 1000);
            // The factor runs from 0.85 to just under 1.25; TW01 with h=500 gives
            // 38*(0.85+0.2)=39.9 ms.
            delay += BASE_DELAY.get(node) * (0.85 + h / 1000.0 * 0.4);
            // One h value in ten ends in 0 and counts as 0.96 received.
            recv += h % 10 == 0 ? 0.96 : 1.0;
        }
        // Locale.ROOT keeps "." as the decimal sign; a site that is down gives recv "0.00", delay
        // "0.0" and disconnect equal to checks, and the received key depends on the site type.
        return Json.obj(s.type.equals("ping") ? "pkg_recv" : "http_recv", String.format(java.util.Locale.ROOT, "%.2f", recv / checks),
                "delay_time", String.format(java.util.Locale.ROOT, "%.1f", up == 0 ? 0 : delay / up),
                "disconnect", String.valueOf(checks - up), "time", State.format(start));
    }

    private Http.Response analyticsUrl(Http.Request r, State.Account a) {
        // The site id comes from the "website" field; empty start or stop values become "-" and
        // both are URL-encoded into the path.
        State.Site s = own(a, need(r, "website"));
        String start = r.param("start"), stop = r.param("stop");
        return Http.ok(Json.obj("analytics_url", "http://" + Outside.ANALYTICS_HOST + "/stats/" + s.id + "/"
                + java.net.URLEncoder.encode(start.isEmpty() ? "-" : start, java.nio.charset.StandardCharsets.UTF_8) + "/"
                + java.net.URLEncoder.encode(stop.isEmpty() ? "-" : stop, java.nio.charset.StandardCharsets.UTF_8)));
    }

    // ---- site transfer (billing stand-in: orders stay unpaid, app_level never changes) ----

    /** The four plans with the price and currency of an area ("cn", else the global prices). */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> planList(String area) {
        Map<String, Object> areas = (Map<String, Object>) state.transfer.get("areas");
        // An unknown area falls back to "global"; prices are matched to plans by index, so each
        // area needs at least as many prices as there are plans.
        Map<String, Object> ar = (Map<String, Object>) areas.getOrDefault(area, areas.get("global"));
        List<Object> plans = (List<Object>) state.transfer.get("plans"), prices = (List<Object>) ar.get("prices");
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < plans.size(); i++) {
            Map<String, Object> p = (Map<String, Object>) plans.get(i);
            out.add(Json.obj("price", prices.get(i), "item_id", p.get("item_id"), "currency", ar.get("currency"), "spec", p.get("spec")));
        }
        return out;
    }

    private Http.Response plans(String area) { return Http.ok(Json.obj("data", planList(area))); }

    private Http.Response transfer(Http.Request r, State.Account a) {
        String item = need(r, "item_id"), payment = need(r, "payment_type");
        // The old server's fields are taken as sent: the transfer page sends them unchecked, and its
        // result page says the details go by mail.
        if (!payment.equals("alipay") && !payment.equals("paypal")) throw new Fail(400, "2402", "payment_type must be alipay or paypal");
        Map<String, Object> plan = null;
        // The payment type picks the price area, "cn" for "alipay" and "global" otherwise.
        for (Map<String, Object> p : planList(payment.equals("alipay") ? "cn" : "global")) if (item.equals(p.get("item_id"))) plan = p;
        if (plan == null) throw new Fail(404, "2602", "no plan " + item);
        // The id follows the order count: the first order is "TR1001", the next "TR1002".
        String id = "TR" + (1000 + state.orders.size() + 1);
        Map<String, Object> order = Json.obj("id", id, "account", a.id, "item_id", item, "spec", plan.get("spec"), "amount", plan.get("price"),
                "currency", plan.get("currency"), "payment_type", payment, "state", "unpaid", "time", State.now());
        // Other form fields are stored as sent, but never over keys already set, so id, amount and
        // state keep their values.
        for (Map.Entry<String, String> f : r.form().entrySet()) if (!order.containsKey(f.getKey())) order.put(f.getKey(), f.getValue());
        state.orders.add(order);
        String vendor = "http://" + Outside.VENDOR_HOST;
        // "alipay" gets a gateway action and a query string; "paypal" gets the form fields of a
        // payment page.
        if (payment.equals("alipay"))
            return Http.ok(Json.obj("action", vendor + "/App/Alipay/gateway", "link_string", "out_trade_no=" + id + "&subject="
                    + java.net.URLEncoder.encode((String) plan.get("spec"), java.nio.charset.StandardCharsets.UTF_8) + "&total_fee=" + plan.get("price") + "&currency=" + plan.get("currency")));
        return Http.ok(Json.obj("cmd", "_xclick", "charset", "utf-8", "business", "billing@vendor.example", "item_name", plan.get("spec"),
                "item_number", id, "amount", plan.get("price"), "currency_code", plan.get("currency"),
                "returnPaypal", vendor + "/App/PayPal/return", "notify_url", vendor + "/App/PayPal/notify",
                "cancel_return", vendor + "/App/PayPal/cancel", "referer", "app", "state", "unpaid"));
    }
}
