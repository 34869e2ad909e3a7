/*
 * Integer codes that identify the app's own messages; each value must differ from the others so a
 * receiver can tell the messages apart.
 */
package com.evbedor.monitor;

//自定义消息消息类型
final class MESSAGE_CODE
{
	static final int MESSAGE_CODE_UPDATE = 10001;		//软件更新消息
	static final int MESSAGE_CODE_HIDE_PROGRESS = 10002;
	static final int MESSAGE_CODE_NO_DISK_SPACE = 10003;
	static final int MESSAGE_CODE_UPDATE_TIP = 10004;
	static final int MESSAGE_CODE_CLOSE_AD = 10005;
	static final int MESSAGE_CODE_DELETE_VIDEO = 10006;
	static final int MESSAGE_CODE_PLAY_AD_ERROR = 10007;
	static final int MESSAGE_CODE_DOWNLOAD_AD = 10008;
	//显示软件更新提示信息且无无跳过按键
	public static final int MESSAGE_CODE_UPDATE_TIP_FOREVER = 100008;
	static final int MESSAGE_CODE_VIDEO_FRAME = 10009;
}
