// Stand-in server: replaces, for tests and local runs, the app's own back end (app.lansarix.cn)
// and the outside services the app talks to (search engines, share counters, whois, IP lookup,
// analytics, PayPal and the vendor's pages, the push WebSocket, and a few tiny web sites). It is
// not the real service: it works on small seed data from stubs/server/data, keeps all state in
// memory, and billing never takes a payment.
//
// It is an HTTP proxy on 127.0.0.1: the app keeps its real URLs and reaches this server through
// the JVM's proxy settings (http.proxyHost/Port, https.proxyHost/Port). Plain requests come in
// absolute form ("GET http://host/path"); "CONNECT host:443" is answered 200 and the tunnel is
// served with TLS using a keytool-made key whose SAN names every host below (clients trust it with
// -Djavax.net.ssl.trustStore). Requests are then routed by host and path.
//
// Start: java -cp <classes> standin.StandInServer 8899   (from the project root)
// Properties: standin.data (default stubs/server/data), standin.keystore (default target/standin.p12),
// standin.version (what getVersion answers; default from the data).
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class StandInServer {
    static final String API_HOST = "app.lansarix.cn";
    /** Every host served (all are in the key's SAN list). */
    static final List<String> HOSTS = List.of(API_HOST, "api.example", "app.monitorsite.example", Outside.VENDOR_HOST, Outside.VENDOR_WEB_HOST,
            Outside.ANALYTICS_HOST, "promo.example", "www.google.com.tw", "www.baidu.com", "www.bing.com", "graph.facebook.com",
            "clients6.google.com", "www.linkedin.com", "widgets.pinterest.com", "www.stumbleupon.com", "api.t.sina.com.cn",
            "freegeoip.net", "www.paypal.com", "beian.aliyun.com", "vk.com", "push.example",
            "www.greenleaf-tea.example", "shop.bluewave.example", "www.tea-guide.example");
    static final String KEY_PASSWORD = "changeit", KEY_ALIAS = "standin";

    private final State state;
    private final Api api;
    private final Outside outside;
    private final Push push;
    private final ServerSocket server;
    private final SSLSocketFactory tls;
    private final java.util.Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });

    private StandInServer(int port) throws Exception {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        state = new State(Paths.get(System.getProperty("standin.data", "stubs/server/data")));
        outside = new Outside(state);
        push = new Push(state);
        api = new Api(state, push, outside);
        tls = tls(System.getProperty("standin.keystore", "target/standin.p12"));
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptLoop);
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port), seeded from the data directory. */
    public static StandInServer start(int port) throws Exception {
        return new StandInServer(port);
    }

    public int port() { return server.getLocalPort(); }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
    }

    /** Sets what getVersion answers. */
    public void setVersion(String v) {
        synchronized (state) { state.version = v; }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (System.getProperty("standin.version") != null) s.setVersion(System.getProperty("standin.version"));
        System.out.println("stand-in listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    /** The keytool arguments (after "keytool") that make the key store; the build runs the same. */
    static List<String> keytoolArgs(String path) {
        List<String> san = new ArrayList<>();
        for (String h : HOSTS) san.add("dns:" + h);
        return List.of("-genkeypair", "-alias", KEY_ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=standin", "-ext", "SAN=" + String.join(",", san),
                "-keystore", path, "-storetype", "PKCS12", "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD);
    }

    private static synchronized SSLSocketFactory tls(String path) throws Exception {
        Path p = Paths.get(path);
        if (!Files.exists(p)) {
            if (p.toAbsolutePath().getParent() != null) Files.createDirectories(p.toAbsolutePath().getParent());
            List<String> cmd = new ArrayList<>();
            File keytool = new File(System.getProperty("java.home"), "bin/keytool");
            cmd.add(keytool.exists() ? keytool.getPath() : "keytool");
            cmd.addAll(keytoolArgs(path));
            Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(proc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (proc.waitFor() != 0) throw new IOException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p)) { ks.load(in, KEY_PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, KEY_PASSWORD.toCharArray());
        // SunJSSE by name: a test JVM may put another provider (Conscrypt) first.
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx.getSocketFactory();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    private boolean known(String host) { return HOSTS.contains(host) || state.served(host); }

    /** One client connection: proxy requests, CONNECT tunnels (then TLS), keep-alive, WebSocket. */
    private void serve(Socket socket) {
        Socket s = socket;
        open.add(socket);
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String tunnel = null;
            boolean secure = false;
            while (true) {
                Http.Request r;
                try {
                    r = Http.read(in, tunnel, secure);
                } catch (IOException | RuntimeException e) {
                    if (!s.isClosed() && !(e instanceof java.net.SocketException)) Http.write(out, Http.error(400, "1000", "bad request"), false, true);
                    return;
                }
                if (r == null) return;
                r.clientIp = socket.getInetAddress().getHostAddress();
                if (r.method.equals("CONNECT")) {
                    if (!known(r.host)) {
                        Http.write(out, Http.text(502, "text/plain", "cannot reach " + r.host), false, true);
                        return;
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    byte[] early = in.readNBytes(in.available());
                    SSLSocket t = (SSLSocket) tls.createSocket(s, new ByteArrayInputStream(early), true);
                    t.setUseClientMode(false);
                    t.startHandshake();
                    s = t;
                    in = new BufferedInputStream(t.getInputStream());
                    out = new BufferedOutputStream(t.getOutputStream());
                    tunnel = r.host + ":" + r.port;
                    secure = true;
                    continue;
                }
                if ("websocket".equalsIgnoreCase(r.header("Upgrade")) && r.host.equals("push.example")) {
                    push.handle(r, in, out);
                    return;
                }
                boolean close = "close".equalsIgnoreCase(r.header("Connection")) || "close".equalsIgnoreCase(r.header("Proxy-Connection"))
                        || (r.version.equals("HTTP/1.0") && !"keep-alive".equalsIgnoreCase(r.header("Connection")));
                Http.write(out, route(r), r.method.equals("HEAD"), close);
                if (close) return;
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            open.remove(socket);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Http.Response route(Http.Request r) {
        try {
            if (r.host.equals(API_HOST)) return api.handle(r);
            Http.Response res = outside.handle(r);
            return res != null ? res : Http.text(502, "text/plain", "cannot reach " + r.host);
        } catch (Exception e) {
            e.printStackTrace();
            return Http.error(500, "1005", "stand-in failure: " + e);
        }
    }
}
