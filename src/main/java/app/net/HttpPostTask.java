/*
 * Sends a JSON body by HTTP POST on a background thread and reads back the whole response as text.
 * The response then goes to onPostExecute on the main thread. A response with status "ok"
 * subscribes the device to Firebase Cloud Messaging topics named after the flags found under
 * response.client. Network failures are logged and end as a null result, so nothing is subscribed.
 */
package app.net;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpPostTask extends AsyncTask {
    public HttpPostTask() {
        super();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // The caller must pass two strings: the URL first, then the JSON request body.
        String[] args = (String[])params;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        String result = null;
        try {
            try {
                connection = ((HttpURLConnection)new URL(args[0]).openConnection());
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                OutputStream outputStream = connection.getOutputStream();
                // getBytes() uses the platform default charset for the body.
                outputStream.write(args[1].getBytes());
                outputStream.flush();
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if(inputStream != null) {
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    while(true) {
                        String line = reader.readLine();
                        if(line != null) {
                            // readLine strips line endings, and each line gets "\n" added back, so
                            // a one-line reply "{}" becomes "{}\n".
                            buffer.append(line + "\n");
                        }
                        else {
                            break;
                        }
                    }

                    // An empty body leaves result null, the same as a failed request.
                    if(buffer.length() != 0) {
                        result = buffer.toString();
                    }
                }
            }
            catch(MalformedURLException e) {
                // Failures are logged and swallowed here, so control falls through to the normal
                // cleanup below and result stays null.
                Log.e("ConnectionTask", "LoadError", e);
            }
            catch(IOException e) {
                Log.e("ConnectionTask", "LoadError", e);
            }
            catch(Exception e) {
                Log.e("ConnectionTask", "LoadError", e);
            }
        }
        catch(Throwable t) {
            // Reached only by throwables the inner catches do not take, such as Errors; the
            // connection and reader are released before rethrowing.
            if(connection != null) {
                connection.disconnect();
            }

            if(reader != null) {
                try {
                    reader.close();
                }
                catch(IOException e) {
                    return null;
                }
            }

            throw t;
        }

        // Cleanup on the normal path: the connection is disconnected first, then the reader is
        // closed.
        if(connection != null) {
            connection.disconnect();
        }

        if(reader != null) {
            try {
                reader.close();
            }
            catch(IOException e) {
                // A failed close discards any response already read and returns null.
                return null;
            }
        }

        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        String response = (String)result;
        if(response != null && !response.equals("")) {
            try {
                JSONObject json = new JSONObject(response);
                // Missing "response" or "client" objects throw JSONException, which is ignored
                // below, so no topics are subscribed. For example,
                // {"status":"ok","response":{"client":{"deposit":1}}} subscribes only to
                // "deposit".
                if(json.has("status") && "ok".equals(json.getString("status"))) {
                    JSONObject client = json.getJSONObject("response").getJSONObject("client");
                    // Only the presence of each key matters; its value is never read.
                    if(client.has("click_id")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("click_id");
                    }

                    if(client.has("registration")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("registration");
                    }

                    if(client.has("deposit")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("deposit");
                    }

                    if(client.has("withdraw")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("withdraw");
                    }
                }
            }
            catch(JSONException e) {
            }
        }
    }
}
