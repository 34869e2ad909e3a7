package com.evbedor.monitor;

/**
 * Holds four integer text-size constants, named for the screen parts that use them.
 */
public class FontSizeDefine {
	public static final int CFG_TITLE_SIZE = 20;
	public static final int CFG_SUB_TITLE_SIZE = 17;
	public static final int CFG_BOTTOM_BUTTON_SIZE = 13;
	public static final int CFG_TEXT_SIZE = 15;
}
