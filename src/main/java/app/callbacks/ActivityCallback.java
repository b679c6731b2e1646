/*
 * Turns a finished push token task into a client registration. On success it builds a JSON body
 * from the screen's uid, app id and click id plus the token, then posts it in the background to
 * the URL chosen by launchMode. A failed task sends nothing.
 */
package app.callbacks;

import app.net.HttpPostTask;
import app.tasks.CompleteListener;
import app.tasks.PendingTask;

import com.syrezo.com.presentation.MainActivity;

import logging.Log2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kind 14: when the push token task succeeds, posts the client to registerUrl on the first run
 * (launchMode 1), else to starterUrl.
 */
public final class ActivityCallback implements CompleteListener {
    public final int kind;
    public final MainActivity activity;

    public ActivityCallback(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onComplete(PendingTask task) {
        // A failed token task ends here, so no client is ever posted without a token.
        if (!task.isSuccessful()) {
            return;
        }
        try {
            JSONObject client = new JSONObject();
            client.put("uid", activity.userId);
            client.put("app_id", activity.appId);
            client.put("click_id", activity.clickId);
            client.put("push_token", task.result);
            String url = activity.launchMode == 1 ? activity.registerUrl : activity.starterUrl;
            // The post takes a two-element array: the target URL first, then the JSON text.
            new HttpPostTask().execute(new String[]{url, client.toString()});
        } catch (JSONException e) {
            Log2.error(e);
        }
    }
}
