// Part of the stand-in server (see StandInServer): the in-memory state, seeded from the data
// directory at start (accounts and their sites, tiny web sites, whois records, IP ranges, Alexa
// ranks, share counts, promotions, transfer plans, past visits).
package standin;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Builds an in-memory store from a data directory when constructed: config.properties gives the
 * version, accounts.json gives accounts with their nested sites, three JSON files fill whois,
 * promotions and transfer, and the line files for alexa, share counts, IP ranges and visits are
 * read with blank and '#' lines skipped. Visit times are taken as minutes before construction and
 * sorted oldest first. The account and site counters start at the largest numeric id loaded, so
 * newAccount and an id-less addSite continue past it. A host counts as up only while data/web
 * holds a directory of that name.
 */
final class State {
    static final String ON = "9999-12-31 23:59:59", OFF = "0000-00-00 00:00:00";

    static final class Account {
        String id, email, password, name, phone, industry, job, appLevel, appLevelEnd, lastLogin;
        String deviceToken = "", language = "", serverSilent = ON, promotionSilent = ON;
        int sex;
        byte[] avatar;
        final List<Site> sites = new ArrayList<>();
    }

    static final class Site {
        String id, url, type, node, silent;
        Account owner;
    }

    /** One request for a page of a served site. */
    static final class Visit {
        long time;
        String host, path, ip, device, referer;
    }

    final Path data;
    String version;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> sessions = new LinkedHashMap<>();
    final Map<String, String> alexa = new LinkedHashMap<>();
    final Map<String, long[]> shares = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> whois;
    final Map<String, Object> promotions, transfer;
    final List<String[]> ipRanges = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    final List<Map<String, Object>> outbox = new ArrayList<>();
    final Map<String, String> shortUrls = new LinkedHashMap<>();
    private int nextAccount, nextSite;
    private final SecureRandom random = new SecureRandom();

    @SuppressWarnings("unchecked")
    State(Path data) throws IOException {
        this.data = data;
        Properties config = new Properties();
        try (Reader r = Files.newBufferedReader(data.resolve("config.properties"))) { config.load(r); }
        version = config.getProperty("version");
        for (Object o : (List<Object>) Json.parse(read("accounts.json"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Account a = new Account();
            a.id = (String) m.get("id");
            a.email = (String) m.get("email");
            a.password = (String) m.get("password");
            a.name = (String) m.get("name");
            a.phone = (String) m.get("phone");
            a.sex = ((Number) m.get("sex")).intValue();
            a.industry = (String) m.get("industry");
            a.job = (String) m.get("job");
            a.appLevel = (String) m.get("app_level");
            a.appLevelEnd = (String) m.get("app_level_end");
            a.lastLogin = (String) m.get("last_login");
            a.language = (String) m.get("language");
            a.serverSilent = (String) m.get("server_silent");
            a.promotionSilent = (String) m.get("promotion_silent");
            accounts.put(a.id, a);
            nextAccount = Math.max(nextAccount, Integer.parseInt(a.id));
            for (Object so : (List<Object>) m.get("sites")) {
                Map<String, Object> sm = (Map<String, Object>) so;
                Site s = addSite(a, (String) sm.get("url"), (String) sm.get("type"), (String) sm.get("node"), (String) sm.get("silent"), (String) sm.get("id"));
                nextSite = Math.max(nextSite, Integer.parseInt(s.id));
            }
        }
        whois = (Map<String, Map<String, Object>>) Json.parse(read("whois.json"));
        promotions = (Map<String, Object>) Json.parse(read("promotions.json"));
        transfer = (Map<String, Object>) Json.parse(read("transfer.json"));
        for (String l : lines("alexa.properties")) alexa.put(l.split("=")[0].trim(), l.split("=")[1].trim());
        for (String l : lines("sharecounts.txt")) {
            String[] f = l.trim().split("\\s+");
            long[] c = new long[f.length - 1];
            for (int i = 1; i < f.length; i++) c[i - 1] = Long.parseLong(f[i]);
            shares.put(f[0], c);
        }
        for (String l : lines("ip-ranges.csv")) ipRanges.add(l.split(",", -1));
        long now = System.currentTimeMillis();
        for (String l : lines("visits.txt")) {
            String[] f = l.trim().split("\\s+");
            Visit v = new Visit();
            v.time = now - Long.parseLong(f[0]) * 60_000L;
            v.host = f[1];
            v.path = f[2];
            v.ip = f[3];
            v.device = f[4];
            v.referer = f[5].equals("-") ? "" : f[5];
            visits.add(v);
        }
        visits.sort((x, y) -> Long.compare(x.time, y.time));
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    /** The non-empty, non-comment lines of a data file. */
    List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : read(name).split("\n")) if (!l.isBlank() && !l.startsWith("#")) out.add(l.replace("\r", ""));
        return out;
    }

    /** True when data/web has a site for this host, i.e. the host is up. */
    boolean served(String host) {
        return host != null && !host.isEmpty() && !host.contains("..") && Files.isDirectory(data.resolve("web").resolve(host));
    }

    List<String> webHosts() throws IOException {
        try (Stream<Path> s = Files.list(data.resolve("web"))) {
            List<String> out = new ArrayList<>();
            s.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
            out.sort(null);
            return out;
        }
    }

    Account byEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    Account newAccount() {
        Account a = new Account();
        a.id = String.valueOf(++nextAccount);
        accounts.put(a.id, a);
        return a;
    }

    Site addSite(Account a, String url, String type, String node, String silent, String id) {
        Site s = new Site();
        s.id = id != null ? id : String.valueOf(++nextSite);
        s.url = url;
        s.type = type;
        s.node = node;
        s.silent = silent;
        s.owner = a;
        a.sites.add(s);
        return s;
    }

    Site site(String id) {
        for (Account a : accounts.values()) for (Site s : a.sites) if (s.id.equals(id)) return s;
        return null;
    }

    /** A site is up when data/web serves its host. */
    boolean online(Site s) { return served(s.url); }

    String newToken() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 26; i++) b.append("0123456789abcdefghijklmnopqrstuv".charAt(random.nextInt(32)));
        return b.toString();
    }

    /** {country_code, country_name, region_code, region_name, city, zip, tz, lat, lon, metro} or null. */
    String[] geo(String ip) {
        long n = ipNumber(ip);
        if (n < 0) return null;
        for (String[] r : ipRanges) if (n >= ipNumber(r[0]) && n <= ipNumber(r[1])) return java.util.Arrays.copyOfRange(r, 2, r.length);
        return null;
    }

    static long ipNumber(String ip) {
        String[] p = ip.trim().split("\\.");
        if (p.length != 4) return -1;
        long n = 0;
        for (String x : p) {
            if (!x.matches("\\d{1,3}") || Integer.parseInt(x) > 255) return -1;
            n = n * 256 + Integer.parseInt(x);
        }
        return n;
    }

    static String now() { return format(System.currentTimeMillis()); }

    static String format(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bare host of a site address ("http://www.a.example/x" -> "www.a.example"); "" when invalid. */
    static String host(String url) {
        String u = url == null ? "" : url.trim().toLowerCase();
        int scheme = u.indexOf("://");
        if (scheme >= 0) u = u.substring(scheme + 3);
        for (char c : new char[]{'/', '?', '#', ':'}) if (u.indexOf(c) >= 0) u = u.substring(0, u.indexOf(c));
        return u.matches("[a-z0-9]([a-z0-9-]*[a-z0-9])?(\\.[a-z0-9]([a-z0-9-]*[a-z0-9])?)+") ? u : "";
    }

    /** The registered domain of a host: its last two labels, or three for "com.cn". */
    static String domain(String host) {
        String[] p = host.split("\\.");
        if (p.length < 2) return "";
        int n = host.endsWith("com.cn") && p.length > 2 ? 3 : 2;
        return String.join(".", java.util.Arrays.copyOfRange(p, p.length - n, p.length));
    }
}
