/*
 * Three no-argument callbacks named for ad loading and for play success or failure.
 */
package com.evbedor.monitor;

public interface URLImageViewInterface {
	void URLImageViewInterface_LoadAD();
	void URLImageViewInterface_PlayOK();
	void URLImageViewInterface_PlayFailed();
}
