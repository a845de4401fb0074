// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the database tree. A single
// read fetches the JSON at <url>/<path>.json (Firebase's REST form), where the url is the system
// property "hotradio.database.url" (http:// or file://), off the main thread, and answers on the
// main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DatabaseReference {
    static final String URL_PROPERTY = "hotradio.database.url";

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** Reads the value at this path once; the listener is called on the main looper. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("database-read") {
            @Override
            public void run() {
                DataSnapshot snapshot = null;
                String failure;
                try {
                    snapshot = read();
                    failure = snapshot == null ? "No data at /" + path : null;
                } catch (Exception e) {
                    failure = "Cannot read /" + path + ": " + e;
                }
                final DataSnapshot result = snapshot;
                final DatabaseError error = failure == null ? null : new DatabaseError(failure);
                main.post(() -> {
                    if (error != null) {
                        listener.onCancelled(error);
                    } else {
                        listener.onDataChange(result);
                    }
                });
            }
        }.start();
    }

    /** The snapshot at this path, null when the database holds nothing there. */
    private DataSnapshot read() throws Exception {
        String base = System.getProperty(URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            throw new IOException("no database url (system property " + URL_PROPERTY + ")");
        }
        URL url = new URL(base.replaceAll("/+$", "") + "/" + path + ".json");
        InputStream in = url.openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        Object json = new JSONTokener(bytes.toString("UTF-8")).nextValue();
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        return new DataSnapshot(getKey(), json);
    }

    /** The last part of the path, null at the root. */
    String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Nothing is kept open between reads, so there is nothing to undo on disconnect. */
    public void onDisconnect() {
    }
}
