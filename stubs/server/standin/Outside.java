// Part of the stand-in server (see StandInServer): the outside hosts the app reaches (the seed
// sites under data/web, search engines, share counters, whois, IP lookup, analytics, PayPal, the
// vendor's pages and its web site, files in data/vendor-site) and the SEO calls of the API host. Everything is worked out from the data
// directory and the server's own request log.
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

final class Outside {
    static final String ANALYTICS_HOST = "login.analytics.example", VENDOR_HOST = "app.vendor.example", VENDOR_WEB_HOST = "www.lansarix.cn";
    /** Share-count services, in the column order of sharecounts.txt. */
    private static final List<String> SERVICES = List.of("facebook", "googleplus", "linkedin", "pinterest", "stumbleupon", "weibo", "vk");

    private final State state;
    private final List<Doc> index = new ArrayList<>();

    /** A page known to the search engines. */
    private static final class Doc {
        String url, title, text, lower;
    }

    Outside(State state) throws IOException {
        this.state = state;
        for (String host : state.webHosts()) {
            Path root = state.data.resolve("web").resolve(host);
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".html")).sorted()::iterator) {
                    String html = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                    String rel = root.relativize(f).toString().replace('\\', '/');
                    addDoc("http://" + host + "/" + (rel.equals("index.html") ? "" : rel), tag(html, "title"), strip(html));
                }
            }
        }
        for (String l : state.lines("search-index.txt")) {
            String[] f = l.split("\t");
            addDoc(f[0], f[1], f[2]);
        }
    }

    private void addDoc(String url, String title, String text) {
        Doc d = new Doc();
        d.url = url;
        d.title = title;
        d.text = text;
        d.lower = (title + " " + text).toLowerCase();
        index.add(d);
    }

    /** Answers a request for an outside host; null when the host is not one the stand-in serves. */
    Http.Response handle(Http.Request r) throws Exception {
        String p = r.path.replaceAll("/+", "/");
        if (state.served(r.host)) return site(r, p);
        switch (r.host) {
            case "www.google.com.tw": return p.equals("/search") ? google(r) : Http.notFound(p);
            case "www.baidu.com": return p.equals("/s") ? baidu(r) : Http.notFound(p);
            case "www.bing.com": return p.equals("/search") ? bing(r) : Http.notFound(p);
            case "graph.facebook.com": return facebook(r);
            case "clients6.google.com": return p.equals("/rpc") ? plusOnes(r) : Http.notFound(p);
            case "www.linkedin.com": {
                String url = r.param("url");
                long n = count(url, "linkedin");
                return Http.ok(Json.obj("count", n, "fCnt", String.valueOf(n), "fCntPlusOne", String.valueOf(n + 1), "url", url));
            }
            case "widgets.pinterest.com": {
                String cb = r.param("callback").isEmpty() ? "receiveCount" : r.param("callback");
                return Http.text(200, "application/javascript", cb + "(" + Json.write(Json.obj("url", r.param("url"), "count", count(r.param("url"), "pinterest"))) + ")");
            }
            case "www.stumbleupon.com":
                return Http.ok(Json.obj("result", Json.obj("url", r.param("url"), "in_index", true, "views", count(r.param("url"), "stumbleupon")),
                        "timestamp", System.currentTimeMillis() / 1000, "success", true));
            case "api.t.sina.com.cn": return weibo(r, p);
            case "vk.com":
                return Http.text(200, "text/javascript", "VK.Share.count(" + (r.param("index").isEmpty() ? "0" : r.param("index")) + ", " + count(r.param("url"), "vk") + ");");
            case "freegeoip.net": return geo(r, p);
            case "api.example":
            case "app.monitorsite.example":
                return p.equalsIgnoreCase("/App/ServerMonitor/whois") ? Http.ok(Json.obj("data", rawWhois(r.param("url")))) : Http.notFound(p);
            case ANALYTICS_HOST: return analytics(r, p);
            case "www.paypal.com": return paypal(r, p);
            case VENDOR_HOST: return vendor(r, p);
            case VENDOR_WEB_HOST: return file(state.data.resolve("vendor-site"), Http.decode(p).substring(1));
            case "promo.example": return promo(p);
            case "beian.aliyun.com":
                return page("ICP filing", "<p>ICP filing service (stand-in). Filings are made by the hosting provider for the site's owner.</p>");
            case "push.example": return Http.error(400, "1000", "the push host only takes WebSocket connections");
            default: return null;
        }
    }

    // ---- the seed sites ----

    private Http.Response site(Http.Request r, String p) throws IOException {
        String file = Http.decode(p.endsWith("/") ? p + "index.html" : p).substring(1);
        Http.Response res = file(state.data.resolve("web").resolve(r.host), file);
        if (res.status == 200 && res.contentType.startsWith("text/html")) {
            State.Visit v = new State.Visit();
            v.time = System.currentTimeMillis();
            v.host = r.host;
            v.path = p;
            v.ip = r.clientIp;
            String ua = String.valueOf(r.header("User-Agent")).toLowerCase();
            v.device = ua.contains("ipad") || ua.contains("tablet") ? "tablet" : ua.contains("mobi") || ua.contains("android") || ua.contains("iphone") ? "mobile" : "desktop";
            v.referer = r.header("Referer") == null ? "" : r.header("Referer");
            synchronized (state) { state.visits.add(v); }
        }
        return res;
    }

    /** A file under dir, or 404. */
    Http.Response file(Path dir, String name) throws IOException {
        Path f = dir.resolve(name).normalize();
        if (!f.startsWith(dir.normalize()) || !Files.isRegularFile(f)) return Http.notFound("/" + name);
        return Http.bytes(200, Http.contentType(f.toString()), Files.readAllBytes(f));
    }

    private static String tag(String html, String name) {
        Matcher m = Pattern.compile("<" + name + "[^>]*>(.*?)</" + name + ">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? strip(m.group(1)) : "";
    }

    private static String strip(String html) {
        return html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                .replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replaceAll("\\s+", " ").trim();
    }

    // ---- search engines: the indexed pages that hold every word of the query, best match first ----

    private List<Doc> search(String query) {
        String q = query.toLowerCase();
        List<String> terms = new ArrayList<>();
        for (String t : q.split("[^\\p{L}\\p{N}]+")) if (!t.isEmpty()) terms.add(t);
        Set<String> grams = trigrams(q);
        Map<Doc, Double> score = new LinkedHashMap<>();
        for (Doc d : index) {
            if (terms.isEmpty() || !terms.stream().allMatch(t -> hasWord(d.lower + " " + d.url.toLowerCase(), t))) continue;
            double s = 0;
            for (String t : terms) s += 3 * occurrences(d.title.toLowerCase(), t) + occurrences(d.lower, t) + occurrences(d.url, t);
            Set<String> dg = trigrams(d.title.toLowerCase() + " " + d.url);
            int shared = 0;
            for (String g : grams) if (dg.contains(g)) shared++;
            score.put(d, s + (grams.isEmpty() ? 0 : 0.9 * shared / grams.size()));
        }
        List<Doc> out = new ArrayList<>(score.keySet());
        out.sort(Comparator.comparingDouble((Doc d) -> -score.get(d)).thenComparing(d -> d.url));
        return out;
    }

    /** Whether a word of the text starts with t ("garden" finds "gardens", "tea" not "steamed"). */
    private static boolean hasWord(String text, String t) {
        return Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(t)).matcher(text).find();
    }

    private static Set<String> trigrams(String s) {
        Set<String> g = new HashSet<>();
        for (int i = 0; i + 3 <= s.length(); i++) g.add(s.substring(i, i + 3));
        return g;
    }

    private static int occurrences(String hay, String t) {
        int n = 0;
        for (int i = hay.indexOf(t); i >= 0; i = hay.indexOf(t, i + t.length())) n++;
        return n;
    }

    private static int num(Http.Request r, String name, int dflt, int min, int max) {
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(r.param(name).trim())));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String snippet(Doc d) { return Http.esc(d.text.length() > 150 ? d.text.substring(0, 150) + "..." : d.text); }

    private static List<Doc> slice(List<Doc> all, int from, int n) {
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + n));
    }

    /** Baidu and Bing answer a page asked past the end with their last page again (the app takes an empty page for "not listed"). */
    private static List<Doc> pageOrLast(List<Doc> all, int from, int n) {
        return slice(all, from < all.size() || all.isEmpty() ? from : (all.size() - 1) / n * n, n);
    }

    /** A result's address as Baidu and Bing show it under the result: without its scheme. */
    private static String shown(String url) { return url.replaceFirst("^https?://", ""); }

    private Http.Response google(Http.Request r) {
        String q = r.param("q");
        List<Doc> all = search(q);
        StringBuilder b = new StringBuilder("<html><head><title>" + Http.esc(q) + " - Google Search</title></head><body><div id=\"resultStats\">About "
                + all.size() + " results</div><div id=\"search\">");
        for (Doc d : slice(all, num(r, "start", 0, 0, 1000), num(r, "num", 10, 1, 100)))
            b.append("<div class=\"g\"><h3 class=\"r\"><a href=\"").append(Http.esc(d.url)).append("\">").append(Http.esc(d.title))
                    .append("</a></h3><div class=\"s\"><cite>").append(Http.esc(d.url)).append("</cite><span class=\"st\">").append(snippet(d)).append("</span></div></div>");
        return Http.html(200, b.append("</div></body></html>").toString());
    }

    private Http.Response baidu(Http.Request r) {
        String q = r.param("wd");
        List<Doc> all = search(q);
        StringBuilder b = new StringBuilder("<html><head><title>" + Http.esc(q) + "_百度搜索</title></head><body><div id=\"content_left\">");
        for (Doc d : pageOrLast(all, num(r, "pn", 0, 0, 1000), num(r, "rn", 10, 1, 50)))
            b.append("<div class=\"result c-container\"><h3 class=\"t\"><a href=\"").append(Http.esc(d.url)).append("\">").append(Http.esc(d.title))
                    .append("</a></h3><div class=\"c-abstract\">").append(snippet(d)).append("</div><div class=\"f13\"><a href=\"")
                    .append(Http.esc(d.url)).append("\">").append(Http.esc(shown(d.url))).append("</a></div></div>");
        return Http.html(200, b.append("</div></body></html>").toString());
    }

    private Http.Response bing(Http.Request r) {
        String q = r.param("q");
        List<Doc> all = search(q);
        StringBuilder b = new StringBuilder("<html><head><title>" + Http.esc(q) + " - Bing</title></head><body><ol id=\"b_results\">");
        for (Doc d : pageOrLast(all, num(r, "first", 1, 1, 1000) - 1, num(r, "count", 10, 1, 50)))
            b.append("<li class=\"b_algo\"><h2><a href=\"").append(Http.esc(d.url)).append("\">").append(Http.esc(d.title))
                    .append("</a></h2><div class=\"b_caption\"><cite>").append(Http.esc(shown(d.url))).append("</cite><p>").append(snippet(d)).append("</p></div></li>");
        return Http.html(200, b.append("</ol></body></html>").toString());
    }

    // ---- share counts (sharecounts.txt, by the host of the shared address) ----

    private long count(String url, String service) {
        long[] c = state.shares.get(State.host(url));
        return c == null ? 0 : c[SERVICES.indexOf(service)];
    }

    private Http.Response facebook(Http.Request r) {
        Map<String, Object> out = Json.obj();
        for (String id : r.param("ids").split(","))
            if (!id.isEmpty()) out.put(id, Json.obj("share", Json.obj("comment_count", 0, "share_count", count(id, "facebook")), "id", id));
        if (out.isEmpty()) return Http.error(400, "1002", "ids is required");
        return Http.ok(out);
    }

    @SuppressWarnings("unchecked")
    private Http.Response plusOnes(Http.Request r) {
        Object body;
        try {
            body = Json.parse(r.text());
        } catch (RuntimeException e) {
            return Http.error(400, "1000", "the body is not JSON");
        }
        List<Object> calls = body instanceof List ? (List<Object>) body : List.of(body), out = new ArrayList<>();
        for (Object o : calls) {
            Map<String, Object> call = o instanceof Map ? (Map<String, Object>) o : Map.of();
            Object params = call.get("params");
            String url = params instanceof Map ? String.valueOf(((Map<String, Object>) params).get("id")) : "";
            if (!"pos.plusones.get".equals(call.get("method")))
                out.add(Json.obj("id", call.get("id"), "error", Json.obj("code", -32601, "message", "unknown method")));
            else
                out.add(Json.obj("id", call.get("id"), "result", Json.obj("kind", "pos#plusones", "id", url, "isSetByViewer", false,
                        "metadata", Json.obj("type", "URL", "globalCounts", Json.obj("count", count(url, "googleplus"))))));
        }
        return Http.ok(body instanceof List ? out : out.get(0));
    }

    private Http.Response weibo(Http.Request r, String p) {
        if (p.equals("/short_url/shorten.json")) {
            String url = r.param("url_long");
            if (url.isEmpty()) return Http.error(400, "1002", "url_long is required");
            String code;
            synchronized (state) {
                code = null;
                for (Map.Entry<String, String> e : state.shortUrls.entrySet()) if (e.getValue().equals(url)) code = e.getKey();
                if (code == null) {
                    // Short codes are computed here from the table size and the address's hash,
                    // not issued by the shortening service; asking again for the same long address
                    // returns its earlier code.
                    code = "http://t.cn/" + Long.toString(0x10000L + state.shortUrls.size() * 7919L + Math.floorMod(url.hashCode(), 1000), 36);
                    state.shortUrls.put(code, url);
                }
            }
            return Http.ok(List.of(Json.obj("url_short", code, "url_long", url, "type", 0)));
        }
        if (p.equals("/short_url/share/counts.json")) {
            String s = r.param("url_short"), url;
            synchronized (state) { url = state.shortUrls.get(s); }
            if (url == null) return Http.ok(List.of());
            long n = count(url, "weibo");
            return Http.ok(List.of(Json.obj("url_short", s, "url_long", url, "comment_counts", n / 4, "share_counts", n)));
        }
        return Http.notFound(p);
    }

    // ---- IP lookup ----

    private Http.Response geo(Http.Request r, String p) {
        if (!p.startsWith("/json")) return Http.notFound(p);
        String ip = p.length() > 6 ? Http.decode(p.substring(6)) : r.clientIp;
        if (State.ipNumber(ip) < 0) return Http.error(404, "2402", "not an IPv4 address: " + ip);
        String[] g;
        synchronized (state) { g = state.geo(ip); }
        if (g == null) g = new String[]{"", "", "", "", "", "", "", "0", "0", "0"};
        return Http.ok(Json.obj("ip", ip, "country_code", g[0], "country_name", g[1], "region_code", g[2], "region_name", g[3],
                "city", g[4], "zip_code", g[5], "time_zone", g[6], "latitude", g[7], "longitude", g[8], "metro_code", g[9]));
    }

    // ---- whois ----

    private Map<String, Object> whoisRecord(String url) {
        String d = State.domain(State.host(url));
        return state.whois.get(d);
    }

    private static String iso(Object date) { return String.valueOf(date).replace(' ', 'T') + "Z"; }

    private Map<String, Object> rawWhois(String url) {
        Map<String, Object> w = whoisRecord(url);
        String domain = State.domain(State.host(url));
        if (w == null) return Json.obj("found", false, "Domain Name", domain.toUpperCase());
        return Json.obj("found", true, "Domain Name", domain.toUpperCase(), "Registrar", w.get("Registrar"),
                "Creation Date", iso(w.get("Creation Date")), "Updated Date", iso(w.get("Updated Date")),
                "Registry Expiry Date", iso(w.get("Registry Expiry Date")), "Name Server", w.get("Name Server"), "Domain Status", w.get("Status"));
    }

    // ---- SEO calls on the API host ----

    Http.Response seo(Http.Request r, String call) throws IOException {
        String url = r.param("url");
        String host = State.host(url);
        switch (call) {
            case "getwhois": {
                Map<String, Object> w = whoisRecord(url);
                if (w == null) return Http.ok(Json.obj("info", null));
                return Http.ok(Json.obj("info", Json.obj("name", State.domain(host), "created", w.get("Creation Date"), "changed", w.get("Updated Date"),
                        "expires", w.get("Registry Expiry Date"), "contacts", Json.obj("owner", List.of(w.get("owner"))))));
            }
            case "getalexarank": {
                if (host.isEmpty()) return Http.error(400, "1003", "invalid site address " + url);
                String rank = state.alexa.get(host);
                return rank == null ? Http.error(404, "2502", "no rank for " + host) : Http.ok(Json.obj("rank", rank));
            }
            case "getissupportmobile":
                if (host.isEmpty()) return Http.error(400, "1003", "invalid site address " + url);
                return Http.ok(Json.obj("info", state.served(host) ? mobile(host, url) : Json.obj()));
            case "getdownloadspeed": {
                if (host.isEmpty()) return Http.error(400, "1003", "invalid site address " + url);
                if (!state.served(host)) return Http.ok(Json.obj("speed", "0"));
                PageInfo pi = pageInfo(host, url);
                int requests = 1 + pi.images.size();
                double kb = pi.bytes / 1024.0, seconds = 0.01 * requests + kb / 200.0;
                return Http.ok(Json.obj("speed", String.format(Locale.ROOT, "%.2f", kb / seconds)));
            }
            default:
                return Http.error(404, "1000", "unknown request " + r.path);
        }
    }

    /** A seed site's page and its images (null data = the image is missing). */
    private static final class PageInfo {
        String html;
        long bytes;
        final Map<String, byte[]> images = new LinkedHashMap<>();
        int withoutAlt;
    }

    private PageInfo pageInfo(String host, String url) throws IOException {
        Path root = state.data.resolve("web").resolve(host);
        String u = url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        String path = u.isEmpty() || u.endsWith("/") ? u + "index.html" : u;
        Path f = root.resolve(path.replaceFirst("^/", "")).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) f = root.resolve("index.html");
        PageInfo pi = new PageInfo();
        pi.html = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        pi.bytes = Files.size(f);
        Matcher m = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(pi.html);
        while (m.find()) {
            String src = attr(m.group(), "src");
            if (src == null) continue;
            if (attr(m.group(), "alt") == null) pi.withoutAlt++;
            Path img = src.matches("(?i)https?://.*") ? (State.host(src).equals(host) ? root.resolve(src.replaceFirst("(?i)^https?://[^/]*/", "")) : null)
                    : (src.startsWith("/") ? root.resolve(src.substring(1)) : f.getParent().resolve(src));
            byte[] data = img != null && img.normalize().startsWith(root) && Files.isRegularFile(img) ? Files.readAllBytes(img) : null;
            if (data != null) pi.bytes += data.length;
            pi.images.put(src, data);
        }
        return pi;
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE).matcher(tag);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4)) : null;
    }

    /** Mobile-friendliness from the page: viewport, fixed widths, image alt texts, page weight, missing images. */
    private Map<String, Object> mobile(String host, String url) throws IOException {
        PageInfo pi = pageInfo(host, url);
        boolean viewport = Pattern.compile("<meta[^>]+name=[\"']viewport[\"'][^>]+width=device-width", Pattern.CASE_INSENSITIVE).matcher(pi.html).find();
        boolean fixed = Pattern.compile("width\\s*[=:]\\s*\"?\\d{3,}(px)?", Pattern.CASE_INSENSITIVE).matcher(pi.html).find();
        long missing = pi.images.values().stream().filter(d -> d == null).count();
        int usability = Math.max(0, 100 - (viewport ? 0 : 60) - (fixed ? 15 : 0) - Math.min(15, 5 * pi.withoutAlt));
        int speed = (int) Math.max(0, Math.round(100 - 3 * pi.bytes / 1024.0 - 20 * missing));
        int w = 180, h = 320;
        byte[] png = screenshot(pi, viewport ? 360 : 980, w, h);
        return Json.obj("ruleGroups", Json.obj("SPEED", Json.obj("score", String.valueOf(speed)), "USABILITY", Json.obj("score", String.valueOf(usability))),
                "screenshot", Json.obj("mime_type", "image/png", "data", Base64.getUrlEncoder().encodeToString(png), "width", String.valueOf(w), "height", String.valueOf(h)));
    }

    /** Draws the page's blocks (headings and text as bars, the real images) laid out at layoutWidth CSS pixels. */
    private static byte[] screenshot(PageInfo pi, int layoutWidth, int w, int h) throws IOException {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        double scale = (double) w / layoutWidth;
        g.scale(scale, scale);
        int y = 8, width = layoutWidth - 16;
        Matcher m = Pattern.compile("(?is)<(h[1-6]|p|li)\\b[^>]*>(.*?)</\\1>|<img\\b[^>]*>").matcher(pi.html.replaceAll("(?is)<head.*?</head>", ""));
        while (m.find() && y < h / scale) {
            if (m.group(1) == null) {
                String src = attr(m.group(), "src");
                byte[] data = src == null ? null : pi.images.get(src);
                BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
                if (img == null) {
                    g.setColor(new Color(235, 235, 235));
                    g.fillRect(8, y, 40, 40);
                    g.setColor(new Color(200, 60, 60));
                    g.setStroke(new BasicStroke(3));
                    g.drawLine(12, y + 4, 44, y + 36);
                    g.drawLine(44, y + 4, 12, y + 36);
                    y += 48;
                } else {
                    int iw = Math.min(width, img.getWidth()), ih = img.getHeight() * iw / img.getWidth();
                    g.drawImage(img, 8, y, iw, ih, null);
                    y += ih + 8;
                }
                continue;
            }
            String text = strip(m.group(2));
            boolean heading = m.group(1).toLowerCase().startsWith("h");
            int size = heading ? (m.group(1).equals("h1") ? 32 : 24) : 16, line = size + 6, cpl = Math.max(1, width * 2 / size);
            g.setColor(heading ? new Color(40, 40, 40) : new Color(150, 150, 150));
            for (int left = text.length(); left > 0; left -= cpl) {
                g.fillRect(8, y, Math.min(width, left * size / 2), size * 2 / 3);
                y += line;
            }
            y += 8;
        }
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(out, "png", b);
        return b.toByteArray();
    }

    // ---- analytics host: /stats/<site id>/<start>/<stop>/getCurrentData|getData, flags ----

    private Http.Response analytics(Http.Request r, String p) throws IOException {
        if (p.startsWith("/images/nation-icon/")) return flag(p.substring(20).replace(".jpg", ""));
        String[] seg = p.split("/");
        if (seg.length != 6 || !seg[1].equals("stats")) return Http.notFound(p);
        State.Site site;
        List<State.Visit> log;
        synchronized (state) {
            site = state.site(seg[2]);
            log = new ArrayList<>(state.visits);
        }
        if (site == null) return Http.error(404, "2502", "no site " + seg[2]);
        log.removeIf(v -> !v.host.equals(site.url));
        long now = System.currentTimeMillis();
        if (seg[5].equals("getCurrentData")) {
            log.removeIf(v -> v.time < now - 30 * 60_000L);
            return Http.ok(Json.obj("data", Json.obj("country", countries(log), "origin", origins(log), "page", counts(log, v -> v.path, "url"), "device", devices(log))));
        }
        if (!seg[5].equals("getData")) return Http.notFound(p);
        long[] range = range(Http.decode(seg[3]), Http.decode(seg[4]));
        if (range != null) log.removeIf(v -> v.time < range[0] || v.time >= range[1]);
        List<Object> views = counts(log, v -> v.path, "url"), jump = new ArrayList<>(), time = new ArrayList<>();
        if (views.isEmpty()) views.add(Json.obj("url", "/", "count", "0"));
        List<List<State.Visit>> sessions = sessions(log);
        for (Object o : views) {
            String path = (String) ((Map<?, ?>) o).get("url");
            int starts = 0, bounces = 0, stays = 0;
            long spent = 0;
            for (List<State.Visit> s : sessions) {
                if (s.get(0).path.equals(path)) { starts++; if (s.size() == 1) bounces++; }
                for (int i = 0; i + 1 < s.size(); i++) if (s.get(i).path.equals(path)) { stays++; spent += s.get(i + 1).time - s.get(i).time; }
            }
            long sec = stays == 0 ? 0 : spent / stays / 1000;
            jump.add(Json.obj("url", path, "ratio", String.format(Locale.ROOT, "%.2f", starts == 0 ? 0.0 : 100.0 * bounces / starts)));
            time.add(Json.obj("url", path, "time", String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)));
        }
        List<Object> hour = new ArrayList<>();
        java.util.Calendar c = java.util.Calendar.getInstance();
        long[] perHour = new long[24];
        for (State.Visit v : log) { c.setTimeInMillis(v.time); perHour[c.get(java.util.Calendar.HOUR_OF_DAY)]++; }
        for (long n : perHour) hour.add(n);
        List<State.Visit> landings = new ArrayList<>();
        for (List<State.Visit> s : sessions) landings.add(s.get(0));
        return Http.ok(Json.obj("data", Json.obj("country", countries(log), "jump", jump, "origin", origins(log),
                "page", counts(landings, v -> v.path, "url"), "hour", hour, "time", time, "views", views)));
    }

    /** [from, to) millis for "y-M-d" dates, or null when they are not dates (then all visits count). */
    private static long[] range(String start, String stop) {
        SimpleDateFormat f = new SimpleDateFormat("y-M-d");
        f.setLenient(false);
        try {
            return new long[]{f.parse(start).getTime(), f.parse(stop).getTime() + 86_400_000L};
        } catch (ParseException e) {
            return null;
        }
    }

    /** Visits grouped by visitor (address and device), split after 30 minutes without a request. */
    private static List<List<State.Visit>> sessions(List<State.Visit> log) {
        Map<String, List<State.Visit>> open = new LinkedHashMap<>();
        List<List<State.Visit>> out = new ArrayList<>();
        for (State.Visit v : log) {
            String who = v.ip + " " + v.device;
            List<State.Visit> s = open.get(who);
            if (s == null || v.time - s.get(s.size() - 1).time > 30 * 60_000L) {
                s = new ArrayList<>();
                open.put(who, s);
                out.add(s);
            }
            s.add(v);
        }
        return out;
    }

    private static List<Object> counts(List<State.Visit> log, java.util.function.Function<State.Visit, String> key, String keyName) {
        Map<String, Integer> n = new LinkedHashMap<>();
        for (State.Visit v : log) n.merge(key.apply(v), 1, Integer::sum);
        List<Object> out = new ArrayList<>();
        n.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(e -> out.add(Json.obj(keyName, e.getKey(), "count", String.valueOf(e.getValue()))));
        return out;
    }

    private List<Object> countries(List<State.Visit> log) {
        Map<String, String> code = new LinkedHashMap<>();
        synchronized (state) {
            for (State.Visit v : log) {
                String[] g = state.geo(v.ip);
                code.put(v.ip, g == null ? "XX" : g[0]);
            }
        }
        List<State.Visit> visitors = new ArrayList<>();
        for (List<State.Visit> s : sessions(log)) visitors.add(s.get(0));
        return counts(visitors, v -> code.get(v.ip), "code");
    }

    private static List<Object> origins(List<State.Visit> log) {
        List<State.Visit> landings = new ArrayList<>();
        for (List<State.Visit> s : sessions(log)) landings.add(s.get(0));
        return counts(landings, v -> v.referer.isEmpty() ? "(direct)" : v.referer.replaceFirst("^[a-zA-Z]+://([^/?]*).*$", "$1"), "url");
    }

    /** Visitors per device type, by index (desktop, mobile, tablet); none at all when nobody is on the site. */
    private static List<Object> devices(List<State.Visit> log) {
        List<Object> out = new ArrayList<>();
        if (log.isEmpty()) return out;
        for (String type : List.of("desktop", "mobile", "tablet")) {
            Set<String> who = new HashSet<>();
            for (State.Visit v : log) if (v.device.equals(type)) who.add(v.ip);
            out.add(Json.obj("type", type, "count", String.valueOf(who.size())));
        }
        return out;
    }

    /** A small flag-like JPEG whose colours come from the country code. */
    private static Http.Response flag(String code) throws IOException {
        BufferedImage img = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // The three bands take their colours from the hash of the upper-cased code instead of the
        // country's real flag, and any code, known or not, gets an image here and never a 404.
        int h = code.toUpperCase().hashCode();
        for (int i = 0; i < 3; i++) {
            g.setColor(new Color(Math.floorMod(h * (i + 7), 0xffffff)));
            g.fillRect(0, i * 16 / 3, 24, 6);
        }
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", b);
        return Http.bytes(200, "image/jpeg", b.toByteArray());
    }

    // ---- PayPal, the vendor's pages, promotions (billing always stays unpaid) ----

    private static Http.Response page(String title, String body) {
        return Http.html(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + Http.esc(title) + "</title></head><body><h1>" + Http.esc(title) + "</h1>" + body + "</body></html>");
    }

    private Map<String, Object> order(String id) {
        synchronized (state) {
            for (Map<String, Object> o : state.orders) if (o.get("id").equals(id)) return o;
        }
        return null;
    }

    private String orderText(String id) {
        Map<String, Object> o = order(id);
        return o == null ? "<p>No order " + Http.esc(id) + ".</p>"
                : "<p>Order " + Http.esc(id) + ": " + Http.esc(String.valueOf(o.get("spec"))) + ", " + o.get("amount") + " " + o.get("currency")
                + ".</p><p>New server: " + Http.esc(o.get("location") + " / " + o.get("server_type") + " / " + o.get("operating_system") + " / "
                + o.get("server_configuartion")) + ".</p><p>Status: <b id=\"state\">" + o.get("state") + "</b>. This stand-in takes no payments; the order stays unpaid.</p>";
    }

    private Http.Response paypal(Http.Request r, String p) {
        if (!p.startsWith("/cgi-bin/webscr")) return Http.notFound(p);
        return page("PayPal checkout", "<p>Pay " + Http.esc(r.param("amount")) + " " + Http.esc(r.param("currency_code")) + " to "
                + Http.esc(r.param("business")) + " for " + Http.esc(r.param("item_name")) + ".</p>" + orderText(r.param("item_number")));
    }

    private Http.Response vendor(Http.Request r, String p) {
        if (p.startsWith("/data/download/")) return Http.notFound(p);
        if (p.equals("/App/Alipay/gateway")) return page("Alipay checkout", orderText(r.param("out_trade_no")));
        if (p.startsWith("/App/PayPal/")) return page("Payment not completed", orderText(r.param("item_number")));
        if (p.equals("/App/Beian")) {
            State.Account a;
            synchronized (state) { a = state.byEmail(r.param("user")); }
            boolean ok = a != null && State.md5(a.password).equals(r.param("password"));
            return page("China ICP filing", ok ? "<p>Filing request for " + Http.esc(a.email) + ": fill in the site owner's details.</p>"
                    : "<p>Sign-in failed: unknown account or wrong password.</p>");
        }
        String name = p.replaceAll("[/_]+", " ").trim();
        return page(name.isEmpty() ? "Home" : name, "<p>Vendor page " + Http.esc(p) + ".</p>");
    }

    @SuppressWarnings("unchecked")
    private Http.Response promo(String p) throws IOException {
        if (p.startsWith("/data/upload/promotion/")) return file(state.data.resolve("promo"), p.substring(23));
        for (Object o : (List<Object>) state.promotions.get("list")) {
            Map<String, Object> m = (Map<String, Object>) o;
            if (String.valueOf(m.get("url")).endsWith(p)) return page(String.valueOf(m.get("title")), "<p>" + Http.esc(String.valueOf(m.get("description"))) + "</p>");
        }
        return Http.notFound(p);
    }
}
