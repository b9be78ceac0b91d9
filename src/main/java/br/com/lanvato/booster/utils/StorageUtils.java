package br.com.lanvato.booster.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {

    private static Context appContext;

    // Keeps the given context in a static field
    public StorageUtils(Context context){
        appContext = context;
    }

    // Returns internal memory available space
    @SuppressWarnings("deprecation")
    public static long getAvailableDataBytes()
    {
        // Bytes are blocks times block size, computed in long. For example, 1,000,000 blocks of
        // 4096 bytes give 4,096,000,000, which is beyond int range.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesPerBlock = stat.getBlockSize();
        return stat.getAvailableBlocks() * bytesPerBlock;
    }

    // Returns internal memory total size
    @SuppressWarnings("deprecation")
    public static long getTotalDataBytes()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesPerBlock = stat.getBlockSize();
        return stat.getBlockCount() * bytesPerBlock;
    }
}
