package com.belletec.eventAnalyzer.core;

import android.os.SystemClock;

import com.belletec.eventAnalyzer.f.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * Starts from the system clock and, in the background, asks the servers in turn by SNTP; the first
 * answer becomes the new base. Without an answer the system clock stays the base.
 */
public class NtpTimeCalibrator extends TimeCalibrator {
    /** Seconds from 1900 (NTP era) to 1970. */
    private static final long NTP_TO_UNIX_SECONDS = 2208988800L;
    /** {wall-clock ms, elapsedRealtime ms} of the same instant. */
    private volatile long[] base;

    public NtpTimeCalibrator(final String[] servers) {
        base = new long[]{System.currentTimeMillis(), SystemClock.elapsedRealtime()};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (String server : servers) {
                    if (query(server)) {
                        return;
                    }
                }
            }
        }, "NtpTimeCalibrator");
        thread.setDaemon(true);
        thread.start();
    }

    private boolean query(String server) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(3000);
            byte[] buffer = new byte[48];
            // LI 0, version 3, mode 3 (client).
            buffer[0] = 0x1B;
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(server), 123));
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            socket.receive(answer);
            long elapsed = SystemClock.elapsedRealtime();
            // The server's transmit timestamp: 32 bits of seconds, 32 bits of fraction.
            long seconds = readUnsigned32(buffer, 40);
            long fraction = readUnsigned32(buffer, 44);
            if (answer.getLength() < 48 || seconds == 0) {
                return false;
            }
            long serverMs = (seconds - NTP_TO_UNIX_SECONDS) * 1000 + fraction * 1000 / 0x100000000L;
            base = new long[]{serverMs, elapsed};
            return true;
        } catch (Exception e) {
            Logger.warn("ntp " + server + " error: " + e.getMessage());
            return false;
        }
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    @Override
    public Date calibrate(long elapsedRealtimeMs) {
        long[] current = base;
        return new Date(current[0] + (elapsedRealtimeMs - current[1]));
    }
}
