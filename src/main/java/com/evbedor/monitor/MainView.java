/*
 * Drives the monitor client from login to live video. Login asks NetworkManager to connect; its
 * result callbacks do no UI work and only post Messages to m_iMessageHandle, so DoHandleMessage
 * runs on the thread that built the Handler. A failed step shows a toast and closes the links. A
 * successful login builds the video screen and removes the login view. That screen stacks a title
 * bar, a grid of VideoView tiles, a channel button grid and an operation bar, and three overlay
 * panels (PTZ, color, configure) share the channel area's rectangle. Commands go to the selected
 * tile's channel, and logoff tears all of this down and shows the login view again.
 */
package com.evbedor.monitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbedor.network.NetworkManager;
import com.evbedor.network.NetworkManagerInterface;
import com.evbedor.network.ServerDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * NetworkManagerInterface callbacks arrive through m_iNetHandle, which is built with this view as
 * its listener when the field is initialised.
 */
public class MainView  extends BaseSubView implements	NetworkManagerInterface{
	//窗口消息
	
	static public final int MSG_CODE_GETIP_RESULT =				0x0000;	//连接服务器结果
	/**
	 * Message.what codes handled by DoHandleMessage; each carries an Integer in msg.obj, 1 for
	 * success and 0 for failure.
	 */
	static public final int MSG_CODE_CONNECT_DEVICE_RESULT =	0x0001;	//连接客户端结果
	/**
	 * Success here is the final login step; DoHandleMessage then builds the video screen.
	 */
	static public final int MSG_CODE_LOGIN_DEVICE_RESULT =		0x0002;	//登录客户端结果
	
	/**
	 * The value is the number of tiles per side, not the tile count: SetupVideoAreaUI squares it,
	 * so ONE gives 1 tile and FOUR (value 2) gives 4.
	 */
	static public final int VIDEO_DISMODE_ONE =	1;	//只显示一个
	/**
	 * GetVideoViewFrame divides the video area's width and height by this value, so it also sets
	 * the tile size.
	 */
	static public final int VIDEO_DISMODE_FOUR =	2;//4个显示
	
	//选中的亮度色彩模板
	static public final float BT_SELECTED1[] = {0.338f,0.339f,0.332f,0f,0f,
												 0.338f,0.339f,0.332f,0f,0f,
												 0.338f,0.339f,0.332f,0f,0f,
												 0f,0f,0f,1f,0f};
	
	//登录窗口相关
	private LoginView	m_iLoginView = null;
	/**
	 * Set true only by a successful MSG_CODE_LOGIN_DEVICE_RESULT and reset by ShowLoginUI;
	 * ReturnKeyResponse reads it together with m_iLoginView to choose between logoff and exit.
	 */
	private boolean		m_bLoginSucceed = false;
	
	//视频窗口基本视图信息
	private AbsoluteLayout	m_iVideoViewBase = null;

	//视频区域窗口，所有视频相关窗口都会显示在此层
	private AbsoluteLayout		m_iVideoAreaView = null;
	
	//通道区域窗口，显示通道选择和修改等信息
	//此中还会显示本地/云台控制/语音发送/录音录像/配置管理等具体窗口
	private AbsoluteLayout		m_iChannelAreaView = null;

	//操作区域窗口
	private AbsoluteLayout		m_iOPAreaView = null;	
	
	//云台区域窗口
	private AbsoluteLayout		m_iPTZAreaView = null;	
	
	//调色区域窗口
	private AbsoluteLayout		m_iColorAreaView = null;	
	
	//配置区域窗口
	private AbsoluteLayout		m_iConfigureAreaView = null;	
	
	//文件对话框区域窗口
	private AbsoluteLayout		m_iFileDialogAreaView = null;	
	
	//4个视频的窗口集合
	private ArrayList<VideoView>		m_pVideoArray = new ArrayList<VideoView>();
	
	//分割模式，默认为4分割
	private int				m_iVideoDisMode = VIDEO_DISMODE_FOUR;
	
	/**
	 * Mode button in the operation bar; its click runs OP_Dismode_Response.
	 */
	private ImageButton		m_iModeBtn = null;
	
	//网络命令交互句柄
	public NetworkManager		m_iNetHandle =  new NetworkManager(this);
	/**
	 * Created in the constructor; every network callback posts to it instead of touching views
	 * directly.
	 */
	public Handler				m_iMessageHandle = null;
	
	//控制手机的振动器的句柄
	private	Vibrator			m_iShakeHandle = null;
	
	/**
	 * Both are created in SetupConfigureAreaUI and stay null until the video screen exists; the
	 * file dialog callback writes the chosen path into them.
	 */
	private TextView capturePathTextView = null, recordPathTextView = null;
	
	/**
	 * The view builds no children here; SetupUI does that later, once layout params with explicit
	 * pixel sizes have been assigned.
	 */
	public MainView(Context context) {
		super(context);
		
		// Fetched once and shared by every button handler, each of which pulses it for 50 ms.
		m_iShakeHandle = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		
		// A Handler built with no Looper argument binds to the constructing thread's Looper, so
		// handleMessage runs on that thread.
		m_iMessageHandle = new Handler(){
			public void handleMessage(Message msg){
				DoHandleMessage(msg);
			}
		};
	}
	
	/**
	 * Final stage of the callback path: each NetworkManagerInterface method turns its boolean into
	 * a 1/0 Integer in msg.obj, and this switch acts on it by what.
	 */
	void DoHandleMessage(Message msg)
	{
		switch(msg.what) {
			//////////////////////////////////////////////////////////////////////////////////////
			//获取服务器信息，主要是获取ip和端口
			//////////////////////////////////////////////////////////////////////////////////////
			case  MSG_CODE_GETIP_RESULT:
			{
				//断开连接
				m_iNetHandle.DisConnectServer();
				
				// obj was autoboxed from an int in NetworkManagerInterface_GetDeviceIP_Result, so
				// the cast and unboxing compare to give 1 or 0.
				Integer	iResult = (Integer)msg.obj;
				// The server link was already dropped above, so both outcomes end with it closed;
				// only failure gets user feedback here.
				if(iResult == 0)
				{//获取服务器信息失败
					// The login view's progress indicator is hidden only on failure in this
					// branch.
					m_iLoginView.HideProgressView(m_iLoginView);
					//弹出提示窗口
					Toast.makeText(getContext(), getContext().getString(R.string.CONNECT_SERVER_FAIL), Toast.LENGTH_SHORT).show();	
					
				}
				
				break;
			}
			//////////////////////////////////////////////////////////////////////////////////////
			//连接服务器客户端
			//////////////////////////////////////////////////////////////////////////////////////
			case  MSG_CODE_CONNECT_DEVICE_RESULT:
			{
				// The progress indicator is hidden whatever the result, so the user is never left
				// waiting after a connect reply.
				if(m_iLoginView != null)
				{
					m_iLoginView.HideProgressView(m_iLoginView);
				}
				
				Integer	iResult = (Integer)msg.obj;
				// On failure both the device and server links are closed before the toast, so a
				// new login starts from no open connection.
				if(iResult == 0)
				{//连接服务器客户端
					//断开连接
					m_iNetHandle.DisConnectDevice();
					m_iNetHandle.DisConnectServer();
					
					//弹出提示窗口
					Toast.makeText(getContext(), getContext().getString(R.string.LOGIN_SERVER_FAIL), Toast.LENGTH_SHORT).show();		
				}
				
				break;
			}
			//////////////////////////////////////////////////////////////////////////////////////
			//登录设备结果
			//////////////////////////////////////////////////////////////////////////////////////
			case  MSG_CODE_LOGIN_DEVICE_RESULT:
			{
				//隐藏进度条
				m_iLoginView.HideProgressView(m_iLoginView);
				
				Integer	iResult = (Integer)msg.obj;
				// Writes the raw result to standard output.
				System.out.println("iResult::::::::::::"+iResult);
				// Failure closes both links. Success closes only the server link and keeps the
				// device link for video, saves the configuration, builds the video screen with
				// SetupVideoUI, then removes the login view.
				if(iResult == 0)
				{
					//断开连接
					m_iNetHandle.DisConnectDevice();
					m_iNetHandle.DisConnectServer();
					
					//弹出提示窗口
					Toast.makeText(getContext(), getContext().getString(R.string.LOGIN_SERVER_WRONG), Toast.LENGTH_SHORT).show();					
				} else {
					//断开连接
					m_iNetHandle.DisConnectServer();
					//登录成功
					m_bLoginSucceed = true;
					
					//保存配置信息
					GlobalDefine.SaveConfigure();
					
					//显示音视频窗口界面
					SetupVideoUI();
					
					//关闭登录窗口
					CloseLoginUI();
				}
				
				// The switch has no default branch, so any other what value is ignored.
				break;
			}
		}
	}
	
	/**
	 * When the login view is gone and the login succeeded, the back key asks to log off. In every
	 * other case, including while the login view is showing, it asks whether to exit the program.
	 */
	void ReturnKeyResponse()
	{
		//已登录则注销，否则询问是否退出程序
		if(m_iLoginView == null && m_bLoginSucceed) {

			//注销
			LogoffResponse();
		} else {
			// The dialog is built on the shared context in GlobalDefine rather than on this view's
			// own context.
			new AlertDialog.Builder(GlobalDefine.m_GlobalContext)
						.setTitle(getContext().getString(R.string.LEAVE_TIP))
						.setPositiveButton(getContext().getString(R.string.LEAVE_OK), new DialogInterface.OnClickListener() {
							// Confirming ends the whole process with status 1 through System.exit;
							// no logoff or disconnect runs first.
							public void onClick(DialogInterface dialog, int whichButton) {
											    
								//退出程序
								System.exit(1);	
								
								}
				
							})
						.setNegativeButton(getContext().getString(R.string.LEAVE_CANCEL), new DialogInterface.OnClickListener() {
							// Cancel has an empty handler; the AlertDialog button still dismisses
							// the dialog.
							public void onClick(DialogInterface dialog, int whichButton) {
								}
				
							})
					.show();
		}
	}
	
	/**
	 * Entry point for building the screen; it starts with only the background and the login view.
	 */
	void SetupUI()
	{
		//设置背景图片
		this.setBackgroundResource(R.drawable.bg);
		
		//显示登录窗口
		ShowLoginUI();
		
	}
	
	/**
	 * Needs this view's LayoutParams width and height to be real pixel sizes; MATCH_PARENT or
	 * WRAP_CONTENT would give negative constants here and a wrongly sized login view.
	 */
	void ShowLoginUI()
	{
		int		iViewWidth = this.getLayoutParams().width;
		int		iViewHeight = this.getLayoutParams().height;

		// A fresh LoginView is made on each call; CloseLoginUI discards the old one, so no login
		// state carries over between sessions.
		m_iLoginView = new LoginView(this.getContext());
	
		//设定父窗口
		m_iLoginView.SetParent(this);
		
		// Added last at (0,0) with this view's full size, so it covers everything behind it.
		this.addView(m_iLoginView,new AbsoluteLayout.LayoutParams(iViewWidth,iViewHeight, 0, 0));
		
		// SetParent and addView come first, so the login view already has its parent and size when
		// it builds its contents.
		m_iLoginView.SetupUI();
		
		//登录标志
		m_bLoginSucceed = false;
	}
	
	/**
	 * Safe to call more than once; leaving m_iLoginView null is the signal ReturnKeyResponse uses
	 * to treat the user as logged in.
	 */
	void CloseLoginUI()
	{
		if(m_iLoginView != null)
		{
			this.removeView(m_iLoginView);
			m_iLoginView = null;
		}
	}
	
	//点击登录，响应登录操作
	void Login(String strDeviceID, String strUsername, String strPassword)
	{
		// Vibration comes first, so the tap is felt even when the connect attempt fails at once.
		m_iShakeHandle.vibrate(50);
		
		// A false return fails at once with a toast. A true return leaves the outcome to the
		// NetworkManagerInterface callbacks, which reach DoHandleMessage as MSG_CODE_* messages.
		if(!m_iNetHandle.ConnectServer(strDeviceID, strUsername, strPassword))
		{//连接设备失败
			//弹出提示窗口
			Toast.makeText(getContext(), getContext().getString(R.string.CONNECT_SERVER_FAIL), Toast.LENGTH_SHORT).show();	

		}
	}
	
	/**
	 * Builds the whole live screen after a successful login. The order matters: the video, channel
	 * and operation areas must exist before the three overlays, because those read their layout
	 * params.
	 */
	void SetupVideoUI()
	{
		int		iViewWidth = this.getLayoutParams().width;
		int		iViewHeight = this.getLayoutParams().height;
		
		// Every section is a child of this one base layout, so RealLogoff removes the whole screen
		// with a single removeView.
		m_iVideoViewBase = AddOneABSLayout(this.getContext(), this, iViewWidth, iViewHeight, 0, 0);
		m_iVideoViewBase.setBackgroundResource(R.drawable.bg);

		// All sizes pass through GlobalDefine's X/Y scale functions, so the values below are
		// already in pixels and the text sizes later use COMPLEX_UNIT_PX.
		int		TITLE_HEIGHT = GlobalDefine.GetYScale(76);
		int		iHDistance = GlobalDefine.GetXScale(10);
		int		iVDistance = GlobalDefine.GetYScale(5);
		int		iBtnWidth = GlobalDefine.GetXScale(100);
		// Button height is the title height minus a margin above and below, so the later y offset
		// (TITLE_HEIGHT - iBtnHeight) / 2 works out to exactly iVDistance.
		int		iBtnHeight = TITLE_HEIGHT - iVDistance * 2;
		float	iTitleSize = GlobalDefine.GetYScale(GlobalDefine.TITLE_SIZE);
		float	iBtnSize = GlobalDefine.GetYScale(GlobalDefine.BTN_SIZE);
		
		
		//视频区域窗口占满整个窗口的宽度，高度为宽度的5/6
		int		iVideoViewWidth = iViewWidth;	
		// Integer arithmetic, for example a width of 720 gives a video height of 600.
		int		iVideoViewHeight = (iVideoViewWidth * 5 / 6);

		//操作区域窗口占满整个窗口的宽度
		int		iOPAreaWidth = iViewWidth;	
		int		iOPAreaHeight = GlobalDefine.GetYScale(78);

		//通道区域窗口占满整个窗口的宽度
		int		iChannelAreaWidth = iViewWidth;	
		// The channel area takes whatever height is left. For example, with a height of 1280, a
		// scaled title of 76, video 600 and an operation bar of 78, it gets 1280 - 76 - 600 - 78 =
		// 526.
		int		iChannelAreaHeight = iViewHeight - TITLE_HEIGHT - iVideoViewHeight -iOPAreaHeight;
	
		
		// Title bar: a stretched background image, a centred caption and a logoff button, stacked
		// in one layout.
		AbsoluteLayout		iTitleLayout = AddOneABSLayout(this.getContext(), m_iVideoViewBase, iViewWidth, TITLE_HEIGHT, 0, 0);
		ImageView	iTitleBGView = AddImageViewToView(this.getContext(), iTitleLayout, R.drawable.title_bg, 
									iTitleLayout.getLayoutParams().width, iTitleLayout.getLayoutParams().height, 0, 0);
		// FIT_XY stretches the title image to the bar's exact size, ignoring its aspect ratio.
		iTitleBGView.setScaleType(ImageView.ScaleType.FIT_XY);
		TextView	iLable = AddTextViewToLayOut(this.getContext(), iTitleLayout, this.getContext().getString(R.string.LIVE_TITLE), 
											iTitleLayout.getLayoutParams().width,iTitleLayout.getLayoutParams().height, 0, 0);
		iLable.setGravity(Gravity.CENTER);
		// COMPLEX_UNIT_PX is used because iTitleSize is already a scaled pixel value; SP would
		// scale it a second time.
		iLable.setTextSize(TypedValue .COMPLEX_UNIT_PX, iTitleSize);
		iLable.setTextColor(GlobalDefine.TITLE_COLOR);
		// The logoff button sits at the left with an iHDistance margin and is centred vertically
		// in the bar.
		Button		iBtn = AddButtonToLayout(this.getContext(), iTitleLayout, this.getContext().getString(R.string.LIVE_LOGOFF), 
					iBtnWidth, iBtnHeight, iHDistance, (TITLE_HEIGHT - iBtnHeight) / 2);
		iBtn.setBackgroundResource(R.drawable.btn_bg);
		iBtn.setTextSize(TypedValue .COMPLEX_UNIT_PX, iBtnSize);
		iBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

					// This only opens the confirmation dialog; RealLogoff runs if the user
					// confirms.
					LogoffResponse();
					
					//震动一下提醒
					m_iShakeHandle.vibrate(50);	
								
			}});			

				//添加视频区域窗口
			m_iVideoAreaView = AddOneABSLayout(this.getContext(), m_iVideoViewBase, 
					iVideoViewWidth, iVideoViewHeight, 0, TITLE_HEIGHT);
			
			//按配置以4画面或单画面预览
			if(GlobalDefine.m_bNeedFourDisMode)
			{
				// The video area was just placed directly under the title; the GlobalDefine flag
				// picks four tiles or one at start.
				SetupVideoAreaUI(VIDEO_DISMODE_FOUR);
			} else {
				SetupVideoAreaUI(VIDEO_DISMODE_ONE);
			}
			
			//添加通道区域窗口
			m_iChannelAreaView = AddOneABSLayout(this.getContext(), m_iVideoViewBase, 
					iChannelAreaWidth, iChannelAreaHeight, 0, TITLE_HEIGHT + iVideoViewHeight);
			//设置通道窗口
			SetupChannelAreaUI(m_iNetHandle.GetChannelCount());
			
			//添加操作区域窗口
			m_iOPAreaView = AddOneABSLayout(this.getContext(), m_iVideoViewBase, 
					iOPAreaWidth, iOPAreaHeight, 0, TITLE_HEIGHT + iVideoViewHeight + iChannelAreaHeight);
			// The order matters: SetupPTZAreaUI, SetupConfigureAreaUI and SetupColorAreaUI all
			// read m_iChannelAreaView's and m_iOPAreaView's layout params to place their panels,
			// so both must exist by this point.
			SetupOPAreaUI();
			
			//设置云台控制界面
			SetupPTZAreaUI();
			
			//设置配置界面
			SetupConfigureAreaUI();
			
			//设置调色界面
			SetupColorAreaUI();
	}
	
	//显示文件对话框
	void SetupFileDialogUI(final String pathMode){
		// Icons for each entry kind in the folder browser, keyed by FileSelectView's constants.
		Map<String, Integer> images = new HashMap<String, Integer>();
	    images.put(FileSelectView.ROOT, R.drawable.filedialog_root);
	    images.put(FileSelectView.PARENT, R.drawable.filedialog_folder_up);
	    images.put(FileSelectView.FOLDER, R.drawable.filedialog_folder);
	    images.put(FileSelectView.CHOOSE, R.drawable.filedialog_choose);
	    images.put(FileSelectView.FILE, R.drawable.filedialog_root);
	    // The dialog is built on GlobalDefine's shared context, like the other dialogs in this
	    // class.
	    AlertDialog.Builder builder = new AlertDialog.Builder(GlobalDefine.m_GlobalContext);
	    builder.setTitle(this.getContext().getString(R.string.Select_Folder)); 
	    // Runs when FileSelectView reports a choice. pathMode picks which global setting and which
	    // label change; any value other than "Capture" or "Record" changes nothing.
	    CallbackBundle callbackBundle = new CallbackBundle() {
	    	public void callback(Bundle bundle) {
	    		// FileSelectView returns the chosen folder under the "path" key of the Bundle.
	    		String filepath = bundle.getString("path");                                                     
	    		if("Capture".equals(pathMode)){
	    			Toast.makeText(MainView.this.getContext(), filepath+MainView.this.getContext().getString(R.string.Grab_the_path_has_been_selected), Toast.LENGTH_SHORT).show();
		    		GlobalDefine.SetCaptureFile(filepath);
		    		// capturePathTextView exists here because this dialog opens only from buttons
		    		// in the configure panel, which creates it.
		    		capturePathTextView.setText(filepath);
	    		}else if ("Record".equals(pathMode)){
	    			Toast.makeText(MainView.this.getContext(), filepath+MainView.this.getContext().getString(R.string.Video_has_chosen_the_path), Toast.LENGTH_SHORT).show();
	    			GlobalDefine.SetRecordFile(filepath);
	    			// The record path goes through the same flow, storing to GlobalDefine and the
	    			// on-screen label.
	    			recordPathTextView.setText(filepath);
	    		}
	         }          
	    };
	       
	   // The browser is built with the ".wav" suffix and the icon map; its results come back only
	   // through callbackBundle.
	   FileSelectView fileselectView = new FileSelectView(this.getContext(), 0, callbackBundle, ".wav", images);
	   builder.setView(fileselectView);   
	   // The Return button has an empty handler and only closes the dialog; a choice is applied by
	   // the callback, not by this button.
	   builder.setPositiveButton(this.getContext().getString(R.string.Return), new DialogInterface.OnClickListener() {           
		   public void onClick(DialogInterface dialog, int whichButton) {            
			   
		   }       
	   });
	   builder.show();
	}
	
	/**
	 * Builds the hidden configure panel. Its y equals the base height minus its own height minus
	 * the operation bar height, which puts it on the channel area's exact rectangle. For example,
	 * 1280 - 526 - 78 = 676 = 76 + 600.
	 */
	void SetupConfigureAreaUI()
	{
		int		iViewWidth = m_iChannelAreaView.getLayoutParams().width;
		int		iViewHeight = m_iChannelAreaView.getLayoutParams().height;
		
		//添加子窗口区域
		m_iConfigureAreaView = AddOneABSLayout(this.getContext(), m_iVideoViewBase, 
				iViewWidth, iViewHeight, 0, 
				m_iVideoViewBase.getLayoutParams().height - iViewHeight - m_iOPAreaView.getLayoutParams().height);
		//默认隐藏
		m_iConfigureAreaView.setVisibility(View.INVISIBLE);
		
		//设置背景图片
		m_iConfigureAreaView.setBackgroundResource(R.drawable.bg);
		
		//点击区域内侧防止切换
		m_iConfigureAreaView.setOnClickListener(new OnClickListener(){

			// An empty click handler makes the panel clickable, so it consumes taps that would
			// otherwise reach the channel buttons beneath it.
			@Override
			public void onClick(View v) {	
			}});		

		// The text size here is scaled on X, while the PTZ and color panels scale theirs on Y.
		float  iTextSize = GlobalDefine.GetXScale(20);
		int  iHDistance = 5;
		
		//截屏路径  
		int    buttonWidth = (iViewWidth * 1 / 3) - 15;
		// Each row splits into a label/input column and a button column. For example, a width of
		// 720 gives a button width of 225 and a text width of 470.
		int    textWidth = (iViewWidth * 2 / 3) - 10;
		// Capture row label: placed at x 20 and y 0, one fifth of the panel height tall.
		TextView    CaptureTextView = AddTextViewToLayOut(this.getContext(), m_iConfigureAreaView, this.getContext().getString(R.string.CAPTURE_PATH),
					buttonWidth, iViewHeight / 5   , 20, 0);
		CaptureTextView.setTextColor(Color.BLACK);
		CaptureTextView.setTextSize(TypedValue .COMPLEX_UNIT_PX, iTextSize);
		
	    // Browse button background: the right third at x = 2/3 width + 5, and y = a quarter of the
	    // height - 5.
	    AddImageViewToView(this.getContext(), m_iConfigureAreaView, 
	    											R.drawable.configure_btn_bg, buttonWidth, iViewHeight / 5 ,
	    											iViewWidth * 2 / 3 +  iHDistance, iViewHeight * 1 / 4 -  iHDistance);

		// Layout on the same rectangle as the image; it holds the "browse" caption and then an
		// empty-text button on top that receives the taps.
		AbsoluteLayout		iLayoutView = AddOneABSLayout(this.getContext(), m_iConfigureAreaView,
														  buttonWidth, iViewHeight / 5  ,
														  iViewWidth * 2 / 3 +  iHDistance,
														  iViewHeight * 1 / 4 -  iHDistance);

		 //显示文本
		 TextView buttonTextView = AddTextViewToLayOut(this.getContext(), iLayoutView, this.getContext().getString(R.string.BROWSE),
					buttonWidth, iViewHeight / 5 , 0, 0);
		 buttonTextView.setGravity(Gravity.CENTER);
		 buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		//浏览截屏路径
		Button    iCaptureBrowseBtn = AddButtonToLayout(this.getContext(), iLayoutView,"",
															  buttonWidth, iViewHeight / 5  ,
															  0,0);
		// Opens the folder browser in "Capture" mode, so the callback updates the capture path.
		iCaptureBrowseBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				m_iShakeHandle.vibrate(50);
			
				SetupFileDialogUI("Capture");
			}});
		
		
	    // Input box background on the left, same y as the browse button.
	    AddImageViewToView(this.getContext(), m_iConfigureAreaView, 
				R.drawable.configure_input_bg, textWidth, iViewHeight / 5 ,
				20, iViewHeight * 1 / 4 -  iHDistance);	
	
		// iLayoutView is reused for each new container; only the views added to it stay
		// referenced.
		iLayoutView = AddOneABSLayout(this.getContext(),
				m_iConfigureAreaView, textWidth,
					iViewHeight / 5 ,
				20, iViewHeight * 1 / 4 -  iHDistance);
		 //显示文本
		 capturePathTextView = AddTextViewToLayOut(this.getContext(), iLayoutView, 
			GlobalDefine.m_strCaptureFile, textWidth,
				iViewHeight / 5, 
				0, 0);
		// The label starts with GlobalDefine.m_strCaptureFile and is rewritten by the file dialog
		// callback.
		capturePathTextView.setGravity(Gravity.CENTER);
		capturePathTextView.setTextColor(Color.BLACK);
		capturePathTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		
		//录像路径
		TextView    recordTextView = AddTextViewToLayOut(this.getContext(), m_iConfigureAreaView, this.getContext().getString(R.string.VIDEO_PATH),
				buttonWidth, iViewHeight / 5   , 20, iViewHeight / 2);
		// The record row repeats the capture row shifted down by half the panel height: the label
		// at y = h/2 and the controls at h/4 - 5 + h/2.
		recordTextView.setTextColor(Color.BLACK);
		recordTextView.setTextSize(TypedValue .COMPLEX_UNIT_PX, iTextSize);
		
	    AddImageViewToView(this.getContext(), m_iConfigureAreaView, 
				R.drawable.configure_btn_bg, buttonWidth, iViewHeight / 5 ,
				iViewWidth * 2 / 3 +  iHDistance, iViewHeight * 1 / 4 -  iHDistance + iViewHeight / 2);

		iLayoutView = AddOneABSLayout(this.getContext(), m_iConfigureAreaView,
				  buttonWidth, iViewHeight / 5  ,
				  iViewWidth * 2 / 3 +  iHDistance,
				  iViewHeight * 1 / 4 -  iHDistance + iViewHeight / 2);

 		 //显示文本
		buttonTextView = AddTextViewToLayOut(this.getContext(), iLayoutView, this.getContext().getString(R.string.BROWSE),
				buttonWidth, iViewHeight / 5 , 0, 0);
		buttonTextView.setGravity(Gravity.CENTER);
		buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
			 
		//浏览录像路径
		Button    iRecordBrowseBtn = AddButtonToLayout(this.getContext(), iLayoutView,"",
				buttonWidth, iViewHeight / 5  ,
				0,0);
		// Same as the capture button but in "Record" mode.
		iRecordBrowseBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				m_iShakeHandle.vibrate(50);
				
				SetupFileDialogUI("Record");
			}});		

		// Record input box background, mirroring the capture row's at the lower y.
		AddImageViewToView(this.getContext(), m_iConfigureAreaView, 
	    		R.drawable.configure_input_bg, textWidth, iViewHeight / 5 ,
	    		20, iViewHeight * 1 / 4 -  iHDistance+ iViewHeight / 2);	
		
		iLayoutView = AddOneABSLayout(this.getContext(), m_iConfigureAreaView,
				textWidth, iViewHeight / 5, 20,
					iViewHeight * 1 / 4 -  iHDistance+ iViewHeight / 2);
	
		// recordPathTextView goes into this layout, which shares its rectangle with the input
		// background above.
		iLayoutView = AddOneABSLayout(this.getContext(),
				m_iConfigureAreaView, textWidth,
					iViewHeight / 5 ,
				20, iViewHeight * 1 / 4 -  iHDistance+ iViewHeight / 2);
		 //显示文本
		recordPathTextView = AddTextViewToLayOut(this.getContext(), iLayoutView, 
				GlobalDefine.m_strRecordFile, textWidth,
				iViewHeight / 5, 
				0, 0);
		// The label starts with GlobalDefine.m_strRecordFile and is rewritten by the file dialog
		// callback.
		recordPathTextView.setGravity(Gravity.CENTER);
		recordPathTextView.setTextColor(Color.BLACK);
		recordPathTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);

		
	}
	
	/**
	 * Builds the hidden PTZ panel on the channel area's rectangle. A square direction pad on the
	 * left sends START on press and STOP on release; a right column holds focus, zoom and iris
	 * bars, each with a minus button and a plus button.
	 */
	void SetupPTZAreaUI()
	{
		int		iViewWidth = m_iChannelAreaView.getLayoutParams().width;
		int		iViewHeight = m_iChannelAreaView.getLayoutParams().height;
		
		//添加子窗口区域
		m_iPTZAreaView = AddOneABSLayout(this.getContext(), m_iVideoViewBase, 
				iViewWidth, iViewHeight, 0, 
				m_iVideoViewBase.getLayoutParams().height - iViewHeight - m_iOPAreaView.getLayoutParams().height);
		//默认隐藏
		m_iPTZAreaView.setVisibility(View.INVISIBLE);
		
		//设置背景图片
		m_iPTZAreaView.setBackgroundResource(R.drawable.bg);
		
		//点击区域内侧防止切换
		m_iPTZAreaView.setOnClickListener(new OnClickListener(){

			// The empty click handler lets the panel swallow taps meant for the channel grid
			// beneath it.
			@Override
			public void onClick(View v) {	
			}});		

		//右侧操作条使用同一个背景图
		Bitmap		iPTZOPBg = BitmapFactory.decodeResource(getResources(),R.drawable.ptz_op_bg);
		// The bitmap is decoded only for its pixel size; its aspect ratio sets the width of the
		// right-hand bars.
		int			iOPBitmapWidth = iPTZOPBg.getWidth();
		int			iOPBitmapHeight = iPTZOPBg.getHeight();
		
		//2:1,计算左边控件的高度和宽度
		int		iPTZAreaWidth = (iViewWidth / 2);
		// The left pad may use half the width and the full height.
		int		iPTZAreaHeight = (iViewHeight);
		int		iSideLength = 0;
		// The pad side is the smaller of half the width and the full height.
		if(iPTZAreaWidth > iPTZAreaHeight)
		{
			iSideLength = iPTZAreaHeight;
		} else {
			iSideLength = iPTZAreaWidth;
		}
		
		// The text size is set here and reassigned further down before the right-hand bars use it.
		float  iTextSize = GlobalDefine.GetYScale(20);
		int  iHDistance = 5;
		int  iVDistance = 5;
	    // The pad is a square 10 pixels smaller than the side length.
	    int  iLeftWidth = iSideLength - 10;
	    int  iLeftHeight = iLeftWidth;

	    AddImageViewToView(this.getContext(), m_iPTZAreaView, 
	    											R.drawable.ptz_bg, iLeftWidth, iLeftHeight,
	    											iHDistance,  iVDistance);

		AbsoluteLayout		iLayoutView = AddOneABSLayout(this.getContext(), m_iPTZAreaView,
				  iLeftWidth, iLeftHeight ,
				  iHDistance, iVDistance);
		// The pad is a 5 x 5 grid of cells. For example, a side of 263 gives a pad of 253 and
		// cells of 48. Left is at column 0 row 2, right at column 4 row 2, up at column 2 row 0,
		// down at column 2 row 4, the diagonals at columns 1/3 rows 1/3, and scan in the centre.
		int			iBtnWidth = (iLeftWidth - 10) / 5, iBtnHeight = (iLeftHeight - 10) / 5;
		Button		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
										"",
										iBtnWidth, iBtnHeight,
										iHDistance, iBtnHeight * 2 + iVDistance);
		// ACTION_DOWN sends the START command and vibrates; ACTION_UP sends the STOP command. Any
		// other action, such as move or cancel, sends nothing. Returning true claims the gesture
		// so the matching ACTION_UP is delivered here.
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_LEFT_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_LEFT_STOP);
		         }
		         return true;
			}});
		// Right button: column 4, same row as left.
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
										"",
										iBtnWidth, iBtnHeight,
										iHDistance + iBtnWidth * 4,
										iBtnHeight * 2 + iVDistance);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_RIGHT_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_RIGHT_STOP);
		         }
		         return true;
			}});
		// Up button: top row (y is the literal 5, equal to iVDistance), centre column.
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
										"",
										iBtnWidth, iBtnHeight,
										iHDistance + iBtnWidth * 2,
										5);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_UP_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_UP_STOP);
		         }
		         return true;
			}});
		// Down button: row 4, centre column.
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
										"",
										iBtnWidth, iBtnHeight,
										iHDistance + iBtnWidth * 2,
										iBtnHeight * 4 + iVDistance);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_DOWN_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_DOWN_STOP);
		         }
		         return true;
			}});
		// Up-left diagonal at column 1, row 1.
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
										"",
										iBtnWidth, iBtnHeight,
										iHDistance + iBtnWidth,
										iBtnHeight + iVDistance);
		// A diagonal sends two START commands, horizontal first, and releases with the two
		// matching STOP commands in the same order.
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_LEFT_START);
							PTZResponse(v, ServerDefine.PTZ_UP_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_LEFT_STOP);
						PTZResponse(v, ServerDefine.PTZ_UP_STOP);
		         }
		         return true;
			}});
		// Up-right diagonal at column 3, row 1.
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
										"",
										iBtnWidth, iBtnHeight,
										iHDistance + iBtnWidth * 3,
										iBtnHeight + iVDistance);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_RIGHT_START);
							PTZResponse(v, ServerDefine.PTZ_UP_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_RIGHT_STOP);
						PTZResponse(v, ServerDefine.PTZ_UP_STOP);
		         }
		         return true;
			}});
		// Down-left diagonal at column 1, row 3.
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
										"",
										iBtnWidth, iBtnHeight,
										iHDistance + iBtnWidth,
										iBtnHeight * 3 + iVDistance);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_LEFT_START);
							PTZResponse(v, ServerDefine.PTZ_DOWN_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_LEFT_STOP);
						PTZResponse(v, ServerDefine.PTZ_DOWN_STOP);
		         }
		         return true;
			}});		
		// Down-right diagonal at column 3, row 3.
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
										"",
										iBtnWidth, iBtnHeight,
										iHDistance + iBtnWidth * 3,
										iBtnHeight * 3 + iVDistance);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_RIGHT_START);
							PTZResponse(v, ServerDefine.PTZ_DOWN_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_RIGHT_STOP);
						PTZResponse(v, ServerDefine.PTZ_DOWN_STOP);
		         }
		         return true;
			}});	
		// Centre cell: starts scanning on press and stops it on release.
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
										"",
										iBtnWidth, iBtnHeight,
										iHDistance + iBtnWidth * 2,
										iBtnHeight * 2 + iVDistance);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_SCAN_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_SCAN_STOP);
		         }
		         return true;
			}});			
		
		
	    // Right column: three bars stacked vertically with equal gaps, sized from the pad's side
	    // length and the bitmap's aspect ratio.
	    iVDistance = GlobalDefine.GetYScale(16);
	    // iLeft begins at the right edge of the pad area (pad width plus its 10-pixel margin).
	    int  iLeft = iLeftWidth + 10;
	    // Three bars and four gaps fit the side length. For example, a side of 263 with a gap of
	    // 16 gives (263 - 64) / 3 = 66.
	    iLeftHeight = (iSideLength - iVDistance * 4) / 3;	
	    // The bar width keeps the bitmap's aspect ratio at the new height; for example, a 200 x 50
	    // bitmap at height 66 gives 264.
	    iLeftWidth = iOPBitmapWidth * iLeftHeight / iOPBitmapHeight;			
		// Whatever width is left to the right of the pad is split evenly on both sides of the
		// bars.
		iHDistance = (iViewWidth - iLeft - iLeftWidth) / 2;
		iTextSize = GlobalDefine.GetYScale(16);

		iLeft += iHDistance;
		
		//第一个
		AddImageViewToView(this.getContext(), m_iPTZAreaView, R.drawable.ptz_op_bg, 
				iLeftWidth, iLeftHeight, 
				iLeft, iVDistance);
		
		// Each bar has the same structure: a background image, then a layout holding a centred
		// caption and two square buttons of side iLeftHeight.
		iLayoutView = AddOneABSLayout(this.getContext(), m_iPTZAreaView,
				iLeftWidth, iLeftHeight, 
				iLeft, iVDistance);
					
		TextView iTextView = AddTextViewToLayOut(this.getContext(), 
								   iLayoutView, this.getContext().getString(R.string.PTZ_FOCUS),
								   iLeftWidth, iLeftHeight, 0, 0);
		iTextView.setGravity(Gravity.CENTER);
		iTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);


		// The first square button sits at the bar's left end, and the next at x = iLeftWidth -
		// iLeftHeight, the right end.
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
								"",
								iLeftHeight, iLeftHeight,
								0, 0);
		// Focus-in holds while pressed, using the same DOWN/UP START/STOP pattern as the pad.
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_FOCUS_IN_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_FOCUS_IN_STOP);
		         }
		         return true;
			}});
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
								"",
								iLeftHeight, iLeftHeight,
								iLeftWidth - iLeftHeight, 0);
		// Focus-out uses the button at the bar's right end.
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_FOCUS_OUT_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_FOCUS_OUT_STOP);
		         }
		         return true;
			}});

		//第二个
		AddImageViewToView(this.getContext(), m_iPTZAreaView, R.drawable.ptz_op_bg, 
				iLeftWidth, iLeftHeight, 
				iLeft, iVDistance * 2 + iLeftHeight);
		// The zoom bar sits one gap and one bar height below the focus bar.
		iLayoutView = AddOneABSLayout(this.getContext(), m_iPTZAreaView,
				iLeftWidth, iLeftHeight, 
				iLeft, iVDistance * 2 + iLeftHeight);
		
		iTextView = AddTextViewToLayOut(this.getContext(), 
				   iLayoutView, this.getContext().getString(R.string.PTZ_Zoom),
				   iLeftWidth, iLeftHeight, 0, 0);
		iTextView.setGravity(Gravity.CENTER);
		iTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
			
		
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
				"",
				iLeftHeight, iLeftHeight,
				0, 0);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_ZOOM_IN_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_ZOOM_IN_STOP);
		         }
		         return true;
			}});
		
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
				"",
				iLeftHeight, iLeftHeight,
				iLeftWidth - iLeftHeight, 0);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_ZOOM_OUT_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_ZOOM_OUT_STOP);
		         }
		         return true;
			}});
		
		//第三个
		AddImageViewToView(this.getContext(), m_iPTZAreaView, R.drawable.ptz_op_bg, 
				iLeftWidth, iLeftHeight, 
				iLeft, iVDistance * 3 + iLeftHeight * 2);
		// The iris bar is the third in the column, at 3 gaps plus 2 bar heights.
		iLayoutView = AddOneABSLayout(this.getContext(), m_iPTZAreaView,
				iLeftWidth, iLeftHeight, 
				iLeft, iVDistance * 3 + iLeftHeight * 2);
		
		iTextView = AddTextViewToLayOut(this.getContext(), 
				   iLayoutView, this.getContext().getString(R.string.PTZ_IRIS),
				   iLeftWidth, iLeftHeight, 0, 0);
		iTextView.setGravity(Gravity.CENTER);
		iTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
				"",
				iLeftHeight, iLeftHeight,
				0, 0);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_IRIS_IN_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_IRIS_IN_STOP);
		         }
		         return true;
			}});		
		iBtn = AddButtonToLayout(this.getContext(), iLayoutView,
				"",
				iLeftHeight, iLeftHeight,
				iLeftWidth - iLeftHeight, 0);
		iBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
							PTZResponse(v, ServerDefine.PTZ_IRIS_OUT_START);
							m_iShakeHandle.vibrate(50);
		         } else if (event.getAction() == MotionEvent.ACTION_UP) {
						PTZResponse(v, ServerDefine.PTZ_IRIS_OUT_STOP);
		         }
		         return true;
			}});
	}
	
	/**
	 * Resizes m_pVideoArray to mode x mode tiles and lays them out as a grid in m_iVideoAreaView.
	 * Tiles are reused where possible, so a playing tile survives a change of mode.
	 */
	void SetupVideoAreaUI(int iVideoDisMode)
	{
		int			iModeCount = iVideoDisMode * iVideoDisMode;
		
		// When shrinking, it walks from the end and deletes only unselected tiles, stopping as
		// soon as the count fits, so the selected tile is kept.
		if(m_pVideoArray.size() > iModeCount)
		{//分割数量减少，合并视频显示并删除多余显示区域
			for(int i=m_pVideoArray.size()-1;i>=0;i--)
			{
				VideoView	pVideoView = m_pVideoArray.get(i);
				
				if(pVideoView.GetSelect()==false)
				{//关闭此窗口
					// Closes any open connection through ServerOperation_Del before the tile's
					// resources are freed and it is detached.
					ServerOperation_Del(pVideoView);
					
					//销毁窗口资源
					pVideoView.ReleaseAllResource();
					m_iVideoAreaView.removeView(pVideoView);
					// Removing index i while counting down leaves the indices still to be visited
					// unchanged.
					m_pVideoArray.remove(i);
					
					//如果满足删除条件，则中止删除
					if(m_pVideoArray.size() <= iModeCount)
					{
						break;
					}					
				}				
			}
		} else if(m_pVideoArray.size() < iModeCount)
		{//分割数量增加，增加视频窗口用于显示
			// When growing, new tiles are appended until the count is reached; each is attached
			// before SetParent and SetupUI.
			while(m_pVideoArray.size() < iModeCount)
			{
				VideoView	pVideoView = new VideoView(this.getContext());
				m_iVideoAreaView.addView(pVideoView);
				pVideoView.SetParent(this);
				//设置控件ID
				pVideoView.setId(pVideoView.hashCode());
				// The id is the tile's hashCode, which GetVideoView and VideoViewSingleClick use
				// to find tiles.
				pVideoView.SetupUI();
				m_pVideoArray.add(pVideoView);
			}
		}
		
		
		int			iViewWidth = m_iVideoAreaView.getLayoutParams().width;
		int			iViewHeight = m_iVideoAreaView.getLayoutParams().height;		

		int			iVideoAtomWidth = iViewWidth;
		int			iVideoAtomHeight = iViewHeight;		
		// Tile size: the full area in ONE mode and a quarter in FOUR mode. Any other value keeps
		// the full size and shows a toast.
		switch(iVideoDisMode)
		{
			case	VIDEO_DISMODE_ONE:
			{
				iVideoAtomWidth = iViewWidth;	
				iVideoAtomHeight = iViewHeight;		
				break;
			}
			case	VIDEO_DISMODE_FOUR:
			{
				iVideoAtomWidth = iViewWidth / 2;	
				iVideoAtomHeight = iViewHeight / 2;					
				break;			
			}
			default:
			{
				Toast.makeText(this.getContext(), "无效的分割模式", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		//设定视频显示窗口的位置
		for(int i=0;i<iModeCount;i++)
		{
			VideoView	pVideoView = this.m_pVideoArray.get(i);
			pVideoView.setVisibility(View.VISIBLE);
			// Row-major placement: column i % mode, row i / mode. For example, in mode 2 tile 3
			// lands at (w/2, h/2).
			pVideoView.setNewFrame((i % iVideoDisMode) * iVideoAtomWidth, (i/iVideoDisMode) * iVideoAtomHeight, 
									iVideoAtomWidth, iVideoAtomHeight);
		}
		
		//默认选择第一个窗口
		this.m_pVideoArray.get(0).SetSelected(true);
		
		// The mode is stored only after the layout is done; GetVideoViewFrame later divides by it.
		m_iVideoDisMode = iVideoDisMode;
	}
	
	/**
	 * Lays the channel buttons out 8 per row, evenly spaced, one button per channel index.
	 */
	void SetupChannelAreaUI(int iChannel)
	{
		
		int		iViewWidth = m_iChannelAreaView.getLayoutParams().width;
		int		iViewHeight = m_iChannelAreaView.getLayoutParams().height;	
		
		int      CH_PER_ROW = 8;
		
		//计算有多少行
		int		iRowCount = iChannel / CH_PER_ROW + ((iChannel % CH_PER_ROW) == 0 ? 0 : 1);

		// The row count above is ceil(iChannel / 8): 8 gives 1, 9 gives 2, and 0 gives 0 rows with
		// no buttons.
		int		iBtnHeight  = GlobalDefine.GetYScale(48);
		int		iBtnWidth  = GlobalDefine.GetXScale(48);
		// Rows + 1 equal vertical gaps. For example, a height of 526 with 2 rows of 48 gives (526
		// - 96) / 3 = 143.
		int		iVDistance = ((iViewHeight - iRowCount * iBtnHeight) / (iRowCount + 1));
		int		iHDistance = 0;
		// One row spreads just iChannel buttons across the width. With more rows, every row uses
		// the 8-column spacing, so a short last row lines up under the columns above it.
		if (iRowCount == 1){
			iHDistance = (iViewWidth - iChannel * iBtnWidth) / (iChannel + 1);
		}else{
			iHDistance = (iViewWidth - CH_PER_ROW * iBtnWidth) / ((CH_PER_ROW + 1));
		}
		float  iBtnSize = GlobalDefine.GetYScale(11);
		Button  iBtn;
		for(int i=0;i<iRowCount;i++)
		{
			for(int j=0;j<CH_PER_ROW;j++)
			{
				// Cells past the last channel are skipped.
				if(i * CH_PER_ROW + j < iChannel)
				{
					// The caption is 1-based, but the button id set below is the 0-based channel
					// index, which ChannelResponse and UpdateChannelBtn read back as the channel.
					iBtn = AddButtonToLayout(this.getContext(), m_iChannelAreaView, String.valueOf(i * CH_PER_ROW + j + 1), 
							iBtnWidth, iBtnHeight, 
							(j + 1) * iHDistance + j * iBtnWidth,
							(i + 1) * iVDistance + i * iBtnHeight);
					//设置ID号
					iBtn.setId(i * CH_PER_ROW + j);
					
					//设置文字大小
					iBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, iBtnSize);
					
					//设置文字颜色
					iBtn.setTextColor(Color.BLACK);
					
					//设置背景图片
					iBtn.setBackgroundResource(R.drawable.ch_btn);
					
					//填加点击响应
					iBtn.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {		
							// Toggles the tapped channel on or off and then updates the button
							// colours.
							ChannelResponse(v);
							
							//震动一下提醒
							m_iShakeHandle.vibrate(50);
						}});
				}
			}
		}
	}
	
	/**
	 * Sends the command for the selected tile's channel; with no selected tile nothing is sent.
	 * iView is not used.
	 */
	void PTZResponse(View iView, String strCommand)
	{
		VideoView	iVideoView = this.GetSelectVideoView();
		if(iVideoView != null)
		{
			m_iNetHandle.SendPTZCommand(strCommand, iVideoView.GetVideoChannelID());
		}
	}
	
	/**
	 * Sends the selected tile's current absolute value for that property, not a step; bAdd does
	 * not affect what is sent. A command that is not one of the three colour names sends nothing.
	 */
	void ColorResponse(View iView, String strCommand, boolean bAdd)
	{
		VideoView	iVideoView = this.GetSelectVideoView();
		if(iVideoView != null)
		{
			// compareTo returning 0 means the two strings are equal.
			if(strCommand.compareTo(ServerDefine.COLOR_BRIGHTNESS) == 0){
				m_iNetHandle.SendColorCommand(strCommand, iVideoView.GetVideoChannelID(), iVideoView.m_iBrightness);
			}else if(strCommand.compareTo(ServerDefine.COLOR_HUE) == 0){
				m_iNetHandle.SendColorCommand(strCommand, iVideoView.GetVideoChannelID(), iVideoView.m_iHue);
			}else if(strCommand.compareTo(ServerDefine.COLOR_CONTRAST) == 0){
				m_iNetHandle.SendColorCommand(strCommand, iVideoView.GetVideoChannelID(), iVideoView.m_iContrast);
			}
		}
	}	
	
	/**
	 * The tapped button's id is the channel index. If that channel is already playing, it is
	 * stopped and its tile is marked free with EMPTY_VIDEO_TAG. Otherwise it opens on a free tile,
	 * or on the selected tile if none is free.
	 */
	void ChannelResponse(View v)
	{
		// The button id is the 0-based channel index set in SetupChannelAreaUI.
		int		iChanel = v.getId();
		
		//查看此通道是否在使用中
		VideoView	pVideoView = CheckChannelInPlay(iChanel);
		if(pVideoView != null)
		{//此通道正在使用中
			// ConnectResponse is used here to close the tile's open connection, as in
			// ServerOperation_Del; the tile is then marked free.
			if(pVideoView.GetConnecting())
			{
				pVideoView.ConnectResponse();				
			}
			pVideoView.SetVideoChannelID(VideoView.EMPTY_VIDEO_TAG);	
			
			//更新通道按钮状态
			this.UpdateChannelBtn();
		} else {
			// A free tile is one with no channel that is still visible; hidden tiles in
			// full-screen mode are not reused.
			VideoView	iVideoView = this.GetFreeVideoView();
			if(iVideoView == null)
			{//未找到空闲资源
				
				//则使用当前连接
				iVideoView = this.GetSelectVideoView();
				
				// With no free tile, the selected tile is reused: its connection is closed first
				// if open, then it connects to the new channel.
				if(iVideoView.GetConnecting())
				{//关闭当前连接
					iVideoView.ConnectResponse();
				}
			}
			
			if(iVideoView != null)
			{
				iVideoView.ConnectVideo(iChanel);
				
				//更新通道按钮状态
				this.UpdateChannelBtn();
			}
		}
	}
	/**
	 * Captions of the three colour bars; BrightOP, HueOP, ContrastOP and ShowColorAreaUI rewrite
	 * them with the selected tile's values.
	 */
	private TextView  m_iBrightTextView = null;
	private TextView  m_iHueTextView = null;
	private TextView  m_iContrastTextView = null;
	Button   m_iBrightSubBtn = null;
	/**
	 * Builds the hidden colour panel on the channel area's rectangle: three bars stacked
	 * vertically and centred, for brightness, hue and contrast, each with a minus button and a
	 * plus button that step the selected tile's value.
	 */
	void SetupColorAreaUI()
	{
		int		iViewWidth = m_iChannelAreaView.getLayoutParams().width;
		int		iViewHeight = m_iChannelAreaView.getLayoutParams().height;
		
		//添加子窗口区域
		m_iColorAreaView = AddOneABSLayout(this.getContext(), m_iVideoViewBase, 
				iViewWidth, iViewHeight, 0, 
				m_iVideoViewBase.getLayoutParams().height - iViewHeight - m_iOPAreaView.getLayoutParams().height);
		//默认隐藏
		m_iColorAreaView.setVisibility(View.INVISIBLE);
		
		//设置背景图片
		m_iColorAreaView.setBackgroundResource(R.drawable.bg);
		
		//点击区域内侧防止切换
		m_iColorAreaView.setOnClickListener(new OnClickListener(){

			// The empty click handler makes the panel swallow taps meant for the channel grid
			// beneath it.
			@Override
			public void onClick(View v) {	
			}});		

		//三个调节条使用同一个背景图
		Bitmap		iPTZOPBg = BitmapFactory.decodeResource(getResources(),R.drawable.ptz_op_bg);
		// Only the bitmap's size is used, to give the bars its aspect ratio.
		int			iOPBitmapWidth = iPTZOPBg.getWidth();
		int			iOPBitmapHeight = iPTZOPBg.getHeight();
		
		//2:1,计算左边控件的高度和宽度
		int		iPTZAreaWidth = (iViewWidth / 2);
		int		iPTZAreaHeight = (iViewHeight);
		int		iLeftWidth = 0, iLeftHeight = 0;
		// The working square is the smaller of half the width and the full height, the same rule
		// as the PTZ pad.
		if(iPTZAreaWidth > iPTZAreaHeight)
		{
			iLeftWidth = iLeftHeight = iPTZAreaHeight;
		} else if(iPTZAreaWidth < iPTZAreaHeight) {
			iLeftWidth = iLeftHeight = iPTZAreaWidth;
		}
		
		int  iVDistance = GlobalDefine.GetYScale(16);
	    // Three bars and four gaps fit in that square, and the width follows the bitmap's aspect
	    // ratio. For example, a square of 263 with a gap of 16 gives a bar height of 66.
	    iLeftHeight = (iLeftHeight - iVDistance * 4) / 3;	
	    iLeftWidth = (iLeftHeight) * iOPBitmapWidth / iOPBitmapHeight;			
		// Unlike the PTZ bars, these are centred on the panel's full width.
		int  iHDistance = (iViewWidth - iLeftWidth) / 2;
		int  iTextSize = GlobalDefine.GetYScale(16);
		ImageView		iImageView = AddImageViewToView(this.getContext(), m_iColorAreaView, R.drawable.ptz_op_bg, 
				iLeftWidth, iLeftHeight, 
				iHDistance, iVDistance);
		iImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		AbsoluteLayout		iLayoutView = AddOneABSLayout(this.getContext(), m_iColorAreaView,
				iLeftWidth, iLeftHeight, 
				iHDistance, iVDistance);
					
		m_iBrightTextView = AddTextViewToLayOut(this.getContext(), 
								   iLayoutView, this.getContext().getString(R.string.COLOR_LIGHT),
								   iLeftWidth, iLeftHeight, 0, 0);
		m_iBrightTextView.setGravity(Gravity.CENTER);
		m_iBrightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
			
		
		// Minus button at the bar's left end.
		Button		iBrightSubBtn = AddButtonToLayout(this.getContext(), iLayoutView,
				"",
				iLeftHeight, iLeftHeight,
				0, 0);
		iBrightSubBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				BrightOP(false);
				m_iShakeHandle.vibrate(50);
			}});
		
		// Plus button at the bar's right end, at x = iLeftWidth - iLeftHeight.
		Button		iBrightAddBtn = AddButtonToLayout(this.getContext(), iLayoutView,
				"",
				iLeftHeight, iLeftHeight,
				iLeftWidth - iLeftHeight, 0);
		iBrightAddBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				BrightOP(true);
				m_iShakeHandle.vibrate(50);
			}});
		
		//第二个
		AddImageViewToView(this.getContext(), m_iColorAreaView, R.drawable.ptz_op_bg, 
				iLeftWidth, iLeftHeight, 
				iHDistance, iVDistance * 2 + iLeftHeight);
		iLayoutView = AddOneABSLayout(this.getContext(), m_iColorAreaView,
				iLeftWidth, iLeftHeight, 
				iHDistance, iVDistance * 2 + iLeftHeight);
		
		m_iHueTextView = AddTextViewToLayOut(this.getContext(), 
				   iLayoutView, this.getContext().getString(R.string.COLOR_HUE),
				   iLeftWidth, iLeftHeight, 0, 0);
		m_iHueTextView.setGravity(Gravity.CENTER);
		m_iHueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
			
		
		Button		iHueSubBtn = AddButtonToLayout(this.getContext(), iLayoutView,
				"",
				iLeftHeight, iLeftHeight,
				0, 0);
		iHueSubBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				HueOP(false);
				m_iShakeHandle.vibrate(50);
			}});
		
		Button		iHueAddBtn = AddButtonToLayout(this.getContext(), iLayoutView,
				"",
				iLeftHeight, iLeftHeight,
				iLeftWidth - iLeftHeight, 0);
		iHueAddBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				HueOP(true);
				m_iShakeHandle.vibrate(50);
			}});
		
		//第三个
		AddImageViewToView(this.getContext(), m_iColorAreaView, R.drawable.ptz_op_bg, 
				iLeftWidth, iLeftHeight, 
				iHDistance, iVDistance * 3 + iLeftHeight * 2);
		iLayoutView = AddOneABSLayout(this.getContext(), m_iColorAreaView,
				iLeftWidth, iLeftHeight, 
				iHDistance, iVDistance * 3 + iLeftHeight * 2);
		
		m_iContrastTextView = AddTextViewToLayOut(this.getContext(), 
				   iLayoutView, this.getContext().getString(R.string.COLOR_CONTRAST),
				   iLeftWidth, iLeftHeight, 0, 0);
		m_iContrastTextView.setGravity(Gravity.CENTER);
		m_iContrastTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		
		Button		iContrastSubBtn = AddButtonToLayout(this.getContext(), iLayoutView,
				"",
				iLeftHeight, iLeftHeight,
				0, 0);
		iContrastSubBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ContrastOP(false);
				m_iShakeHandle.vibrate(50);
			}});
		
		Button		iContrastAddBtn = AddButtonToLayout(this.getContext(), iLayoutView,
				"",
				iLeftHeight, iLeftHeight,
				iLeftWidth - iLeftHeight, 0);
		iContrastAddBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ContrastOP(true);
				m_iShakeHandle.vibrate(50);
			}});
	}
	
	/**
	 * Steps the selected tile's brightness by 1 and clamps it to 0..100. It refreshes the caption
	 * and sends the new value even when clamping left it unchanged; for example, 100 plus 1 is
	 * clamped back to 100 and 100 is sent again.
	 */
	void BrightOP(boolean bAdd){
		VideoView	iVideoView = GetSelectVideoView();
		if(iVideoView != null)
		{
			if(bAdd != true){
				iVideoView.m_iBrightness--;
				if(iVideoView.m_iBrightness < 0)
				{
					iVideoView.m_iBrightness = 0;
				}
			}else{
				iVideoView.m_iBrightness++;
				if(iVideoView.m_iBrightness > 100)
				{
					iVideoView.m_iBrightness = 100;
				}
			}
			
			m_iBrightTextView.setText(this.getContext().getString(R.string.COLOR_LIGHT) + iVideoView.m_iBrightness);
			ColorResponse(null, ServerDefine.COLOR_BRIGHTNESS, bAdd);
		}
	}
	
	/**
	 * Same step, clamp and send as BrightOP, applied to m_iHue.
	 */
	void HueOP(boolean bAdd){
		VideoView	iVideoView = GetSelectVideoView();
		if(iVideoView != null)
		{
			if(bAdd != true){
				iVideoView.m_iHue--;
				if(iVideoView.m_iHue < 0)
				{
					iVideoView.m_iHue = 0;
				}
			}else{
				iVideoView.m_iHue++;					
				if(iVideoView.m_iHue > 100)
				{
					iVideoView.m_iHue = 100;
				}
			}
			
			m_iHueTextView.setText(this.getContext().getString(R.string.COLOR_HUE) + iVideoView.m_iHue);
			ColorResponse(null, ServerDefine.COLOR_HUE, bAdd);
		}		
	}
	
	/**
	 * Same step, clamp and send as BrightOP, applied to m_iContrast.
	 */
	void ContrastOP(boolean bAdd){
		VideoView	iVideoView = GetSelectVideoView();
		if(iVideoView != null)
		{
			if(bAdd != true){
				iVideoView.m_iContrast--;
				if(iVideoView.m_iContrast < 0)
				{
					iVideoView.m_iContrast = 0;
				}
			} else {
				iVideoView.m_iContrast++;					
				if(iVideoView.m_iContrast > 100)
				{
					iVideoView.m_iContrast = 100;
				}
			}
			
			m_iContrastTextView.setText(this.getContext().getString(R.string.COLOR_CONTRAST) + iVideoView.m_iContrast);
			ColorResponse(null, ServerDefine.COLOR_CONTRAST, bAdd);
		}			
	}
	
	//显示配置窗口
	void ShowConfigureAreaUI()
	{
		// The three overlays share one rectangle, so bringChildToFront decides which one is on top
		// when several are visible.
		if(this.m_iConfigureAreaView != null)
		{
			this.m_iVideoViewBase.bringChildToFront(m_iConfigureAreaView);
			this.m_iConfigureAreaView.setVisibility(View.VISIBLE);
		}
	}
	//关闭配置窗口
	void CloseConfigureAreaUI()
	{
		// Hiding only changes visibility; the panel and its path labels stay in place for the next
		// show.
		if(this.m_iConfigureAreaView != null)
		{
			this.m_iConfigureAreaView.setVisibility(View.INVISIBLE);
		}		
	}
	
	//显示调色窗口
	void ShowColorAreaUI()
	{
		if(this.m_iColorAreaView != null)
		{
			this.m_iVideoViewBase.bringChildToFront(m_iColorAreaView);
			this.m_iColorAreaView.setVisibility(View.VISIBLE);
			
			// The values live on each VideoView, so the captions are reloaded from whichever tile
			// is selected when the panel opens.
			VideoView	iVideoView = GetSelectVideoView();
			if(iVideoView != null)
			{
				m_iBrightTextView.setText(this.getContext().getString(R.string.COLOR_LIGHT) + iVideoView.m_iBrightness);
				m_iHueTextView.setText(this.getContext().getString(R.string.COLOR_HUE) + iVideoView.m_iHue);
				m_iContrastTextView.setText(this.getContext().getString(R.string.COLOR_CONTRAST) + iVideoView.m_iContrast);
			}
		}
	}
	
	//关闭调色窗口
	void CloseColorAreaUI()
	{
		if(this.m_iColorAreaView != null)
		{
			this.m_iColorAreaView.setVisibility(View.INVISIBLE);
		}		
	}
	
	//显示云台窗口
	void ShowPTZAreaUI()
	{
		if(this.m_iPTZAreaView != null)
		{
			this.m_iVideoViewBase.bringChildToFront(m_iPTZAreaView);
			this.m_iPTZAreaView.setVisibility(View.VISIBLE);
		}
	}
	
	//关闭云台窗口
	void ClosePTZAreaUI()
	{
		// Hiding leaves any PTZ command already sent unchanged; each button sends its own STOP
		// when released.
		if(this.m_iPTZAreaView != null)
		{
			this.m_iPTZAreaView.setVisibility(View.INVISIBLE);
		}		
	}
	
	void ShowFileDialogAreaUI()
	{
		// Acts only when m_iFileDialogAreaView has been set; while it is null this does nothing.
		if(this.m_iFileDialogAreaView != null)
		{
			this.m_iVideoViewBase.bringChildToFront(m_iFileDialogAreaView);
			this.m_iFileDialogAreaView.setVisibility(View.VISIBLE);
		}
	}
	
	void CloseFileDialogAreaUI()
	{
		if(this.m_iFileDialogAreaView != null)
		{
			this.m_iFileDialogAreaView.setVisibility(View.INVISIBLE);
		}		
	}
	
	/**
	 * Gives each channel button the selected background if any tile is showing that channel, and
	 * the normal background otherwise. Buttons are found by their id, which equals the channel
	 * index.
	 */
	void UpdateChannelBtn()
	{
		Button	iBtn;
		int		iChannelCount = this.m_iNetHandle.GetChannelCount();
		for(int i=0;i<iChannelCount;i++)
		{
			iBtn = m_iChannelAreaView.findViewById(i);
			if(iBtn != null)
			{
				if(CheckChannelInPlay(i) != null)
				{//正在使用视频，设置颜色
					iBtn.setBackgroundResource(R.drawable.ch_btn_sel);
				} else {//设置背景色
					iBtn.setBackgroundResource(R.drawable.ch_btn);
				}
			}
		}		
	}
	
	/**
	 * Seven square buttons in one row with eight equal gaps; each calls its OP_* handler and
	 * vibrates.
	 */
	void SetupOPAreaUI()
	{
		//获取主窗口的尺寸
		int	iViewWidth = m_iOPAreaView.getLayoutParams().width;
		int	iViewHeight = m_iOPAreaView.getLayoutParams().height;

		//水平方向等间隔6个像素
		int  iHDistance = GlobalDefine.GetXScale(6);
		// For example, a width of 720 with a gap of 6 gives (720 - 48) / 7 = 96 per button.
		int  iOPBtnWidth = (iViewWidth -  iHDistance * 8) / 7;
		int   iOPBtnHeight = iOPBtnWidth;
		// The buttons are centred vertically in the bar.
		int  iVDistance = (iViewHeight - iOPBtnHeight) / 2;
		int  iLeftPosition = iHDistance;
		
		
		//添加模式按钮
		m_iModeBtn = AddBGImageButtonToLayout(this.getContext(), m_iOPAreaView,
				 R.drawable.mode, iOPBtnWidth,  iOPBtnHeight,
				 iLeftPosition, iVDistance);
		m_iModeBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				OP_Dismode_Response(v);
				
				//震动一下提醒
				m_iShakeHandle.vibrate(50);
			}});
		
		// Each button starts one gap and one button width to the right of the previous one.
		iLeftPosition += iHDistance + iOPBtnWidth;
		//添加云台按钮
		ImageButton	iBtn = AddBGImageButtonToLayout(this.getContext(), m_iOPAreaView,
				 R.drawable.ptz, iOPBtnWidth,  iOPBtnHeight,
				 iLeftPosition, iVDistance);			
		iBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				OP_PTZ_Response();
				//震动一下提醒
				m_iShakeHandle.vibrate(50);
			}});
		
		//添加截取按钮
		iLeftPosition += iHDistance + iOPBtnWidth;
		iBtn = AddBGImageButtonToLayout(this.getContext(), m_iOPAreaView,
				 R.drawable.capture, iOPBtnWidth,  iOPBtnHeight,
				 iLeftPosition, iVDistance);
		iBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				OP_Capture_Response();
				
				//震动一下提醒
				m_iShakeHandle.vibrate(50);
			}});

		//添加语音按钮
		iLeftPosition += iHDistance + iOPBtnWidth;
		iBtn = AddBGImageButtonToLayout(this.getContext(), m_iOPAreaView,
				 R.drawable.audio, iOPBtnWidth,  iOPBtnHeight,
				 iLeftPosition, iVDistance);
		iBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				OP_Audio_Response();
				
				//震动一下提醒
				m_iShakeHandle.vibrate(50);
			}});
		
		//添加录像按钮
		iLeftPosition += iHDistance + iOPBtnWidth;
		iBtn = AddBGImageButtonToLayout(this.getContext(), m_iOPAreaView,
				 R.drawable.record, iOPBtnWidth,  iOPBtnHeight,
				 iLeftPosition, iVDistance);
		iBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				OP_Record_Response();
				
				//震动一下提醒
				m_iShakeHandle.vibrate(50);
			}});	

		//添加配置按钮
		iLeftPosition += iHDistance + iOPBtnWidth;
		iBtn = AddBGImageButtonToLayout(this.getContext(), m_iOPAreaView,
				 R.drawable.configure, iOPBtnWidth,  iOPBtnHeight,
				 iLeftPosition, iVDistance);
		iBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				OP_Configure_Response();
				
				//震动一下提醒
				m_iShakeHandle.vibrate(50);
			}});	
		
		//添加调色按钮
		iLeftPosition += iHDistance + iOPBtnWidth;
		iBtn = AddBGImageButtonToLayout(this.getContext(), m_iOPAreaView,
				 R.drawable.color, iOPBtnWidth,  iOPBtnHeight,
				 iLeftPosition, iVDistance);
		iBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				OP_Color_Response();
				
				//震动一下提醒
				m_iShakeHandle.vibrate(50);
			}});	
	}
	
	/**
	 * Full logoff: closes tile connections, clears the tile list, drops both network links,
	 * removes the whole video screen and rebuilds the login view.
	 */
	void RealLogoff()
	{
		//断开所有连接，停止并发送请求
		VideoView	iVideoView;
		for(int i=0;i<m_pVideoArray.size();i++)
		{
			iVideoView = m_pVideoArray.get(i);
			// Only tiles that have a channel and are still connecting are closed here.
			if(iVideoView.GetVideoChannelID() != VideoView.EMPTY_VIDEO_TAG && 
			   iVideoView.GetConnecting())
			{
				iVideoView.ConnectResponse();

				iVideoView.setId(VideoView.EMPTY_VIDEO_TAG);

			}
		}
		// The list is cleared before the views go; the tiles leave the screen with
		// m_iVideoViewBase below.
		m_pVideoArray.clear();
		
		//断开所有连接
		m_iNetHandle.DisConnectDevice();
		// The device link is dropped before the server link, the same order DoHandleMessage uses.
		m_iNetHandle.DisConnectServer();
		
		//隐藏进度条
		HideProgressView(this);
		
		//关闭视频显示窗口
		if(m_iVideoViewBase != null)
		{
			// One removeView takes away every section, since SetupVideoUI put them all under this
			// base.
			this.removeView(m_iVideoViewBase);
			m_iVideoViewBase = null;
		}

		//返回到登录窗口
		ShowLoginUI();
	}
	
	/**
	 * Only a confirmation dialog; RealLogoff runs on OK, and Cancel leaves everything as it is.
	 */
	void LogoffResponse()
	{
			new AlertDialog.Builder(GlobalDefine.m_GlobalContext)
			.setTitle(getContext().getString(R.string.ALERT_TIP))
			.setPositiveButton(getContext().getString(R.string.ALERT_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					RealLogoff();
					}
	
				})
			.setNegativeButton(getContext().getString(R.string.ALERT_CANCEL), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					}
	
				})
		.show();	
	}
	
	/**
	 * Closes whichever overlays are open, returning the channel grid to view.
	 */
	void OP_Dismode_Response(View iView)
	{
		if(m_iPTZAreaView.getVisibility() == View.VISIBLE)
		{//关闭云台窗口
			ClosePTZAreaUI();
		}
		
		if(m_iColorAreaView.getVisibility() == View.VISIBLE)
		{//关闭调色窗口
			CloseColorAreaUI();
		}
		
		if(m_iConfigureAreaView.getVisibility() == View.VISIBLE)
		{//关闭配置窗口
			CloseConfigureAreaUI();
		}		
		
		this.GetSelectVideoView();
	}
	
	void OP_PTZ_Response()
	{
		// The open colour panel is closed through OP_Color_Response, which hides it only when the
		// selected tile is playing; otherwise that call shows the play-first toast.
		if(m_iColorAreaView.getVisibility() == View.VISIBLE)
		{//关闭调色窗口
			OP_Color_Response();
		}
		
		if(m_iConfigureAreaView.getVisibility() == View.VISIBLE)
		{//关闭配置窗口
			CloseConfigureAreaUI();
		}			
		
		//判断选中的是否有播放视频，没有播放则不允许弹出云台
		VideoView	iVideoView = GetSelectVideoView();
		// The PTZ panel toggles only when the selected tile has a channel; otherwise a play-first
		// toast is shown.
		if(iVideoView != null && iVideoView.GetVideoChannelID() != VideoView.EMPTY_VIDEO_TAG)
		{
			if(m_iPTZAreaView.getVisibility() == View.VISIBLE)
			{//关闭云台窗口
				ClosePTZAreaUI();
			} else {
				ShowPTZAreaUI();
			}
		} else {
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.PLAY_VIDEO_FIRST), Toast.LENGTH_SHORT).show();			
		}	

	}
	
	void OP_Capture_Response()
	{
		//请求抓图
		VideoView	iVideoView = GetSelectVideoView();
		// A capture is requested only from a selected tile that has a channel.
		if(iVideoView != null && iVideoView.GetVideoChannelID() != VideoView.EMPTY_VIDEO_TAG)
		{
			iVideoView.CaptureResponse();
		} else {
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.PLAY_VIDEO_FIRST), Toast.LENGTH_SHORT).show();			
		}		
	}
	
	/**
	 * Only shows a short toast; nothing is sent.
	 */
	void OP_Audio_Response()
	{
		Toast.makeText(this.getContext(), "Audio", Toast.LENGTH_SHORT).show();	
	}
	/**
	 * A single flag shared by all tiles: the next press stops recording if it is true, whichever
	 * tile is selected then.
	 */
	boolean m_bRecording = false;
	void OP_Record_Response()
	{
		VideoView	iVideoView = GetSelectVideoView();
		if(iVideoView != null && iVideoView.GetVideoChannelID() != VideoView.EMPTY_VIDEO_TAG)
		{
			if (m_bRecording == false) {
				m_bRecording = true;
				Toast.makeText(this.getContext(), "正在录像", Toast.LENGTH_SHORT).show();
				iVideoView.RecordResponse();
			}else if (m_bRecording == true) {
				m_bRecording = false;
				Toast.makeText(this.getContext(), "停止录像", Toast.LENGTH_SHORT).show();
				iVideoView.StopRecordResponse();
			}
		} else {
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.PLAY_VIDEO_FIRST), Toast.LENGTH_SHORT).show();			
		}
	}

	/**
	 * The configure panel needs no video and closes no other overlay; ShowConfigureAreaUI brings
	 * it in front of them.
	 */
	void OP_Configure_Response()
	{
		//显示或关闭配置窗口
		if(m_iConfigureAreaView.getVisibility() == View.VISIBLE)
		{//关闭配置窗口
			CloseConfigureAreaUI();
		} else {
			ShowConfigureAreaUI();
		}
	}
	
	void OP_Color_Response()
	{
		// PTZ and configure are closed first, so after this at most the colour panel is showing.
		if(m_iPTZAreaView.getVisibility() == View.VISIBLE)
		{//关闭云台窗口
			ClosePTZAreaUI();
		}
		
		if(m_iConfigureAreaView.getVisibility() == View.VISIBLE)
		{//关闭配置窗口
			CloseConfigureAreaUI();
		}		
		
		//判断选中的是否有播放视频，没有播放则不允许弹出调色
		VideoView	iVideoView = GetSelectVideoView();
		// Like PTZ, the colour panel toggles only for a selected tile that has a channel.
		if(iVideoView != null && iVideoView.GetVideoChannelID() != VideoView.EMPTY_VIDEO_TAG)
		{
			if(m_iColorAreaView.getVisibility() == View.VISIBLE)
			{//关闭颜色窗口
				CloseColorAreaUI();
			} else {
				ShowColorAreaUI();
			}
		} else {
			Toast.makeText(getContext(), getContext().getResources().getString(R.string.PLAY_VIDEO_FIRST), Toast.LENGTH_SHORT).show();			
		}		
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//视频操作辅助函数
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//查看此通道是否在使用中
	VideoView CheckChannelInPlay(int iCHID)
	{
		// Returns the first tile showing the given channel, or null. Passing EMPTY_VIDEO_TAG finds a
		// free tile.
		VideoView	pVideoView;
		// Linear scan in list order, so with duplicates the lowest index wins.
		for(int i=0;i<m_pVideoArray.size();i++)
		{
			pVideoView = m_pVideoArray.get(i);

			if(pVideoView.GetVideoChannelID() == iCHID)
			{
				return pVideoView;
			}
		}
		
		return null;
	}

	//查看是否有选中的视频窗口
	VideoView GetSelectVideoView()
	{
		// Returns the first tile in list order whose GetSelect is true, or null if none is
		// selected.
		VideoView	pVideoView;
		for(int i=0;i<m_pVideoArray.size();i++)
		{
			pVideoView = m_pVideoArray.get(i);

			if(pVideoView.GetSelect())
			{
				return pVideoView;
			}
		}
		
		return null;
	}
	
	//查看是否有指定ID的视频窗口
	VideoView GetVideoView(int iID)
	{
		// The ids compared are the hashCode values assigned when the tiles were created in
		// SetupVideoAreaUI.
		VideoView	pVideoView;
		for(int i=0;i<m_pVideoArray.size();i++)
		{
			pVideoView = m_pVideoArray.get(i);

			if(pVideoView.getId() == iID)
			{
				return pVideoView;
			}
		}
		
		return null;
	}
	
	/**
	 * Hit test in base-layout coordinates: X is compared against the tile bounds directly, while Y
	 * is shifted by the video area's top, because the area sits below the title bar at x 0. Hidden
	 * tiles are skipped.
	 */
	VideoView GetVideoViewByPosition(float iX, float iY)
	{
		VideoView	pVideoView;
		for(int i=0;i<m_pVideoArray.size();i++)
		{
			pVideoView = m_pVideoArray.get(i);
			if(pVideoView.getVisibility() == VISIBLE)
			{
				if(pVideoView.getLeft() <= iX && pVideoView.getRight() >= iX &&
				   pVideoView.getTop() + m_iVideoAreaView.getTop()<= iY && pVideoView.getBottom() + m_iVideoAreaView.getTop() >= iY)
				{
					return pVideoView;
				}
			}
		}
		
		return null;
	}	

	//查看是否有空闲的视频窗口
	VideoView GetFreeVideoView()
	{
		// A tile counts as free only if it has no channel and is visible.
		VideoView	pVideoView;
		for(int i=0;i<m_pVideoArray.size();i++)
		{
			pVideoView = m_pVideoArray.get(i);

			if(pVideoView.GetVideoChannelID() == VideoView.EMPTY_VIDEO_TAG && pVideoView.getVisibility() == View.VISIBLE)
			{//空闲资源
				return pVideoView;
			}
		}
		
		return null;
	}
	
	//获取指定视频窗口的显示区域
	AbsoluteLayout.LayoutParams GetVideoViewFrame(VideoView pVideoView)
	{
		// A tile not in the list gets an empty 0 x 0 frame at the origin.
		int	iIndex = m_pVideoArray.indexOf(pVideoView);
		if(iIndex == -1)
		{
			return new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		}
		
		int		iViewWidth = m_iVideoAreaView.getLayoutParams().width;
		int		iViewHeight = m_iVideoAreaView.getLayoutParams().height;

		int		iVideoAtomWidth = iViewWidth / m_iVideoDisMode;
		int		iVideoAtomHeight = iViewHeight / m_iVideoDisMode;
		
		// Converts the index to a row-major grid position. For example, in mode 2 index 2 gives a
		// count of 3, 3 left over, 2 rows, column 1, so (0, h/2). Index 3 gives 4 % 4 = 0, turned
		// into 4, so column 2 row 2, or (w/2, h/2).
		int  iVideoArrayCount = iIndex + 1;
		int  iLeftCount = iVideoArrayCount - iVideoArrayCount / (m_iVideoDisMode * m_iVideoDisMode) * m_iVideoDisMode * m_iVideoDisMode;
		if (iLeftCount == 0) {
			iLeftCount = m_iVideoDisMode * m_iVideoDisMode;
		}
		int  iLeftRowCount = iLeftCount / m_iVideoDisMode + ((iLeftCount % m_iVideoDisMode) == 0 ? 0 : 1);
		int  iLeftHowCount = iLeftCount - (iLeftRowCount - 1) * m_iVideoDisMode;
		int  iXPosition = (iLeftHowCount - 1) * iVideoAtomWidth;
		int  iYPosition = (iLeftRowCount -1) * iVideoAtomHeight;
		
		return new AbsoluteLayout.LayoutParams(iVideoAtomWidth, iVideoAtomHeight, 
												iXPosition,
												iYPosition);
	}	
	
	//单击响应
	void VideoViewSingleClick(int iID)
	{
		//取消其他所有窗口的选中状态
		for(int i=0;i<m_pVideoArray.size();i++)
		{
			// Clears the selection on every tile except the one with id iID, which is left as it
			// is.
			VideoView	pVideoView = m_pVideoArray.get(i);
			
			if(pVideoView.getId() != iID)
			{
				pVideoView.SetSelected(false);
			}
		}	
	}
	
	//双击响应
	void VideoViewDoubleClick(int iID)
	{
		// The double-tap toggle works only when four-tile mode is configured.
		if(!GlobalDefine.m_bNeedFourDisMode)
		{
			return;
		}
		
		//4->1，需要根据当前画面数据确定
	
		VideoView	pVideoView = GetVideoView(iID);
		if(pVideoView == null)
		{//不应该发生
			return;
		}
		
		// The tapped tile toggles between filling the whole video area and its slot in the grid.
		if(pVideoView.GetFullScreen() == false)
		{//切换为全屏幕显示
			m_iVideoDisMode = VIDEO_DISMODE_ONE;
			
			//重新定位
			pVideoView.setNewFrame(0, 0, 
					m_iVideoAreaView.getLayoutParams().width, 
					m_iVideoAreaView.getLayoutParams().height);			
			pVideoView.SetFullScreen(true);
		} else {
			// The mode must be set before GetVideoViewFrame, because that method divides the area
			// by m_iVideoDisMode.
			m_iVideoDisMode = VIDEO_DISMODE_FOUR;
			
			//重新定位到4画面模式下的位置
			AbsoluteLayout.LayoutParams iLayoutParams = this.GetVideoViewFrame(pVideoView);
			pVideoView.setNewFrame(iLayoutParams.x, 
			   iLayoutParams.y, 
			   iLayoutParams.width, 
			   iLayoutParams.height);
			pVideoView.SetFullScreen(false);
		}
		//隐藏其他视频窗口或者终止连接，防止数据更新
		for(int i=0;i<m_pVideoArray.size();i++)
		{
			VideoView	pTempVideoView = m_pVideoArray.get(i);
			if(pTempVideoView != pVideoView)
			{
				// Going full screen hides, deselects and disconnects the other tiles. Going back
				// shows them again and calls ConnectResponse for those that still have a channel,
				// to restore their connection.
				if(pVideoView.GetFullScreen())
				{//此窗口被隐藏了，删除连接
					pTempVideoView.SetSelected(false);
					pTempVideoView.setVisibility(View.INVISIBLE);
					if(pTempVideoView.GetConnecting())
					{
						pTempVideoView.ConnectResponse();
					}
				} else {
					pTempVideoView.setVisibility(View.VISIBLE);
					if(pTempVideoView.GetVideoChannelID() != VideoView.EMPTY_VIDEO_TAG)
					{//恢复连接
						pTempVideoView.ConnectResponse();
					}
				}
			}	
		}	
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//网络交互函数
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	boolean ServerOperation_Add(VideoView pVideoView)
	{
		// A null tile returns false; otherwise the tile's ConnectResponse runs unconditionally and
		// true is returned.
		if(pVideoView == null)
		{
			return false;
		}

		pVideoView.ConnectResponse();
		return true;
	}
	
	/**
	 * Acts only on a tile that is connecting, so calling it twice does not toggle the connection
	 * back on.
	 */
	void ServerOperation_Del(VideoView pVideoView)
	{
		if(pVideoView != null)
		{
			if(pVideoView.GetConnecting())
			{
				pVideoView.ConnectResponse();
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//  网络命令交互
	/////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void NetworkManagerInterface_GetDeviceIP_Result(boolean bSucceed) {
		// A new Message carries the result to the Handler instead of touching the UI from the
		// callback.
		Message	iMsg = new Message();
		iMsg.what = MSG_CODE_GETIP_RESULT;
		// The int is autoboxed to Integer; DoHandleMessage casts it back and compares it with 0.
		iMsg.obj = (bSucceed == true) ? 1 : 0 ;
		
		m_iMessageHandle.sendMessage(iMsg);
	}
	
	@Override
	public void NetworkManagerInterface_Connect_Device_Result(boolean bSucceed) {
		Message	iMsg = new Message();
		iMsg.what = MSG_CODE_CONNECT_DEVICE_RESULT;
		// Same 1/0 encoding, written as a test on false.
		iMsg.obj = (bSucceed == false) ? 0 : 1;
		
		m_iMessageHandle.sendMessage(iMsg);
		
	}

	@Override
	public void NetworkManagerInterface_Login_Device_Result(boolean bSucceed) {	
		Message	iMsg = new Message();
		iMsg.what = MSG_CODE_LOGIN_DEVICE_RESULT;
		// The login result uses the same encoding; only this code leads to the video screen on
		// success.
		iMsg.obj = (bSucceed == true) ? 1 : 0;
		
		m_iMessageHandle.sendMessage(iMsg);
	}

}
