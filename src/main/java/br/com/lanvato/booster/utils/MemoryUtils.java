package br.com.lanvato.booster.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Total RAM from /proc/meminfo.
 */
public class MemoryUtils {

    /**
     * Bytes from the MemTotal line, given there in kB ("MemTotal: 3882816 kB"). Returns 0 when
     * the file can't be read.
     */
    public static long getTotalMemory() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("MemTotal:")) {
                        return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
