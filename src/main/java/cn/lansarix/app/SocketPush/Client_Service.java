/*
 * Service that keeps a WebSocket push connection while it lives. onCreate opens the socket and
 * starts a 30-second heartbeat thread, onStart stores the user token that the listener sends when
 * the socket opens, and pushed JSON messages become a status-bar notification. onDestroy closes
 * the socket, stops the heartbeat and, on API 26 and above, schedules Client_JobScheduler with the
 * same token, which carries on the connection as a job. LocalBinder gives same-process clients the
 * service instance.
 */
package cn.lansarix.app.SocketPush;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.Log;

import cn.lansarix.app.R;

import java.io.PrintStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class Client_Service extends Service {
    private Notification notification;
    private OkHttpClient client;
    private WebSocket ws;
    Socket s;
    PrintStream os;
    private String token = "";
    private Thread heartbeatThread;
    // 綁定接口
    private final IBinder myBinder = new LocalBinder();

    @Override// 實現實例
    public IBinder onBind(Intent arg0) {
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        /*push server soket*/
            s = new Socket();

        /*heart beat*/
            client = new OkHttpClient();
            // Encrypted, as the first message carries the user's token.
            Request request = new Request.Builder().url("https://push.example:8888/").build();
            EchoWebSocketListener listener = new EchoWebSocketListener();
            ws = client.newWebSocket(request, listener);
            // Sends "3" every 30 seconds until interrupted; the interrupt from onDestroy breaks
            // the sleep and the thread ends in the catch.
            heartbeatThread = new Thread() {
                @Override
                public void run() {
                    try {
                        int i = 0;
                        while (i >= 0) {
                            ws.send("3");
                            sleep(1000 * 30);
                            i = i + 1;
                        }
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }
            };
            heartbeatThread.start();

    }

    @Override // 有啟動服務在做事
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            token = intent.getStringExtra("userData");
            Log.d("temp", "userData received");
        } else {
            Log.d("temp", "null intent");
        }

    }

    @Override
    public void onDestroy() {
        Log.i("onDestroy", "start onDestroy~~~");
        ws.close(EchoWebSocketListener.NORMAL_CLOSURE_STATUS, null);
        heartbeatThread.interrupt();
        if (Build.VERSION.SDK_INT >= 26) {
           this.doService();
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void doService() {
        JobScheduler mJobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(this, Client_JobScheduler.class));
        // 設置間隔時間
        builder.setMinimumLatency(TimeUnit.MILLISECONDS.toMillis(10));
        // 設置超時執行
        builder.setOverrideDeadline(TimeUnit.MILLISECONDS.toMillis(15));
        // 設置網路等級
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // 設置退避政策
        builder.setBackoffCriteria(TimeUnit.MINUTES.toMillis(10), JobInfo.BACKOFF_POLICY_LINEAR);
        // 設置充電鎖定
        builder.setRequiresCharging(false);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("userData", token);
        builder.setExtras(extras);
        mJobScheduler.schedule(builder.build());
    }


    // 自定義類別
    public class LocalBinder extends Binder {
        public Client_Service getService() { // 回傳實例
            return Client_Service.this;
        }
    }

    /**
     * Posts txt with notification id 1, so each push replaces the previous one; touching it
     * removes it and opens the activity for the given action.
     */
    private void output(String txt) {
        Log.i("service",txt);
        NotificationManager barManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent("com.rj.notitfications.SECACTIVITY");//set action
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_IMMUTABLE); // a flag of mutability is required from Android 12 on
        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(true);//touch to end notification
        builder.setTicker("..");//text scroll
        builder.setContentTitle("Sample Notification");//caption
        builder.setContentText(txt);//description
        builder.setSmallIcon(R.drawable.logo);//icon in status bar
        builder.setContentIntent(pendingIntent);//when touched action
        builder.setOngoing(true);
        builder.setNumber(100);
        builder.build();
        notification = builder.getNotification();
        barManager.notify(1, notification);
    }
    private void heart(String txt) {
        Log.i("service", txt);
    }
    private final class EchoWebSocketListener extends WebSocketListener {
        private static final int NORMAL_CLOSURE_STATUS = 1000;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            webSocket.send("{\"token\": \"" + token + "\"}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (text.equals("3")) {
                heart(text);
            } else if (text.equals("3") || text.equals("") || text.equals("connect timed out")) {

            } else {
                try {
                    JSONObject jsonObj = new JSONObject(text);
                    String type = jsonObj.get("type").toString();
                    String info = jsonObj.get("info").toString();
                    switch (type) {
                        case "offline":
                            output(getResources().getString(R.string.push_notification_title) + info + getResources().getString(R.string.push_notification_description));
                            break;
                        case "online":
                            output(getResources().getString(R.string.push_notification_title) + info + " is " + type);
                            break;
                        default:
                            output(info);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(NORMAL_CLOSURE_STATUS, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        }
    }
}
