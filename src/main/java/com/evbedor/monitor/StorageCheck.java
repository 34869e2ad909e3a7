package com.evbedor.monitor;

import android.os.Environment;

/**
 * Tells whether external storage is mounted, so files go there rather than to the app's own folder.
 */
public class StorageCheck {
	public static boolean externalMemoryAvailable()
	{
		// A read-only mount reports its own state, so it counts as unavailable.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
