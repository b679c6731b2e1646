// Stand-in for Play services' notification parameters: the push service puts a message's
// notification fields under gcm.n. keys, and gcm.n.e=1 marks a notification message.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class t7 {
    private final Bundle bundle;

    public t7(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Whether the extras are a notification message. */
    public static boolean u(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e"));
    }

    public String get(String field) {
        return bundle.getString("gcm.n." + field);
    }
}
