// Part of the stand-in server (see StandInServer): HTTP/1.1 request parsing and response writing.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {
    private Http() {}

    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    static final class Request {
        String method, target, version, host, path, rawQuery = "";
        int port;
        boolean secure;
        String clientIp;
        final Map<String, String> headers = new LinkedHashMap<>(); // lower-case names
        byte[] body = new byte[0];
        private Map<String, String> query, form;
        private List<Part> parts;

        String header(String name) { return headers.get(name.toLowerCase()); }

        Map<String, String> query() {
            if (query == null) query = decodeForm(rawQuery);
            return query;
        }

        /** Form fields of a url-encoded or multipart body (keys as sent). */
        Map<String, String> form() {
            if (form == null) {
                String ct = String.valueOf(header("Content-Type")).toLowerCase();
                if (ct.startsWith("multipart/")) {
                    form = new LinkedHashMap<>();
                    for (Part p : parts()) if (p.filename == null) form.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                } else form = decodeForm(new String(body, StandardCharsets.UTF_8));
            }
            return form;
        }

        /** A field from the form body, else from the query string; "" when absent. */
        String param(String name) {
            String v = form().get(name);
            if (v == null) v = query().get(name);
            return v == null ? "" : v;
        }

        boolean has(String name) { return form().containsKey(name) || query().containsKey(name); }

        List<Part> parts() {
            if (parts == null) parts = parseMultipart(this);
            return parts;
        }

        String cookie(String name) {
            String c = header("Cookie");
            if (c == null) return null;
            for (String kv : c.split(";")) {
                int eq = kv.indexOf('=');
                if (eq > 0 && kv.substring(0, eq).trim().equals(name)) return kv.substring(eq + 1).trim();
            }
            return null;
        }

        String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    static final class Response {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        Response header(String k, String v) { headers.put(k, v); return this; }
    }

    static Response json(int status, Object value) {
        Response r = new Response();
        r.status = status;
        r.body = Json.write(value).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static Response ok(Object value) { return json(200, value); }

    /** An error answer: non-2xx with {"error":"<code>","info":"..."}. */
    static Response error(int status, String code, String info) {
        return json(status, Json.obj("error", code, "info", info));
    }

    static Response text(int status, String type, String body) {
        return bytes(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static Response html(int status, String body) { return text(status, "text/html; charset=utf-8", body); }

    static Response bytes(int status, String type, byte[] data) {
        Response r = new Response();
        r.status = status;
        r.contentType = type;
        r.body = data;
        return r;
    }

    static Response notFound(String what) {
        return html(404, "<html><head><title>404 Not Found</title></head><body><h1>Not Found</h1><p>" + esc(what) + "</p></body></html>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    /**
     * Malformed percent escapes come back unchanged here, while URLDecoder.decode on its own
     * throws IllegalArgumentException for them; a "+" still becomes a space, as it does in
     * URLDecoder.
     */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads one request; null at end of stream. Targets may be absolute ("http://host/path"),
     * authority ("CONNECT host:443") or origin form ("/path", host from the Host header or
     * tunnelHost when it is missing).
     */
    static Request read(InputStream in, String tunnelHost, boolean secure) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in);
        if (line == null) return null;
        String[] rl = line.split(" ");
        if (rl.length < 3) throw new IOException("bad request line: " + line);
        Request r = new Request();
        r.method = rl[0].toUpperCase();
        r.target = rl[1];
        r.version = rl[2];
        r.secure = secure;
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int c = h.indexOf(':');
            if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
        }
        String authority, pathQuery;
        if (r.method.equals("CONNECT")) {
            authority = r.target;
            pathQuery = "/";
        } else if (r.target.startsWith("http://") || r.target.startsWith("https://") || r.target.startsWith("ws://")) {
            String rest = r.target.substring(r.target.indexOf("//") + 2);
            int slash = rest.indexOf('/');
            int q = rest.indexOf('?');
            int cut = slash < 0 ? q : (q < 0 ? slash : Math.min(slash, q));
            authority = cut < 0 ? rest : rest.substring(0, cut);
            pathQuery = cut < 0 ? "/" : (rest.charAt(cut) == '?' ? "/" + rest.substring(cut) : rest.substring(cut));
            r.secure = r.target.startsWith("https://");
        } else {
            authority = r.header("Host") != null ? r.header("Host") : tunnelHost;
            pathQuery = r.target;
        }
        int colon = authority.lastIndexOf(':');
        r.host = (colon > 0 ? authority.substring(0, colon) : authority).toLowerCase();
        r.port = colon > 0 ? Integer.parseInt(authority.substring(colon + 1)) : (r.secure ? 443 : 80);
        int q = pathQuery.indexOf('?');
        r.path = q < 0 ? pathQuery : pathQuery.substring(0, q);
        r.rawQuery = q < 0 ? "" : pathQuery.substring(q + 1);
        int fragment = r.rawQuery.indexOf('#');
        if (fragment >= 0) r.rawQuery = r.rawQuery.substring(0, fragment);
        if (!r.method.equals("CONNECT")) r.body = readBody(in, r);
        return r;
    }

    private static byte[] readBody(InputStream in, Request r) throws IOException {
        String te = r.header("Transfer-Encoding");
        if (te != null && te.toLowerCase().contains("chunked")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) throw new IOException("eof in chunked body");
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) { /* trailers */ }
                    return b.toByteArray();
                }
                b.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String cl = r.header("Content-Length");
        if (cl == null) return new byte[0];
        int n = Integer.parseInt(cl.trim());
        byte[] data = in.readNBytes(n);
        if (data.length < n) throw new IOException("eof in body");
        return data;
    }

    private static List<Part> parseMultipart(Request r) {
        List<Part> out = new ArrayList<>();
        String ct = String.valueOf(r.header("Content-Type"));
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return out;
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int hdrEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > end) break;
            Part p = new Part();
            for (String h : new String(b, start, hdrEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int c = h.indexOf(':');
                if (c < 0) continue;
                String name = h.substring(0, c).trim().toLowerCase(), value = h.substring(c + 1).trim();
                if (name.equals("content-type")) p.contentType = value;
                if (name.equals("content-disposition")) {
                    for (String attr : value.split(";")) {
                        attr = attr.trim();
                        if (attr.startsWith("name=")) p.name = attr.substring(5).replace("\"", "");
                        if (attr.startsWith("filename=")) p.filename = attr.substring(9).replace("\"", "");
                    }
                }
            }
            p.data = java.util.Arrays.copyOfRange(b, hdrEnd + 4, Math.max(hdrEnd + 4, end));
            out.add(p);
            pos = next;
        }
        return out;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void write(OutputStream out, Response r, boolean head, boolean close) throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
        h.append("Content-Type: ").append(r.contentType).append("\r\n");
        h.append("Content-Length: ").append(r.body.length).append("\r\n");
        for (Map.Entry<String, String> e : r.headers.entrySet()) h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.UTF_8));
        if (!head) out.write(r.body);
        out.flush();
    }

    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 101: return "Switching Protocols";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 409: return "Conflict";
            case 422: return "Unprocessable Entity";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            // Any status not listed above gets the phrase "Status", whereas HTTP defines a phrase
            // for each code, such as "Created" for 201 and "No Content" for 204.
            default: return "Status";
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".css")) return "text/css";
        if (n.endsWith(".js")) return "application/javascript";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    /** The image type of some bytes from their signature, or null when they are not an image. */
    static String imageType(byte[] d) {
        // Only the first four of the eight PNG signature bytes are compared, so data that starts
        // like a PNG but breaks off after those bytes still counts as one.
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W' && d[9] == 'E') return "image/webp";
        return null;
    }
}
