package com.evbedor.monitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbedor.network.ChannelNetwork;
import com.evbedor.network.ChannelNetworkInterface;
import com.beldevo.network.BMPImage;
import com.beldevo.network.FrameAtom;
import com.beldevo.network.H264Decode;
import com.beldevo.network.MP4Record;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class VideoView extends BaseSubView implements ChannelNetworkInterface{
	
    /**
     * Called on the decode thread after each decoded frame, and does nothing unless RecordResponse
     * has set m_bRecording. The first call opens a file at 25 frames per second. Each written
     * frame advances timeStamp by 40000, so 25 frames add up to 1,000,000.
     */
    void SaveRecord(int width, int height, byte[] framedate, int iFrameLength) {
    	if (m_bRecording) {
			if (createFile) {

				try {
				String recordpath = GlobalDefine.CreateRecordFilePath();
				System.out.println(recordpath);
				// If this throws OutOfMemoryError, a fail tip is shown and recording is cancelled.
				// createFile stays true, so the next RecordResponse tries to open a file again.
				m_iRecordHandle.CreateMP4File(recordpath, width, height, 25);
				System.out.println("CreateMP4File");
					createFile = false;
				} catch (OutOfMemoryError e) {
					Message iMsg = new Message();
					iMsg.what = MESSAGE_CODE.MESSAGE_CODE_UPDATE_TIP;
					iMsg.obj = getContext().getString(R.string.CAPTURE_TIP_FAIL);
					m_iMessageHandle.sendMessage(iMsg);
					m_bRecording = false;
					return ;
				}
			}

			// A stop request closes the file and resets createFile, firstSaveRecord and timeStamp,
			// so the next recording opens a new file and again begins with the saved first frame at
			// time 0. The current frame is not written.
			if (m_bStopRecord) {
				m_iRecordHandle.CloseMp4File();
				System.out.println("Stop");
				m_bRecording = false;
				createFile = true;
				m_bStopRecord = false;
				firstSaveRecord = true;
				timeStamp = 0;
			} else {
				if(firstSaveRecord){
					//write one Iframe to mp4
					int iKeyFrame = m_iRecordHandle.CheckIFrame(firstiFrameBuffer, firstiFramelen);
					m_iRecordHandle.WriteMP4File(firstiFrameBuffer, firstiFramelen, timeStamp, iKeyFrame);
					timeStamp += 40000;
					firstSaveRecord = false;
				} else {
					// CheckIFrame decides the key-frame flag stored for each sample.
					int iKeyFrame = m_iRecordHandle.CheckIFrame(framedate, iFrameLength);
					m_iRecordHandle.WriteMP4File(framedate, iFrameLength, timeStamp, iKeyFrame);
					timeStamp += 40000;
				}
			}
			
		}
    }
    
    /**
     * Runs on the UI thread from MESSAGE_CODE_UPDATE. The flip matrix is needed because the
     * displayed bitmap is stored upside down; the view also flips it, as ResizeImageViewMatrix
     * shows. The setScale call replaces the earlier setRotate, so only the vertical flip takes
     * effect.
     */
    void SaveCaptureBitmap(Bitmap iBitmap)
      {
		// Set by CaptureResponse. One displayed frame is saved, then the flag is cleared.
		if (m_bCaptureing) {
			Bitmap iNewBitmap = null;
			Matrix matrix = new Matrix();
			matrix.setRotate(-180);
			matrix.setScale(1f, -1f);
			try {
			iNewBitmap = Bitmap.createBitmap(iBitmap, 0, 0,
					iBitmap.getWidth(), iBitmap.getHeight(),
					matrix, true);
			} catch (OutOfMemoryError e) {
				Message iMsg = new Message();
				iMsg.what = MESSAGE_CODE.MESSAGE_CODE_UPDATE_TIP;
				iMsg.obj =getContext().getString(R.string.CAPTURE_TIP_FAIL);
				m_iMessageHandle.sendMessage(iMsg);
				m_bCaptureing = false;
				return;
			}
			String strPath = GlobalDefine.CreateCaptureFilePath();
			boolean bResult = true;

			try {
				// The image is encoded as JPEG at quality 100 into memory and then written to the
				// file in one call.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				iNewBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						baos);
				byte[] iBuffer = baos.toByteArray();
				try (OutputStream iFileOut = new FileOutputStream(strPath)) {
					iFileOut.write(iBuffer);
				}
				// The media-scanner broadcast lets the gallery index the new file.
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanIntent.setData(Uri.fromFile(new File(strPath)));
				GlobalDefine.m_GlobalContext
						.sendBroadcast(scanIntent);
				m_bCaptureing = false;
			} catch (IOException e) {
				Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
				bResult = false;
			}
			iNewBitmap.recycle();
			Message iMsg = new Message();
			iMsg.what = MESSAGE_CODE.MESSAGE_CODE_UPDATE_TIP;
			iMsg.obj = (bResult == false ? getContext().getString(
					R.string.CAPTURE_TIP_FAIL) : getContext().getString(
					R.string.CAPTURE_TIP_OK));
			m_iMessageHandle.sendMessage(iMsg);
			m_bCaptureing = false;
		}
    	
	}
    
    /**
     * Builds the view tree. A full-size background layout, whose colour marks selection, shows as
     * a border NO_EDIT_VIDEO_VIEW_DEGE pixels wide around the black video layout. Example: a
     * 400x300 view gives a 396x296 video area at (2,2). The status and network labels share the
     * bottom row; the title sits on the top row and is hidden.
     */
    void SetupUI()
	{
		int iViewWidth = getLayoutParams().width;
		int iViewHeight = getLayoutParams().height;
		int iEdgeWidth = NO_EDIT_VIDEO_VIEW_DEGE;
		int iLableHeight = GlobalDefine.GetYScale(30);
		float iTitleSize = GlobalDefine.GetYScale(20);
		float iSubTitleSize = GlobalDefine.GetYScale(16);

		m_pBGLayout = AddOneABSLayout(getContext(), this, iViewWidth,
				iViewHeight, 0, 0);
		m_pBGLayout.setBackgroundColor(Color.parseColor(UIColorDefine.VIDEO_UN_SEL_COLOR));

		m_pRealVideoView = AddOneABSLayout(getContext(), this,
				iViewWidth - iEdgeWidth * 2, iViewHeight - iEdgeWidth * 2,
				iEdgeWidth, iEdgeWidth);
		m_pRealVideoView.setBackgroundColor(Color.BLACK);
		
		// Add image view to show bitmap
		m_pImageView = AddImageViewToView(getContext(), m_pRealVideoView, 0,
				m_pRealVideoView.getLayoutParams().width, m_pRealVideoView
						.getLayoutParams().height, 0, 0);
		m_pImageView.setScaleType(ImageView.ScaleType.MATRIX);
		// The placeholder's size becomes the video size that ResizeImageViewMatrix scales from,
		// until a decoded frame replaces it.
		Bitmap iBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ch_bg);
		m_iVideoWidth = iBitmap.getWidth();
		m_iVideoHeight = iBitmap.getHeight();
		m_pImageView.setImageBitmap(iBitmap);

		// Add status & title lable
		m_pStateLable = AddTextViewToLayOut(getContext(), m_pRealVideoView,
				"", m_pRealVideoView.getLayoutParams().width, iLableHeight, 0,
				m_pRealVideoView.getLayoutParams().height - iLableHeight);
		m_pStateLable.setGravity(Gravity.RIGHT);
		m_pStateLable.setTextColor(Color.RED);
		m_pStateLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTitleSize);
		
		m_pTitleLable = AddTextViewToLayOut(getContext(), m_pRealVideoView, "",
				m_pRealVideoView.getLayoutParams().width, iLableHeight, 0, 0);
		m_pTitleLable.setGravity(Gravity.LEFT);
		m_pTitleLable.setTextColor(Color.RED);
		m_pTitleLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTitleSize);
		m_pTitleLable.setVisibility(View.INVISIBLE);

		m_pNetStateLable = AddTextViewToLayOut(getContext(), m_pRealVideoView,
				"", m_pRealVideoView.getLayoutParams().width, iLableHeight, 0,
				m_pRealVideoView.getLayoutParams().height - iLableHeight);
		m_pNetStateLable.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		m_pNetStateLable.setTextColor(Color.RED);
		m_pNetStateLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, iSubTitleSize);
	}

    /**
     * Applies the SetupUI geometry again for the current layout size. The labels keep their
     * heights and stay pinned to the top or bottom, and the image matrix is rebuilt for the new
     * area.
     */
    void ResizeUI()
	{
		int iViewWidth = getLayoutParams().width;
		int iViewHeight = getLayoutParams().height;
		int iEdgeWidth = NO_EDIT_VIDEO_VIEW_DEGE;

		m_pBGLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(iViewWidth,
				iViewHeight, 0, 0));
		m_pRealVideoView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				iViewWidth - iEdgeWidth * 2, iViewHeight - iEdgeWidth * 2, iEdgeWidth,
				iEdgeWidth));
		m_pImageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				m_pRealVideoView.getLayoutParams().width,
				m_pRealVideoView.getLayoutParams().height, 0, 0));
		ResizeImageViewMatrix();

		m_pStateLable.setLayoutParams(new AbsoluteLayout.LayoutParams(
				m_pRealVideoView.getLayoutParams().width,
				m_pStateLable.getLayoutParams().height, 0, m_pRealVideoView
						.getLayoutParams().height
						- m_pStateLable.getLayoutParams().height));
		m_pTitleLable.setLayoutParams(new AbsoluteLayout.LayoutParams(
				m_pRealVideoView.getLayoutParams().width,
						m_pTitleLable.getLayoutParams().height, 0,0));

		m_pNetStateLable.setLayoutParams(new AbsoluteLayout.LayoutParams(
				m_pRealVideoView.getLayoutParams().width,
				m_pNetStateLable.getLayoutParams().height, 0, m_pRealVideoView
						.getLayoutParams().height
						- m_pNetStateLable.getLayoutParams().height));

		UpdateProgressView(this);
	}
    
    /**
     * The state text is always cleared. The title is 1-based, so channel 0 shows "CH 1", and it is
     * left unchanged while the view has no channel.
     */
    void updateStateLable() {
		String strState = "";

		m_pStateLable.setText(strState);
		if (GetVideoChannelID() != VideoView.EMPTY_VIDEO_TAG)
			m_pTitleLable.setText(("CH "+(GetVideoChannelID()+1)));
	}
    //////////////////////////////////////////////////////
	// constant define

	public static final int EMPTY_VIDEO_TAG = -10;

	/**
	 * When the queue holds more frames than this, the decode thread calls DropFrame before
	 * decoding.
	 */
	static final int MAX_DROP_COUNT = 20;
	public static final int NO_EDIT_VIDEO_VIEW_DEGE =2;

	/**
	 * True while no MP4 file is open. SaveRecord clears it on open; a stop and ReleaseResource set
	 * it again on close.
	 */
	private boolean createFile = true;
	/**
	 * Presentation time of the next written sample, reset to 0 for each new file.
	 */
	private long timeStamp = 0;

	//////////////////////////////////////////////////////
	// UI Instance
	private AbsoluteLayout m_pBGLayout = null;
	private AbsoluteLayout m_pRealVideoView = null;
	private ImageView m_pImageView = null;
	private TextView m_pStateLable = null;
	private TextView m_pTitleLable = null;
	private TextView m_pNetStateLable = null;

	//////////////////////////////////////////////////////
	// Instance Var

	// Normal var
	private boolean m_bSelected = false;
	private boolean m_bFullScreenMode = false;
	private boolean m_bConnecting = false;

	private boolean m_bUser_OP_Close = true;

	// Codec
	private H264Decode m_iCodec = null;
	/**
	 * Guards creating, decoding with and cleaning up m_iCodec, which the decode thread and
	 * ReleaseResource both use.
	 */
	private ReentrantLock m_iCodecLock = new ReentrantLock();

	// Local bitmap var
    private byte[] m_iRGBBuffer = null;
    
    /**
     * Holds a reference to the buffer of the first frame decoded after InitCodec. SaveRecord
     * writes it first into each new file.
     */
    private byte[] firstiFrameBuffer = null;
	private int firstiFramelen = 0;
    
	private BMPImage m_iBitmapHandle = null;
	/**
	 * Created in InitCodec. It makes the decode thread's changes to m_iBitmapHandle and the video
	 * size one step, as the UI thread sees them.
	 */
	private ReentrantLock m_iBitmapHandleLock = null;

	// Capture Var
	private boolean m_bInitSucceed = false;
	private boolean m_bCaptureing = false;
	/**
	 * m_bRecording starts recording; m_bStopRecord asks SaveRecord to close the file on the next
	 * decoded frame.
	 */
	private boolean m_bRecording = false;
	private boolean m_bStopRecord = false;

	// 视频 分辨率
	private int m_iVideoWidth = 640;
	private int m_iVideoHeight = 480;

	private MP4Record m_iRecordHandle = null;

	// Frame List
	ArrayList<FrameAtom> m_iFrameList = null;
	/**
	 * Created in InitCodec. Network callbacks append to the frame list and the decode thread takes
	 * from its head, each holding this lock only around single list operations.
	 */
	private ReentrantLock m_iFrameListLock = null;

	// Decode Thread Var
	private Thread m_iDecodeThread = null;
	/**
	 * Both flags are read and written from different threads, so volatile makes each change
	 * visible at once.
	 */
	private volatile boolean m_bDecodeThreadRun = false;
	/**
	 * Handshake: ReleaseThread sets it, and DecodeThread clears it as its loop exits.
	 */
	private volatile boolean m_bThreadCloseing = false;
	
	/**
	 * Set by InitCodec so the first decoded frame is kept in firstiFrameBuffer.
	 */
	private boolean firstDecode = true;

	// Touch gesture var
	private GestureDetector m_GestureHandle = null;
	/**
	 * Returns true from the gesture callbacks so the detector receives the whole touch sequence. A
	 * single tap selects the view; a double tap selects it and also tells the parent.
	 */
	class VideoViewGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			HandleDoubleTapEvent();
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			HandleSingleTapEvent();
			return true;
		}
	}

	// Message Var
	public Handler m_iMessageHandle = null;

	// Network
	private ChannelNetwork m_iCHNetwork = null;

	public int m_iBrightness = 50;
	public int m_iHue = 50;
	public int m_iContrast = 50;

	//////////////////////////////////////////////////////
    
    //////////////////////////////////////////////////////
		    @SuppressLint("HandlerLeak")
		    public VideoView(Context context) {
				super(context);
				setBackgroundResource(R.drawable.bg);
				m_iRecordHandle = new MP4Record();
				// The Handler is bound to the thread that builds the view. Decode, network and
				// timer threads send messages to it so that every UI change runs on that thread.
				this.m_iMessageHandle = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						DoHandleMessage(msg);
					}
				};
		        m_GestureHandle = new GestureDetector(getContext(),new VideoViewGestureListener()); 
		    }    

		    @Override
		    public boolean onTouchEvent(MotionEvent e) {
		    	// All touches go through the gesture detector, and its result decides whether the
		    	// event is consumed.
		    	return m_GestureHandle.onTouchEvent(e);
		    }
    
    /**
     * Stays EMPTY_VIDEO_TAG (-10) until a channel is set; updateStateLable leaves the title alone
     * in that state.
     */
    private int m_iVideoChannelID = VideoView.EMPTY_VIDEO_TAG;
    
    /**
     * Scales the video to the image view, flips it vertically, then shifts it down by the view
     * height so the flipped picture lands inside the view. Example: 640x480 video in a 320x240
     * view scales by 0.5; source row 0 maps to y = -0 + 240, the bottom edge.
     */
    void ResizeImageViewMatrix()
    {
    	matrix.reset();
    	m_pImageView.setImageMatrix(matrix);
    	matrix.preScale(((float)m_pImageView.getLayoutParams().width) / ((float)m_iVideoWidth), ((float)m_pImageView.getLayoutParams().height)/((float)m_iVideoHeight));
    	matrix.postScale(1.0F, -1.0F);
    	matrix.postTranslate(0.0F, m_pImageView.getLayoutParams().height);
		m_pImageView.setImageMatrix(matrix);
    }
    
	public int GetVideoChannelID() {
		return m_iVideoChannelID;
	}
	public void SetVideoChannelID(int iChannelID) {
		m_iVideoChannelID = iChannelID;
	}
	/**
	 * Because ConnectResponse toggles, calling this while already connecting disconnects instead.
	 * It returns true either way.
	 */
	public boolean ConnectVideo(int iChannelID) {
		m_iVideoChannelID = iChannelID;
		ConnectResponse();
		return true;
	}
    
    Matrix matrix = new Matrix();
	/**
	 * Kept between frames on the UI thread and rebuilt only when the video size changes.
	 */
	private Bitmap m_lLastBitmap = null;
	boolean firstSaveRecord = true;
	boolean m_bWaitIFrame = true;
	
	FileOutputStream iOutput = null;
    
    //核心方法
	public Runnable VideoDecodeThread = new Runnable() {
		public void run() {
			DecodeThread();
		}
	};		
	
    /**
     * Runs on the UI thread. MESSAGE_CODE_UPDATE shows the latest frame, MESSAGE_CODE_HIDE_PROGRESS
     * hides progress, MESSAGE_CODE_UPDATE_TIP shows a tip that clears itself,
     * MESSAGE_CODE_UPDATE_TIP_FOREVER shows a tip that stays, and MESSAGE_CODE_VIDEO_FRAME enqueues
     * a frame.
     */
    void DoHandleMessage(Message msg) 
    {
		switch (msg.what) 
		{
		case MESSAGE_CODE.MESSAGE_CODE_UPDATE:// 更新画面
		{
			// Null until the decode thread has produced its first picture.
			if (m_iBitmapHandle != null) {
				// The decode thread changes the picture and the video size under this lock, so
				// they are read together under it.
				m_iBitmapHandleLock.lock();
				byte[] iOutBuffer = m_iBitmapHandle.getByte();
				if (iOutBuffer != null) {
					// The bitmap is created lazily at the current video size, and recycled and
					// rebuilt here, on the thread that shows it, when the size changes.
					if (m_lLastBitmap != null && (m_lLastBitmap.getWidth() != m_iVideoWidth
							|| m_lLastBitmap.getHeight() != m_iVideoHeight)) {
						m_lLastBitmap.recycle();
						m_lLastBitmap = null;
					}
					if (m_lLastBitmap == null) {
						m_lLastBitmap = Bitmap.createBitmap(m_iVideoWidth,
								m_iVideoHeight, Bitmap.Config.RGB_565);
						ResizeImageViewMatrix();
					}
					
					ByteBuffer buffer = ByteBuffer.wrap(iOutBuffer);
					// copyPixelsFromBuffer reads 2 bytes per pixel for this RGB_565 bitmap, for
					// example 614400 bytes at 640x480.
					m_lLastBitmap.copyPixelsFromBuffer(buffer);
					// 保存抓拍图片
					SaveCaptureBitmap(m_lLastBitmap);
					//显示在指定的view(ImageView)中
					m_pImageView.setImageBitmap(m_lLastBitmap);
				}
				m_iBitmapHandleLock.unlock();
			}
		}
			break;
		case MESSAGE_CODE.MESSAGE_CODE_HIDE_PROGRESS: {// hide progress view
			HideProgressView(this);
		}
			break;
		case MESSAGE_CODE.MESSAGE_CODE_UPDATE_TIP_FOREVER:// show net tip without timeout
			ShowTipMessageForever((String) msg.obj);
			break;
			
		case MESSAGE_CODE.MESSAGE_CODE_UPDATE_TIP:// show tip
			ShowTipMessage((String) msg.obj);
			break;
			
		// Appends a frame under the same lock the decode thread uses.
		case MESSAGE_CODE.MESSAGE_CODE_VIDEO_FRAME:// add frame
			m_iFrameListLock.lock();
			m_iFrameList.add((FrameAtom) msg.obj);
			m_iFrameListLock.unlock();
			break;
				
		default: {
		}
			break;
		}
		return;
    }
    
    
    /**
     * Leaves the text in place with no timer.
     */
    void ShowTipMessageForever(String strMessage) {
		m_pNetStateLable.setText(strMessage);
	}
    
    /**
     * Any non-null tip schedules a MESSAGE_CODE_UPDATE_TIP with a null payload after 5000 ms. That
     * message clears the label and, because it is null, does not schedule another.
     */
    void ShowTipMessage(String strMessage) {
		m_pNetStateLable.setText(strMessage);

		if (strMessage != null) {
			// clear the tip after 5 seconds
			Timer iTimeOutTimer = new Timer("TipTimer");
			TimerTask iTimeOutTask = new TimerTask() {
				public void run() {
					Message iMsg = new Message();
					iMsg.what = MESSAGE_CODE.MESSAGE_CODE_UPDATE_TIP;
					iMsg.obj = null;
					m_iMessageHandle.sendMessage(iMsg);
					// its one task done, the timer's thread ends
					iTimeOutTimer.cancel();
				}
			};
			iTimeOutTimer.schedule(iTimeOutTask, 5000);
		}
	}

	/**
	 * Moves and resizes the view inside its AbsoluteLayout parent, then lays out its children for
	 * the new size.
	 */
	void setNewFrame(int iLeft, int iTop, int iWidth, int iHeight) {
		this.setLayoutParams(new AbsoluteLayout.LayoutParams(iWidth, iHeight,
				iLeft, iTop));
		ResizeUI();
	}

    boolean GetSelect() {
		return m_bSelected;
	}

	/**
	 * Only selecting reports the view id to the parent. The background colour change shows as the
	 * border around the video.
	 */
	void SetSelected(boolean bSelected) {
		m_bSelected = bSelected;
		if(m_bSelected)
			((MainView)m_iParent).VideoViewSingleClick(this.getId());
		
		//m_bSelected選中顏色不同
		m_pBGLayout.setBackgroundColor(m_bSelected ? Color
				.parseColor(UIColorDefine.VIDEO_SEL_COLOR) : Color.parseColor(UIColorDefine.VIDEO_UN_SEL_COLOR));
	}
	boolean GetFullScreen() {
		return m_bFullScreenMode;
	}

	void SetFullScreen(boolean bFullScreen) 
	{
		m_bFullScreenMode = bFullScreen;
	}
    
	boolean GetConnecting() {
		return m_bConnecting;
	}

	boolean GetUserOPClose() {
		return m_bUser_OP_Close;
	}
    /**
     * Toggles on m_bConnecting. Disconnecting first clears the flag and closes the network, then
     * frees the decoding resources.
     */
    void ConnectResponse()
	{
		if (m_bConnecting) 
		{
			//断连
			m_bConnecting = false;
			
			if (m_iCHNetwork != null) 
			{
				m_iCHNetwork.DisConnectServer();
				m_iCHNetwork = null;
			}
			
			//清除资源
			ReleaseAllResource();
		} 
		
		else 
		{
			//初始化解码器
			InitCodec();
			//连接服务器
			m_iCHNetwork =new ChannelNetwork(this);
			m_iCHNetwork.ConnectServer( ((MainView) m_iParent).m_iNetHandle.GetChannelIP(), 
					((MainView) m_iParent).m_iNetHandle.GetChannelDataPort(), GetVideoChannelID());
			//显示链接的动画
			ShowProgressView(getContext(), this, getLayoutParams().width,
					getLayoutParams().height, 0, 0);
			m_bConnecting = true;
		}
		updateStateLable();
		
	}
    
    /**
     * The request is handled on the next MESSAGE_CODE_UPDATE.
     */
    void CaptureResponse() {
		m_bCaptureing = true;
	}
    
	void RecordResponse() {
		m_bRecording = true;
	}
	
	/**
	 * Takes effect on the next decoded frame, which is not written.
	 */
	void StopRecordResponse() {
		this.m_bStopRecord = true;
	}

	void SetUserOPClose(boolean bUserClose) {
		m_bUser_OP_Close = bUserClose;
	}
	
	void ReleaseAllResource()
	{
		ReleaseResource();
	}
	
	/**
	 * Stops the decode thread before cleaning up the codec and clearing the queue, so the loop no
	 * longer touches them. Clearing m_bDecodeThreadRun also makes onVideoData stop queueing.
	 */
	public void ReleaseResource() 
	{
		//释放链接的动画
		HideProgressView(this);
		
		m_bInitSucceed = false;
		// release thread
		ReleaseThread();

		m_iRGBBuffer = null;
		// release codec
		if (m_iCodecLock != null) 
		{
			m_iCodecLock.lock();
			if (m_iCodec != null) 
			{
				m_iCodec.cleanup();
				m_iCodec = null;
			}
			m_iCodecLock.unlock();
		}
   		if (m_iFrameListLock != null)
		{   
			m_iFrameListLock.lock();
			// Each queued frame is released, and then the list is set to null.
			if (m_iFrameList != null)
			{
				FrameAtom iFrameAtom;
				while(m_iFrameList.size()>0)
				{
					iFrameAtom = m_iFrameList.get(0);
					if(iFrameAtom !=null)
					{
						iFrameAtom.ReleaseFrame();
					}
					m_iFrameList.remove(0);
				}
				m_iFrameList=null;
			
			}
			m_iFrameListLock.unlock();
		} 
		
		if (m_iBitmapHandle != null) {
			m_iBitmapHandle.RelaseBitmap();
			m_iBitmapHandle = null;
		}
		// A recording file still open is finished; a recording that goes on takes a new file.
		if (!createFile) {
			m_iRecordHandle.CloseMp4File();
			createFile = true;
			firstSaveRecord = true;
			timeStamp = 0;
		}
		//恢复初始背景
		Bitmap iBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ch_bg);
		m_iVideoWidth = iBitmap.getWidth();
		m_iVideoHeight = iBitmap.getHeight();
		m_pImageView.setImageBitmap(iBitmap);
		ResizeImageViewMatrix();
		// Recycled only after the image view has switched to the placeholder, so the view no
		// longer draws it.
		if (m_lLastBitmap != null) {
			m_lLastBitmap.recycle();
			m_lLastBitmap = null;
		}
		m_iDecodeThread = null;
		m_bConnecting = false;

		System.gc();
		System.out.println("Thread release:");
	}
	
	void HandleSingleTapEvent() 
	{
		SetSelected(true);
	}
    
	void HandleDoubleTapEvent() 
	{
		HandleSingleTapEvent();
		((MainView)m_iParent).VideoViewDoubleClick(this.getId());
	}

	/**
	 * Big-endian packing: 0x01020304 gives {1, 2, 3, 4}.
	 */
	public byte[] int2bytes(int num) {
		byte[] b = new byte[4];
		
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (num >>> (24 - i * 8));
		}
		return b;
	}
	/**
	 * ChannelNetworkInterface_Data stores the last raw packet and its length here.
	 */
	byte[] pBuffers = null;
	int iLengths;

	public void onVideoData(byte[] pBuffer, int iLength)
	{
		if (m_bDecodeThreadRun) 
		{
			boolean bIFrame = false;
			
			//0x00000001 + 0x67 表示接下来传来的是sps参数集 (SequenceParameterSet)
			if (iLength > 86
					&& pBuffer[81] == 0
					&& pBuffer[81 + 1] == 0
					&& pBuffer[81 + 2] == 0
					&& pBuffer[81 + 3] == 1
					&& pBuffer[81 + 4] == 0x67
					&& pBuffer[0] == 0
					&& pBuffer[1] == 0
					&& pBuffer[2] == 0
					&& pBuffer[3] == 1)
			{
				bIFrame = true;
				// the I frame data follows an 81-byte header
				iLength -= 81;
			}
			
			if (m_bWaitIFrame) {
				if (bIFrame == false)
					return;
				m_bWaitIFrame = false;
			}
			
			FrameAtom iFrameAtom = new FrameAtom(0, iLength, bIFrame, 0);
			if (bIFrame)
			{
				System.arraycopy(pBuffer, 81, iFrameAtom.m_iFrameBuffer, 0, iLength);
			}
			else
			{
				System.arraycopy(pBuffer, 0, iFrameAtom.m_iFrameBuffer, 0, iLength);
			}
			m_iFrameListLock.lock();
			m_iFrameList.add(iFrameAtom);
			m_iFrameListLock.unlock();
		}
	}
	/**
	 * Posts an empty tip, which clears the label and schedules another clear in 5 s, and then
	 * posts MESSAGE_CODE_DELETE_VIDEO.
	 */
	public void onReplyCode(int iReplyCode) {
		System.out.println("iReplyCode ==== " + iReplyCode);
		String strReturn = "";
		System.out.println("strReturn = " + strReturn);
		Message iMsg = new Message();
		iMsg.what = MESSAGE_CODE.MESSAGE_CODE_UPDATE_TIP;
		iMsg.obj = strReturn;
		m_iMessageHandle.sendMessage(iMsg);
		m_iMessageHandle.sendEmptyMessage(MESSAGE_CODE.MESSAGE_CODE_DELETE_VIDEO);
	}

	/**
	 * Resets the first-decode and I-frame-wait state, then creates the decoder. If initDecode
	 * returns 0, it returns false without starting a thread. Otherwise it creates the locks, a
	 * 921600-byte RGB buffer (640*480*3) and the frame list, and then starts the decode thread.
	 */
	boolean InitCodec()
	{
		boolean bRet = false;
		firstDecode = true;
		m_bWaitIFrame = true;
		
		m_iCodecLock.lock();
		
        //初始化codec
		m_iCodec = new H264Decode();
		if (m_iCodec ==null) 
		{   
			m_iCodecLock.unlock();
			return false;
		}
		 else if(m_iCodec.initDecode()==0){
		
		System.out.println("Get decode handle failed");
		m_iCodecLock.unlock();
 	}
		else
	{
		m_iCodecLock.unlock();
		m_iBitmapHandleLock = new ReentrantLock();
	    if (m_iBitmapHandleLock ==null) 
	    {
	    	return false;
	    }
		// 640*480 RGB888
		m_iRGBBuffer = new byte[921600];
		if (m_iRGBBuffer == null) 
		{   
			return false;
		}
	    
		m_iFrameList = new ArrayList<FrameAtom>();
		if (m_iFrameList == null) 
		{   
			return false;
		}
		m_iFrameListLock = new ReentrantLock();
	    if (m_iFrameListLock == null) 
	    {
	    	return false;
	    }
		// create decode thread
		m_bDecodeThreadRun = true;
		// The view's hashCode is put into the thread name so each view's thread can be told apart.
		m_iDecodeThread = new Thread(null, VideoDecodeThread,"Channel:" + String.valueOf(hashCode())
				+ " Decode Thread");
		if (m_iDecodeThread == null) 
		{
			m_bDecodeThreadRun = false;
			return false;
		}
		else
		{
			m_iDecodeThread.start();
			bRet =true;
		}
	}

	    return bRet;

    }
    
    /**
     * Signals the decode loop to stop, then busy-waits in 1 ms steps until DecodeThread clears
     * m_bThreadCloseing on exit, or until the thread has ended without clearing it.
     */
    void ReleaseThread()
	{
		if (m_bDecodeThreadRun) 
		{
			m_bDecodeThreadRun = false;
			m_bThreadCloseing = true;
			m_bWaitIFrame = true;
			// wait until the decode thread has exited
			while (m_bThreadCloseing && m_iDecodeThread.isAlive()) 
			{
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
				}
			}
		}

	}
    
    /**
     * Called only from the decode thread, which is the only place the head is removed while the
     * thread runs; other threads only append. So indices below the starting size stay valid
     * between lock hold periods. With at least one key frame, it first drops the non-key frames at
     * the head. Then, if the queue is still over MAX_DROP_COUNT and more than one key frame was
     * counted, it drops one whole group of pictures, up to the next key frame.
     */
    void DropFrame() 
    {
		int iFrameCount = 0;
		int iKeyFrameCount = 0;
		int iInitFrameCount = 0;
		m_iFrameListLock.lock();
		iFrameCount = m_iFrameList.size();
		iInitFrameCount = m_iFrameList.size();
		m_iFrameListLock.unlock();
		
		int n;
		for (n = 0; n < iInitFrameCount; n++) {
			m_iFrameListLock.lock();
			FrameAtom iFrameAtom = m_iFrameList.get(n);
			m_iFrameListLock.unlock();
			if (iFrameAtom.m_bKeyFrame)
				iKeyFrameCount += 1;
		}
		
		// With no key frame counted, neither pass drops anything, so the queue can keep growing
		// with non-key frames.
		if (iKeyFrameCount >= 1) 
		{
			// drop frames before the first I frame
			while (iFrameCount > 0) {
				m_iFrameListLock.lock();
				FrameAtom iFrameAtom = m_iFrameList.get(0);
				m_iFrameListLock.unlock();
				
				if (iFrameAtom.m_bKeyFrame == true) {
					break;
				}
				
				iFrameAtom.ReleaseFrame();
				m_iFrameListLock.lock();
				m_iFrameList.remove(0);
				m_iFrameListLock.unlock();
				iFrameCount--;
				
			}
		}

		m_iFrameListLock.lock();
		iFrameCount = m_iFrameList.size();
		m_iFrameListLock.unlock();
		
		// still too many frames: drop up to the next I frame
		if (iFrameCount > MAX_DROP_COUNT && iKeyFrameCount > 1) {
			m_iFrameListLock.lock();
			FrameAtom iFrameAtom = m_iFrameList.get(0);
			m_iFrameList.remove(0);
			m_iFrameListLock.unlock();
			iFrameCount--;
			if (iFrameAtom != null) {
				iFrameAtom.ReleaseFrame();
			}
			while (iFrameCount > 0) {
				m_iFrameListLock.lock();
				iFrameAtom = m_iFrameList.get(0);
				m_iFrameListLock.unlock();
				if (iFrameAtom.m_bKeyFrame == true) {
					break;
				}
				iFrameAtom.ReleaseFrame();
				m_iFrameListLock.lock();
				m_iFrameList.remove(0);
				m_iFrameListLock.unlock();
				iFrameCount--;
			}
		}
	}
		
		/**
		 * This runs on the decode thread. It decodes into m_iRGBBuffer at the fixed 640x480 hint,
		 * then hands the pixels that fit it to m_iBitmapHandle for the UI thread, which is notified
		 * by MESSAGE_CODE_UPDATE.
		 */
		void DecodeVideoFrame(FrameAtom iFrameAtom) 
		{
			{
				//软件解码
				m_iCodecLock.lock();
				
				//进行解码
				m_iCodec.decodeOneFrame(iFrameAtom.m_iFrameBuffer, iFrameAtom.m_iFrameLen,640,480, m_iRGBBuffer);
				
				if(firstDecode){
					System.out.println("First Decode!!!!!!!!");
					// Keeps a reference to the frame's buffer, not a copy.
					firstiFrameBuffer = iFrameAtom.m_iFrameBuffer;
					firstiFramelen = iFrameAtom.m_iFrameLen;
					firstDecode = false;
				}
				m_iCodecLock.unlock();

				// Only a positive result updates the picture, recording and UI; otherwise the
				// frame is just logged.
				if (m_iCodec.getDecodeResult()>0)
				{
					
					int iVideoWidth = m_iCodec.getWidth();
					int iVideoHeight = m_iCodec.getHeight();
					boolean bNeedRecyle = false;
					
					m_iBitmapHandleLock.lock();
					// check the surface size is fit to video
					if (m_iVideoWidth != iVideoWidth
							|| m_iVideoHeight != iVideoHeight
							|| m_iBitmapHandle == null) 
					{
						m_iVideoWidth = iVideoWidth;
						m_iVideoHeight = iVideoHeight;
						if (m_iBitmapHandle != null) 
						{
							m_iBitmapHandle.RelaseBitmap();
							m_iBitmapHandle = null;
						}

						// The bitmap shown on the UI thread is rebuilt there at the new size.
						m_iBitmapHandle = new BMPImage(m_iVideoWidth,m_iVideoHeight);
						
						bNeedRecyle = true;
					}
					//能解码出来，开始往view中显示
					// A picture larger than the RGB buffer was not decoded into it whole: it is
					// not put into the image, and the buffer grows below for the next one.
					if (m_iRGBBuffer.length >= m_iVideoWidth * m_iVideoHeight * 3) {
						m_iBitmapHandle.BMPImagePutDate(m_iRGBBuffer, m_iVideoWidth,m_iVideoHeight);
					}
					m_iBitmapHandleLock.unlock();

					// check is recordint, is save
					SaveRecord(m_iVideoWidth, m_iVideoHeight,
							iFrameAtom.m_iFrameBuffer, iFrameAtom.m_iFrameLen);
					// The RGB buffer is reallocated after this frame, at width*height*3 bytes.
					// Example: 1280x720 gives 2764800 bytes. Until a frame of a new size is
					// decoded, the buffer keeps its initial 921600 bytes (640*480*3).
					if (bNeedRecyle) 
					{
						m_iRGBBuffer = null;
						// 开辟内存空间
						m_iRGBBuffer = new byte[m_iVideoWidth * m_iVideoHeight * 3];
					}
					// Sends one UI update for each decoded frame.
					m_iMessageHandle.sendEmptyMessage(MESSAGE_CODE.MESSAGE_CODE_UPDATE);
				} 
				else 
				{
					System.out.println("decode vedio frame fail");
				}

			}
		}
		
		/**
		 * Loops until m_bDecodeThreadRun is cleared. With an empty queue it sleeps 1 ms. Otherwise
		 * it trims the backlog, decodes the head, releases it and then removes it.
		 */
		public void DecodeThread()
		{
			try {
				while (m_bDecodeThreadRun) 
				{
					if (m_iFrameList == null) 
					{
					
					
					}
					else
					{
						int iFrameCount = 0;
						m_iFrameListLock.lock();
						iFrameCount = m_iFrameList.size();
						m_iFrameListLock.unlock();
						if (iFrameCount <= 0) 
						{
							Thread.sleep(1);
						} 
						else 
						{
							if (iFrameCount > MAX_DROP_COUNT) 
							{
								DropFrame();
							}
							FrameAtom iFrameAtom = null;
							m_iFrameListLock.lock();
							iFrameAtom = m_iFrameList.get(0);
							m_iFrameListLock.unlock();
							if (iFrameAtom != null) 
							{
								DecodeVideoFrame(iFrameAtom);		
								
								// The head stays in the list while it is decoded and is removed
								// only afterwards.
								iFrameAtom.ReleaseFrame();
								m_iFrameListLock.lock();
								m_iFrameList.remove(0);
								m_iFrameListLock.unlock();
							}
						}
					}
				}
				// Clearing this lets ReleaseThread stop waiting. If InterruptedException ends the
				// loop, it is not cleared, and ReleaseThread relies on isAlive instead.
				m_bThreadCloseing = false;
			} catch (InterruptedException e) {
				Log.v(e.getStackTrace()[0].getMethodName(), e.toString());
			}
		}
		
		@Override
		//通道掉线
		public void ChannelNetworkInterface_Error(int iError) {
			// Hides the progress view and shows a tip that clears itself after 5 s. m_bConnecting
			// is left as it was.
			m_iMessageHandle.sendEmptyMessage(MESSAGE_CODE.MESSAGE_CODE_HIDE_PROGRESS);
			Message iMsg = new Message();
			iMsg.what = MESSAGE_CODE.MESSAGE_CODE_UPDATE_TIP;
			iMsg.obj = "Connect failed";
			m_iMessageHandle.sendMessage(iMsg);
			
		}

		//通道获视频数据，并传给解析线程
		@Override
		public void ChannelNetworkInterface_Data(byte[] pBuffer, int iLength) {
			// Queues the packet on the network thread. The raw buffer and length are also kept in
			// pBuffers and iLengths.
			this.onVideoData(pBuffer, iLength);
			pBuffers = pBuffer;
			iLengths = iLength;
		}
		
		@Override
		//成功获取到数据
		public void ChannelNetworkInterface_GetVideoOK() {
			Message iMsg = new Message();
			iMsg.what = MESSAGE_CODE.MESSAGE_CODE_UPDATE_TIP;
			// The empty, non-null tip clears the label and schedules a second clear 5 s later.
			iMsg.obj = "";
			m_iMessageHandle.sendMessage(iMsg);
			m_iMessageHandle.sendEmptyMessage(MESSAGE_CODE.MESSAGE_CODE_HIDE_PROGRESS);
		}

}
