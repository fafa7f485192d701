// Stand-in for Firebase Realtime Database's DatabaseReference: firebase-database is not served
// and Google's servers are not here, so a reference is a path in the stand-in back end's db/ tree
// (see FirebaseDatabase). Reads and writes run on a background thread; listeners and completion
// listeners are called on the main looper. A value listener fires once at first, then whenever
// the polled value differs from the last one it saw, until it is removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static final long POLL_MS = 500;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        StringBuilder full = new StringBuilder(path);
        for (String key : childPath.split("/")) {
            if (!key.isEmpty()) {
                full.append(full.length() > 0 ? "/" : "").append(key);
            }
        }
        return new DatabaseReference(database, full.toString());
    }

    /** The last key of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        return setValue(value, null);
    }

    public Task<Void> setValue(final Object value, final CompletionListener listener) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final String body = new Gson().toJson(value);
        FirebaseDatabase.EXECUTOR.execute(() -> {
            DatabaseError error = null;
            try {
                database.request("PUT", path, body);
            } catch (IOException e) {
                error = errorFor(e);
            }
            final DatabaseError result = error;
            if (result == null) {
                source.setResult(null);
            } else {
                source.setException(new IOException(result.getMessage()));
            }
            if (listener != null) {
                onMain(() -> listener.onComplete(result, DatabaseReference.this));
            }
        });
        return source.getTask();
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        FirebaseDatabase.EXECUTOR.execute(() -> {
            try {
                final JsonElement value = database.request("GET", path, null);
                onMain(() -> listener.onDataChange(new DataSnapshot(DatabaseReference.this, value)));
            } catch (IOException e) {
                final DatabaseError error = errorFor(e);
                onMain(() -> listener.onCancelled(error));
            }
        });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Poll poll = new Poll(listener);
        synchronized (database.listeners) {
            Map<ValueEventListener, Poll> atPath = database.listeners.get(path);
            if (atPath == null) {
                atPath = new HashMap<>();
                database.listeners.put(path, atPath);
            }
            Poll old = atPath.put(listener, poll);
            if (old != null) {
                old.stop();
            }
            poll.future = FirebaseDatabase.EXECUTOR.scheduleWithFixedDelay(poll, 0, POLL_MS, TimeUnit.MILLISECONDS);
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (database.listeners) {
            Map<ValueEventListener, Poll> atPath = database.listeners.get(path);
            Poll poll = atPath != null ? atPath.remove(listener) : null;
            if (poll != null) {
                poll.stop();
            }
        }
    }

    private static DatabaseError errorFor(IOException e) {
        if (e instanceof FirebaseDatabase.StatusException) {
            return new DatabaseError(DatabaseError.PERMISSION_DENIED, e.getMessage());
        }
        return new DatabaseError(DatabaseError.DISCONNECTED, "The back end could not be reached: " + e.getMessage());
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path)
                && ((DatabaseReference) other).database == database;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "db/" + path;
    }

    /** One value listener's polling: GET the path, call the listener on the main looper when the value changed. */
    class Poll implements Runnable {
        final ValueEventListener listener;
        volatile boolean active = true;
        ScheduledFuture<?> future;
        private JsonElement last;
        private boolean first = true;

        Poll(ValueEventListener listener) {
            this.listener = listener;
        }

        void stop() {
            active = false;
            if (future != null) {
                future.cancel(false);
            }
        }

        /** Polling ends with the app it was added for: an app started since (a new process) has its own listeners. */
        private boolean live() {
            if (active && database != FirebaseDatabase.getInstance()) {
                stop();
            }
            return active;
        }

        @Override
        public void run() {
            if (!live()) {
                return;
            }
            try {
                final JsonElement value = database.request("GET", path, null);
                if (first || !value.equals(last)) {
                    first = false;
                    last = value;
                    onMain(() -> {
                        if (live()) {
                            listener.onDataChange(new DataSnapshot(DatabaseReference.this, value));
                        }
                    });
                }
            } catch (FirebaseDatabase.StatusException e) {
                final DatabaseError error = errorFor(e);
                synchronized (database.listeners) {
                    Map<ValueEventListener, Poll> atPath = database.listeners.get(path);
                    if (atPath != null && atPath.get(listener) == this) {
                        atPath.remove(listener);
                    }
                }
                stop();
                onMain(() -> listener.onCancelled(error));
            } catch (IOException e) {
                // No answer: keep the last value and try again at the next poll, as Firebase waits
                // for its connection.
                Log.d("FirebaseDatabase", "poll " + path + ": " + e.getMessage());
            }
        }
    }
}
