/*
 * JobService that carries on the push connection after Client_Service ends. onStartJob reads the
 * user token from the job extras, opens an OkHttp WebSocket whose listener sends the token once
 * the socket opens, and starts a thread that sends a heartbeat every 30 seconds. Incoming JSON
 * pushes with "type" and "info" become a status-bar notification. onStopJob closes the socket and
 * interrupts the heartbeat; token, ws and heartbeatThread are the state these steps share.
 */
package cn.lansarix.app.SocketPush;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.lansarix.app.R;

import java.io.PrintStream;
import java.net.Socket;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Client_JobScheduler extends JobService {
    private Notification notification;
    private OkHttpClient client;
    private WebSocket ws;
    Socket s;
    PrintStream os;
    private String token = "";
    private Thread heartbeatThread;
    @Override
    public boolean onStartJob(JobParameters params) {
        // The job must carry a "userData" extra; if it is missing, get returns null and toString
        // throws, ending this call.
        token = params.getExtras().get("userData").toString();
        Log.i("onStartJob", "userData received");
        /*push server socket*/
            s = new Socket();

        /*heart beat*/
            client = new OkHttpClient();
            // Encrypted, as the first message carries the user's token.
            Request request = new Request.Builder().url("https://push.example:8888/").build();
            EchoWebSocketListener listener = new EchoWebSocketListener();
            ws = client.newWebSocket(request, listener);
            // Sends "3" every 30 seconds until interrupted; an interrupt during sleep throws, the
            // catch logs it and the thread ends. i only counts the sends.
            heartbeatThread = new Thread() {
                @Override
                public void run() {
                    try {
                        int i = 0;
                        while (i>=0) {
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

        // The connection and heartbeat go on after this returns: the job runs until onStopJob.
        return true ;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("onStopJob", "onStopJob");
        // Code 1000 marks a normal closure; the interrupt wakes the heartbeat from its sleep so
        // the thread stops.
        ws.close(EchoWebSocketListener.NORMAL_CLOSURE_STATUS, null);
        heartbeatThread.interrupt();
        // Rescheduled, so the push connection starts again.
        return true;
    }

    /**
     * Posts txt with notification id 1, so each new push replaces the last one. It is ongoing, so
     * it cannot be swiped away, but auto-cancel removes it when touched.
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
        Log.i(" jobservice",txt);
    }
    /**
     * Reads the enclosing service's token field, so the token must be stored before the socket
     * opens.
     */
    private final class EchoWebSocketListener extends WebSocketListener {
        private static final int NORMAL_CLOSURE_STATUS = 1000;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            webSocket.send("{\"token\": \""+token+"\"}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if(text.equals("3")){
                heart(text);
            }
            else if(text.equals("3")||text.equals("")||text.equals("connect timed out")){

            }else {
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
