/*
 * Activity that holds a plain TCP connection to the push host on port 8888. onCreate starts a
 * background thread that connects, then reads newline-terminated lines, cuts each one down to the
 * span from its first "{" to its last "}" and parses that as JSON. onDestroy sends an offline
 * notice as one JSON line and closes the writer, reader and socket. Any failure in the thread ends
 * the activity with finish().
 */
package cn.lansarix.app.SocketPush;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.lansarix.app.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import org.json.JSONObject;

public class Client_Socket extends Activity {
    private Socket clientSocket;
    private BufferedReader br;
    private BufferedWriter bw;
    private String line;
    private JSONObject json_write, json_read;
    private Thread thread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Socket work runs off the main thread, since Android forbids network I/O there.
        thread = new Thread(Connection);
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            json_write = new JSONObject();
            json_write.put("action", "離線");
            Log.i("text", "onDestroy()=" + json_write + "\n");
            bw.write(json_write + "\n");
            bw.flush();
            bw.close();
            br.close();
            clientSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("text", "onDestroy()=" + e.toString());
            // The writes above may fail (no connection yet, or network on the main thread):
            // the socket, and with it its reader and writer, is closed all the same.
            try {
                if (clientSocket != null) clientSocket.close();
            } catch (Exception closing) {
                Log.e("text", "onDestroy()=" + closing.toString());
            }
        }
    }

    private Runnable Connection = new Runnable() {
        @Override
        public void run() {
            try {
                //要連接的Server端IP位址和port
                InetAddress serverIp = InetAddress.getByName("app.push.example");
                int serverPort = 8888;
                clientSocket = new Socket(serverIp, serverPort);
                bw = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream()));
                br = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                // isConnected stays true once a connection has been made, so the loop really ends
                // on end of stream or an exception.
                while (clientSocket.isConnected()) {
                    line = br.readLine();
                    if (line == null) {
                        // end of stream: the server closed the connection
                        break;
                    }
                    // Example: a line "x{\"a\":1}\r" becomes {"a":1}. A line with no "{" makes
                    // substring throw, and the catch then closes the activity.
                    line = line.substring(line.indexOf("{"), line.lastIndexOf("}") + 1);
                    json_read = new JSONObject(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("text", "Socket連線=" + e.toString());
                // Any connect, read or parse failure closes the activity.
                finish();
            }
        }
    };
}
