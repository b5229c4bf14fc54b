// Stand-in for Google's instance-ID/GCM token service: makes an id once per install and derives tokens from it locally.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.SecureRandom;

public final class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid";
    private static final String KEY_ID = "id";
    private static final int B64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new InstanceID(app != null ? app : context);
    }

    /** The id of this install, made at random on first use and kept in SharedPreferences. */
    public String getId() {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                byte[] bytes = new byte[8];
                new SecureRandom().nextBytes(bytes);
                id = Base64.encodeToString(bytes, B64_FLAGS);
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }

    /** A token for this install, made as id + ":" + Base64url(authorizedEntity + "/" + scope). */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        byte[] bytes = (authorizedEntity + "/" + scope).getBytes(Charset.forName("UTF-8"));
        return getId() + ":" + Base64.encodeToString(bytes, B64_FLAGS);
    }
}
