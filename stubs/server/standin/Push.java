// Part of the stand-in server (see StandInServer): the push host's WebSocket (RFC 6455).
// The client sends {"token":"<user_token>"} and then "3" every 30 s; the server answers "3" and
// sends {"type":"offline"|"online","info":"<site url>"} for that user's sites: at sign-on for each
// site that is down, and whenever a site's state changes (when the user's server alerts and the
// site's alerts are on).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Upgrades a request to a WebSocket by answering with the SHA-1/Base64 accept value, then reads
 * frames in a loop: it unmasks each payload, echoes close codes, answers pings with pongs, joins
 * fragmented frames, and passes each finished text message to onText. onText answers the "3"
 * heartbeat itself; any other message is read as a token, which ties the connection to an account
 * and adds it to conns. Only connections in conns receive changed() notices, and a connection
 * leaves conns when its loop ends or when a send to it fails.
 */
final class Push {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final State state;
    private final List<Conn> conns = new ArrayList<>();

    Push(State state) { this.state = state; }

    private static final class Conn {
        final OutputStream out;
        State.Account account;

        Conn(OutputStream out) { this.out = out; }

        synchronized void frame(int opcode, byte[] payload) throws IOException {
            out.write(0x80 | opcode);
            if (payload.length < 126) out.write(payload.length);
            else if (payload.length < 65536) { out.write(126); out.write(payload.length >> 8); out.write(payload.length & 0xff); }
            else { out.write(127); for (int i = 7; i >= 0; i--) out.write((int) ((long) payload.length >> (8 * i)) & 0xff); }
            out.write(payload);
            out.flush();
        }

        void send(String text) throws IOException { frame(1, text.getBytes(StandardCharsets.UTF_8)); }

        void close(int code, String reason) throws IOException {
            byte[] r = reason.getBytes(StandardCharsets.UTF_8);
            byte[] p = new byte[2 + r.length];
            p[0] = (byte) (code >> 8);
            p[1] = (byte) code;
            System.arraycopy(r, 0, p, 2, r.length);
            frame(8, p);
        }
    }

    /** Runs one WebSocket connection until it closes. */
    void handle(Http.Request r, InputStream in, OutputStream out) throws IOException {
        String key = r.header("Sec-WebSocket-Key");
        if (key == null) {
            Http.write(out, Http.error(400, "1002", "WebSocket upgrade expected"), false, true);
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key.trim() + GUID).getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Conn c = new Conn(out);
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int messageOp = 0;
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return;
                int op = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) { len = 0; for (int i = 0; i < 8; i++) len = (len << 8) | in.read(); }
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] payload = in.readNBytes((int) len);
                if (payload.length < len) return;
                if (mask != null) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                if (op == 8) { // close: answer with the same code
                    c.frame(8, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]);
                    return;
                }
                if (op == 9) { c.frame(10, payload); continue; }
                if (op == 10) continue;
                if (op != 0) { messageOp = op; message.reset(); }
                message.write(payload);
                if ((b0 & 0x80) != 0) {
                    if (messageOp == 1) onText(c, message.toString(StandardCharsets.UTF_8));
                    message.reset();
                }
            }
        } finally {
            synchronized (conns) { conns.remove(c); }
        }
    }

    private void onText(Conn c, String text) throws IOException {
        if (text.trim().equals("3")) {
            c.send("3");
            return;
        }
        Map<String, Object> m = Json.object(text);
        if (m == null || !(m.get("token") instanceof String)) return;
        List<String> down = new ArrayList<>();
        synchronized (state) {
            c.account = state.sessions.get((String) m.get("token"));
            if (c.account != null) for (State.Site s : c.account.sites) if (!state.online(s) && alerts(s)) down.add(s.url);
        }
        if (c.account == null) {
            c.close(1008, "unknown token");
            return;
        }
        synchronized (conns) { conns.add(c); }
        for (String url : down) c.send(Json.write(Json.obj("type", "offline", "info", url)));
    }

    private static boolean alerts(State.Site s) {
        return State.ON.equals(s.owner.serverSilent) && State.ON.equals(s.silent);
    }

    /** Tells the owner's open connections that the site went up or down. */
    void changed(State.Site s, boolean online) {
        if (!alerts(s)) return;
        String msg = Json.write(Json.obj("type", online ? "online" : "offline", "info", s.url));
        List<Conn> to = new ArrayList<>();
        synchronized (conns) { for (Conn c : conns) if (c.account == s.owner) to.add(c); }
        for (Conn c : to) {
            try {
                c.send(msg);
            } catch (IOException e) {
                synchronized (conns) { conns.remove(c); }
            }
        }
    }
}
