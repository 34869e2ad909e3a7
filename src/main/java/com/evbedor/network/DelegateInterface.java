/*
 * Callbacks a SocketAtom makes to its owner; ParseData returns true once a buffered message is
 * consumed.
 */
package com.evbedor.network;

public interface DelegateInterface {

	public boolean DelegateInterface_ParseData(SocketAtomInterface iObject);
	public void DelegateInterface_ConnectOK(SocketAtomInterface iObject);
	public void DelegateInterface_Error(SocketAtomInterface iObject, int iErrorCode);
	
}
