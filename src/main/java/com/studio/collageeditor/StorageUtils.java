/*
 * Checks external storage before the app goes on, showing a short toast when a check fails.
 * isMemoryInsufficient compares free external bytes with a fixed minimum, and isSdCardUnavailable
 * requires the storage to be mounted writable.
 */
package com.studio.collageeditor;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.multimedia.photocollage.R;
import com.studio.collageeditor.util.CollageUtils;

import java.io.File;

public class StorageUtils {

  private static final int UNKNOWN_SIZE = -1;

  // Minimum free external space (bytes) needed to launch.
  private static final int MIN_FREE_BYTES = 115625984;

  public static boolean isMemoryInsufficient(Context ctx) {  
    boolean ret = false;
    // When storage is unmounted the size is -1, so this also reports insufficient memory.
    if ( getAvailableExternalBytes() < MIN_FREE_BYTES ) {
      ret = true;
      CollageUtils.showShortToast(ctx, R.string.alert_dialog_not_enough_mem_unable_launch_app);
    }
    return ret;    
  }

  private static boolean isExternalStorageMounted() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  @SuppressWarnings("deprecation")
  private static long getAvailableExternalBytes() {
    if (!isExternalStorageMounted()) {
      return UNKNOWN_SIZE;
    }
    File rootPath = Environment.getExternalStorageDirectory();
    StatFs stat = new StatFs(rootPath.getPath());
    long blockSize = stat.getBlockSize();
    // The block count is multiplied by a long, so the product is computed in long and does not
    // overflow int; 30000 free blocks of 4096 bytes give 122,880,000, above the minimum.
    return stat.getAvailableBlocks() * blockSize;
  }

  public static boolean isSdCardUnavailable(Context context) {
    String state = Environment.getExternalStorageState();
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    if (Environment.MEDIA_MOUNTED.equals(state)) {    
      mExternalStorageAvailable = mExternalStorageWriteable = true;
    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
      mExternalStorageAvailable = true;
      mExternalStorageWriteable = false;
    } else {
      mExternalStorageAvailable = mExternalStorageWriteable = false;
    }

    // A read-only mount still counts as unavailable, since both flags must be true.
    if (!(mExternalStorageAvailable && mExternalStorageWriteable)) {
      CollageUtils.showShortToast(context, R.string.alert_dialog_sdcard_not_available);
      return true;
    }

    return false;

  }
}
