/* Stand-in for the internal performance monitor's CPU time reader (not served): only the members this app calls. */
package com.bytedance.framwork.core.monitor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** CPU time in clock ticks from /proc: the whole machine's and one process's (0 when unreadable). */
public final class b_2 {
    private b_2() {
    }

    /** Total CPU time of the machine: the sum of the "cpu" line of /proc/stat. */
    public static long a() {
        String line = firstLine("/proc/stat");
        if (line == null || !line.startsWith("cpu")) return 0;
        long sum = 0;
        String[] parts = line.trim().split("\\s+");
        for (int i = 1; i < parts.length; i++) {
            try {
                sum += Long.parseLong(parts[i]);
            } catch (NumberFormatException ignored) {
            }
        }
        return sum;
    }

    /** User plus system CPU time of the process pid (fields 14 and 15 of /proc/pid/stat). */
    public static long a(int pid) {
        String line = firstLine("/proc/" + pid + "/stat");
        if (line == null) return 0;
        int close = line.lastIndexOf(')');
        String[] parts = line.substring(close + 2).split("\\s+");
        try {
            return Long.parseLong(parts[11]) + Long.parseLong(parts[12]);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String firstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
