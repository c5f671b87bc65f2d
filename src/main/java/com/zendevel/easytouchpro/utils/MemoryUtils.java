/*
 * Returns two memory figures in bytes from two separate sources: what ActivityManager reports as
 * available right now, and the device total parsed from the kernel's /proc/meminfo.
 */
package com.zendevel.easytouchpro.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory figures in bytes, for the RAM cleanup.
 */
public class MemoryUtils {

    /**
     * Fills a fresh MemoryInfo from the activity service and returns its availMem, which the
     * system already gives in bytes.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Reads MemTotal, given in kB, from /proc/meminfo. Returns 0 when it cannot be read.
     */
    public static long getTotalMemory() {
        long total = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit, so "MemTotal:  3912344 kB" becomes 3912344, and
                    // times 1024 that is 4006240256 bytes. The loop stops at the first match, and
                    // total stays 0 if no such line is found.
                    total = Long.parseLong(line.replaceAll("\\D+", "")) * 1024L;
                    break;
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return total;
    }
}
