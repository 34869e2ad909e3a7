/*
 * A single-method callback that hands a Bundle of data to its implementer.
 */
package com.evbedor.monitor;

import android.os.Bundle;

public interface CallbackBundle {
	public void callback(Bundle data);
}
