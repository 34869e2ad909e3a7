/*
 * Shared constants: the FrameAtom type codes and buffer sizes, with MAX_BUFFER_SIZE being 51200
 * bytes.
 */
package com.beldevo.network;

public final class ServerDefine {
	public static final int MAX_BUFFER_SIZE = 1024 * 50;
	public static final int FRAME_VIDEO = 0;
	public static final int FRAME_AUDIO = 1;
	public static final int FRAME_TALK = 2;
	public static final int FRAME_SIZE = 1024;
}
