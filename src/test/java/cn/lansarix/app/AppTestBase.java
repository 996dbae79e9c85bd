package cn.lansarix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lansarix.app.Accessor.NetworkManager;
import cn.lansarix.app.Activities.LoginActivity;
import cn.lansarix.app.datas.UserData;

import com.google.gson.Gson;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server once, points the JVM's proxy settings at it, and waits for the app. */
public abstract class AppTestBase {
    /** The stand-in's port; it runs in a child JVM (Robolectric's security providers would break its TLS). */
    protected static final int PORT = Integer.parseInt(
            System.getProperties().computeIfAbsent("standin.port", k -> String.valueOf(startServer(null))).toString());

    static {
        useServer(PORT);
        // Retrofit picks its platform by the VM name: as on a device, callbacks go to the main looper.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Starts a stand-in server process (version = what getVersion answers, null for the seeded one). */
    protected static int startServer(String version) {
        try {
            List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                    "-cp", "target/test-classes", "-Dstandin.keystore=" + System.getProperty("standin.keystore")));
            if (version != null) cmd.add("-Dstandin.version=" + version);
            cmd.addAll(List.of("standin.StandInServer", "0"));
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = out.readLine();
            new Thread(() -> out.lines().forEach(System.out::println)).start();
            return Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in did not start", e);
        }
    }

    /**
     * Points the JVM's proxy settings (used by OkHttp and Jsoup) at a stand-in server, and makes the
     * app build a new HTTP client, whose kept connections would still reach the old one.
     */
    protected static void useServer(int port) {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("http.nonProxyHosts", "");
        try {
            Field instance = NetworkManager.class.getDeclaredField("m_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user the app stored at its last login. */
    protected static UserData stored() {
        return new Gson().fromJson(SharedPreferencesHelper.getInstance().retrieveObject("User_Data"), UserData.class);
    }

    /** A port where nothing listens: every call through it fails as with no network. */
    protected static int deadPort() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Runs the main looper until the condition holds (Retrofit posts its callbacks there). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's OkHttp client, behind the Retrofit service of NetworkManager. */
    protected static okhttp3.OkHttpClient client() {
        Object handler = java.lang.reflect.Proxy.getInvocationHandler(NetworkManager.getInstance().getServices());
        try {
            for (java.lang.reflect.Field f : handler.getClass().getDeclaredFields()) {
                if (f.getType() != retrofit2.Retrofit.class) continue;
                f.setAccessible(true);
                return (okhttp3.OkHttpClient) ((retrofit2.Retrofit) f.get(handler)).callFactory();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no Retrofit in " + handler);
    }

    /**
     * Makes the app's API answer requests whose path ends with one of the given ones as a gateway
     * would, with status 502 and an HTML page; useServer(PORT) ends it.
     */
    protected static void gatewayError(String... paths) {
        okhttp3.OkHttpClient gateway = client().newBuilder().addInterceptor(chain -> {
            for (String path : paths) {
                if (chain.request().url().encodedPath().endsWith(path)) return new okhttp3.Response.Builder().request(chain.request())
                        .protocol(okhttp3.Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                        .body(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("text/html"), "<html><body>502 Bad Gateway</body></html>")).build();
            }
            return chain.proceed(chain.request());
        }).build();
        try {
            Field services = NetworkManager.class.getDeclaredField("m_services");
            services.setAccessible(true);
            services.set(NetworkManager.getInstance(), new retrofit2.Retrofit.Builder().client(gateway)
                    .baseUrl(RuntimeEnvironment.getApplication().getString(R.string.APIOfficial))
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build().create(cn.lansarix.app.Accessor.APIService.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the app's API calls are all answered (their callbacks run). */
    /** A call a test leaves running would answer into the next test, before its login. */
    @After
    public void endCalls() {
        waitForCalls();
    }

    protected static void waitForCalls() {
        okhttp3.Dispatcher calls = client().dispatcher();
        shadowOf(Looper.getMainLooper()).idle(); // pending fragment transactions make their calls first
        waitFor(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
    }

    /** Types the account on a new login screen and taps "Log in"; answers the intent FragmentLogin starts MainActivity with. */
    protected static Intent loginIntent(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_login_account)).setText(email);
        ((EditText) login.findViewById(R.id.editText_login_password)).setText(password);
        login.findViewById(R.id.button_login_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Every visible text on the screen, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    protected static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
