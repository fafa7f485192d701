// Stand-in for the TrueTime library (network time). No registry serves it; written from
// Application.initTrueTime / getTrueTimeIfPossible: initialize() does one SNTP exchange (UDP port
// 123, a 48-byte packet) with the given host and keeps the clock offset, in memory and, when asked,
// in shared preferences (reused while the device has not rebooted); now() throws
// IllegalStateException until then.
package com.instacart.library.truetime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {
    private static final String TAG = "TrueTime";
    private static final String PREFS = "com.instacart.library.truetime";
    private static final String KEY_TIME = "ntp_time";
    private static final String KEY_ELAPSED = "elapsed_at_ntp_time";
    private static final String KEY_BOOT = "boot_time";
    /** Seconds from 1900-01-01 (NTP epoch) to 1970-01-01. */
    private static final long NTP_TO_UNIX_SECONDS = 2208988800L;

    private static final TrueTime INSTANCE = new TrueTime();

    private static volatile boolean initialized;
    /** Network time (ms since 1970) at {@link #syncElapsed}. */
    private static volatile long syncTime;
    /** SystemClock.elapsedRealtime() when {@link #syncTime} was taken. */
    private static volatile long syncElapsed;

    private String ntpHost = "time.google.com";
    private boolean loggingEnabled;
    private SharedPreferences cache;
    private int timeoutMillis = 30000;

    public static TrueTime build() {
        return INSTANCE;
    }

    /** The network time now; throws IllegalStateException before a successful initialize(). */
    public static Date now() {
        if (!initialized) {
            throw new IllegalStateException("TrueTime was not initialized successfully yet");
        }
        return new Date(syncTime + SystemClock.elapsedRealtime() - syncElapsed);
    }

    public synchronized TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return this;
    }

    public synchronized TrueTime withLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    public synchronized TrueTime withSharedPreferencesCache(Context context) {
        this.cache = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return this;
    }

    public synchronized TrueTime withConnectionTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    /** Takes the cached offset if it is from this boot, else asks the NTP host. Blocks; call off the main thread. */
    public void initialize() throws IOException {
        if (initialized) return;
        if (loadCache()) return;
        requestTime();
    }

    private synchronized boolean loadCache() {
        if (cache == null || !cache.contains(KEY_TIME)) return false;
        long elapsed = cache.getLong(KEY_ELAPSED, 0);
        long bootTime = cache.getLong(KEY_BOOT, 0);
        long nowBoot = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // The elapsed clock restarts at boot; a cache from another boot is useless.
        if (elapsed > SystemClock.elapsedRealtime() || Math.abs(nowBoot - bootTime) > 60000) return false;
        syncTime = cache.getLong(KEY_TIME, 0);
        syncElapsed = elapsed;
        initialized = true;
        log("using cached time " + new Date(syncTime));
        return true;
    }

    private void requestTime() throws IOException {
        String host;
        int timeout;
        synchronized (this) {
            host = ntpHost;
            timeout = timeoutMillis;
        }
        InetAddress address = InetAddress.getByName(host);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[48];
            // LI 0, version 3, mode 3 (client).
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            long requestElapsed = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, 123));

            DatagramPacket response = new DatagramPacket(new byte[48], 48);
            socket.receive(response);
            long responseElapsed = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseElapsed - requestElapsed);
            byte[] data = response.getData();
            if (response.getLength() < 48) throw new IOException("short NTP answer");
            int mode = data[0] & 0x7;
            int stratum = data[1] & 0xff;
            if (mode != 4 && mode != 5) throw new IOException("NTP answer in mode " + mode);
            if (stratum == 0 || stratum > 15) throw new IOException("NTP answer with stratum " + stratum);
            long originate = readTimestamp(data, 24);
            long receive = readTimestamp(data, 32);
            long transmit = readTimestamp(data, 40);
            if (transmit == 0) throw new IOException("NTP answer without transmit time");
            // Clock offset as in RFC 4330: ((T2 - T1) + (T3 - T4)) / 2.
            long offset = ((receive - originate) + (transmit - responseTime)) / 2;
            synchronized (this) {
                syncTime = responseTime + offset;
                syncElapsed = responseElapsed;
                initialized = true;
                if (cache != null) {
                    cache.edit()
                            .putLong(KEY_TIME, syncTime)
                            .putLong(KEY_ELAPSED, syncElapsed)
                            .putLong(KEY_BOOT, System.currentTimeMillis() - SystemClock.elapsedRealtime())
                            .apply();
                }
            }
            log("offset " + offset + " ms from " + host);
        }
    }

    private void log(String message) {
        if (loggingEnabled) Log.d(TAG, message);
    }

    /** Reads a 64-bit NTP timestamp (seconds since 1900 and a binary fraction) as ms since 1970. */
    private static long readTimestamp(byte[] data, int offset) {
        long seconds = readUnsigned32(data, offset);
        long fraction = readUnsigned32(data, offset + 4);
        if (seconds == 0 && fraction == 0) return 0;
        return (seconds - NTP_TO_UNIX_SECONDS) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long readUnsigned32(byte[] data, int offset) {
        return ((long) (data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + NTP_TO_UNIX_SECONDS;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xff);
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) (fraction & 0xff);
            fraction >>= 8;
        }
    }
}
