/*
 * Stores string settings in one private SharedPreferences file. Keys on a fixed list are passed
 * through SecureStore's encrypt and decrypt, and all other keys are kept as plain text. A single
 * editor, made in the constructor, is reused for every write, and each write commits at once.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import java.util.Optional;
import logging.Log2;
import support.SecureStore;

public final class PreferenceStore extends SecureStore {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        super(4);
        this.prefs = context.getSharedPreferences("SeekingDaddie", 0);
        this.editor = this.prefs.edit();
    }

    public final String getSetting(String key) {
        // A missing key reads back as "", which is returned without any decrypt attempt.
        String[] protectedKeys = new String[]{"tracking_url", "default_link", "api_current_host", "api_host1", "api_host2", "api_host3", "old_host", "proxy", "proxy_auth", "proxy_user", "proxy_password"};
        String stored = this.prefs.getString(key, "");
        if(stored.equals("") || !Arrays.asList(protectedKeys).contains(key)) {
            return stored;
        }

        // When decrypt gives an empty Optional, the stored text is returned as is, so values saved
        // in plain text still read back.
        Optional decrypted = SecureStore.decrypt(stored);
        if(decrypted.isPresent()) {
            // The value is masked as "***" in the log, so only the key name is recorded.
            Log2.DEFAULT.log("Get %s=%s", new Object[]{key, "***"});
            return (String)decrypted.get();
        }

        Log2.DEFAULT.log("Get %s=%s", new Object[]{key, "***"});
        return stored;
    }

    public final void putSetting(String key, String value) {
        String[] protectedKeys = new String[]{"tracking_url", "default_link", "api_current_host", "api_host1", "api_host2", "api_host3", "old_host", "proxy", "proxy_auth", "proxy_user", "proxy_password"};
        if(Arrays.asList(protectedKeys).contains(key)) {
            try {
                // commit writes synchronously, so the value is on disk when putSetting returns.
                this.editor.putString(key, SecureStore.encrypt(value)).commit();
            }
            catch(Exception e) {
                // Any exception from encrypt leads to the plain value being stored instead;
                // getSetting still reads it back through its decrypt fallback.
                this.editor.putString(key, value).commit();
            }

            return;
        }

        this.editor.putString(key, value).commit();
    }
}
