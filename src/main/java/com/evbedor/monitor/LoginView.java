/*
 * Builds the login screen and passes the entered credentials to the parent view. SetupUI places
 * every widget at absolute positions, scaled from design units through GlobalDefine, inside the
 * size given by this view's layout params, so those params must be set before it runs. The fields
 * are prefilled from GlobalDefine, and the keyboard's Next action moves focus from device ID to
 * user name to password. LoginResponse checks the input, stores it back in GlobalDefine, asks the
 * parent MainView to log in and then covers the screen with a progress view.
 */
package com.evbedor.monitor;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.evbedor.network.Tool;

import java.util.ArrayList;

public class LoginView extends BaseSubView
{
	private EditText m_iDeviceIDEdit = null;		//设备号输入框
	private EditText m_iUserNameEdit = null;		//用户名输入框
	private EditText m_iPasswordEdit = null;		//密码输入框
    private UIComboBox m_iSockTypeCombo = null;	//选择连接方式
    
	public LoginView(Context context)
	{
		super(context);
		// A click listener, even an empty one, makes this view clickable, so touches on its empty
		// areas stop here and do not reach views beneath it.
		setOnClickListener(new OnClickListener() 	//设置空警听函数
		{
			public void onClick(View v)
			{
			}
		});
	}
	
	void SetupUI()	//设置UI界面
	{
		int iViewWidth = getLayoutParams().width;
		int iViewHeight = getLayoutParams().height;
		
		//添加背景图片
		ImageView iBGView = AddImageViewToView(getContext(), this, R.drawable.bg, iViewWidth, iViewHeight, 0, 0);
		iBGView.setScaleType(ScaleType.FIT_XY);
		
		// With scale 1.0 and a width of 480, the values below are: margins 15 and 10, label width
		// 120, edit width 480-60-120 = 300, and panel height 40+240+70+20 = 370.
		int iHDistance = GlobalDefine.GetXScale(15);
		int iVDistance = GlobalDefine.GetYScale(10);
		
		int iLogoImageWidth = iViewWidth - iHDistance * 2;
		int iLogoImageHeight = GlobalDefine.GetYScale(240);
		int iLogoTopPosition = GlobalDefine.GetYScale(30);
		ImageView iLogoImageView = AddImageViewToView(getContext(), this, R.drawable.icon, iLogoImageWidth, iLogoImageHeight, iHDistance, iVDistance + iLogoTopPosition);
		iLogoImageView.setScaleType(ScaleType.CENTER);
		
		int iTopPosition = GlobalDefine.GetYScale(20);
		int iLableHeight = GlobalDefine.GetYScale(60);
		int iLableWidth = GlobalDefine.GetXScale(120);
		int iEditWidth = iViewWidth - iHDistance * 4 - iLableWidth;
		int iEditHeight = iLableHeight;
		int iLoginBtnWidth = iViewWidth - iHDistance * 4;
		int iLoginBtnHeight = GlobalDefine.GetYScale(70);
		int iLoginBGWidth = iViewWidth - iHDistance * 2;
		int iLoginBGHeight = iVDistance * 4 + iLableHeight * 4 + iLoginBtnHeight + iTopPosition;
		
		float iTextSize = GlobalDefine.GetYScale(20);
		float iBtnSize = GlobalDefine.GetYScale(20);
		
		//添加视图布局对象
		AbsoluteLayout iLoginBGView = AddOneABSLayout(getContext(), this, iLoginBGWidth, iLoginBGHeight, iHDistance, iVDistance + GlobalDefine.GetYScale(240) + iLogoTopPosition);
		
		//添加登录背景图片
		ImageView iImageView = AddImageViewToView(getContext(), iLoginBGView, R.drawable.login_input_bg, iLoginBGWidth - iHDistance * 2, iLableHeight * 4, iHDistance, iVDistance + iTopPosition);
		iImageView.setScaleType(ScaleType.FIT_XY);
	
		//添加设备号提示文字
		TextView iTextView = AddTextViewToLayOut(getContext(), iLoginBGView, getContext().getString(R.string.LOGIN_ID), iLableWidth, iLableHeight, iHDistance * 2, iVDistance + iTopPosition);
		iTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		iTextView.setTextColor(Color.WHITE);
		iTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		
		//添加设备号输入框
		m_iDeviceIDEdit = AddEditTextToLayOut(getContext(), iLoginBGView, GlobalDefine.m_strUsername, iEditWidth, iEditHeight, iHDistance + iLableWidth, iVDistance + iTopPosition);
		m_iDeviceIDEdit.setTextColor(Color.DKGRAY);
		m_iDeviceIDEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		m_iDeviceIDEdit.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		m_iDeviceIDEdit.setText(GlobalDefine.m_strDeviceID);
		m_iDeviceIDEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_iDeviceIDEdit.setSingleLine();
		m_iDeviceIDEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()	//点击下一步时跳到用户名输入框
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_NEXT)
				{
					m_iUserNameEdit.requestFocus();
				}
				// Returning false leaves the action to the default handling as well, after focus
				// has been moved.
				return false;
			}
		});

		//添加用户名提示文字
		iTextView = AddTextViewToLayOut(getContext(), iLoginBGView, getContext().getString(R.string.LOGIN_USER), iLableWidth, iLableHeight, iHDistance * 2, iVDistance + iTopPosition + iLableHeight);
		iTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		iTextView.setTextColor(Color.WHITE);
		iTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		
		//添加用户输入框
		m_iUserNameEdit = AddEditTextToLayOut(getContext(), iLoginBGView, GlobalDefine.m_strUsername, iEditWidth, iEditHeight, iHDistance + iLableWidth, iVDistance + iTopPosition + iEditHeight);
		m_iUserNameEdit.setTextColor(Color.DKGRAY);
		m_iUserNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		m_iUserNameEdit.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		m_iUserNameEdit.setText(GlobalDefine.m_strUsername);
		m_iUserNameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		m_iUserNameEdit.setSingleLine();
		m_iUserNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()	//点击下一步时跳到密码输入框
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if(actionId == EditorInfo.IME_ACTION_NEXT)
				{
					m_iPasswordEdit.requestFocus();
				}
				return false;
			}
		});
			
		//添加密码提示文字
		iTextView = AddTextViewToLayOut(getContext(), iLoginBGView, getContext().getString(R.string.LOGIN_PSD), iLableWidth, iLableHeight, iHDistance * 2, iVDistance + iTopPosition + iLableHeight * 2);
		iTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		iTextView.setTextColor(Color.WHITE);
		iTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		
		//添加密码输入框
		m_iPasswordEdit = AddEditTextToLayOut(getContext(), iLoginBGView, GlobalDefine.m_strPassword, iEditWidth, iEditHeight, iHDistance + iLableWidth, iVDistance + iTopPosition + iEditHeight * 2);
		m_iPasswordEdit.setTextColor(Color.DKGRAY);
		m_iPasswordEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		m_iPasswordEdit.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		// The input type and the transformation method together mask the text as dots.
		m_iPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		m_iPasswordEdit.setText(GlobalDefine.m_strPassword);
		m_iPasswordEdit.setSingleLine();
		m_iPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());	
		
		//添加连接方式提示信息
		iTextView = AddTextViewToLayOut(getContext(), iLoginBGView, getContext().getString(R.string.LOGIN_TYPE), iLableWidth, iLableHeight, iHDistance * 2, iVDistance + iTopPosition + iLableHeight * 3);
		iTextView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		iTextView.setTextColor(Color.WHITE);
		iTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
		
		//添加连接方式选择框
		ArrayList<BaseSpinnerItem> lstBaseSpinnerItem = new ArrayList<BaseSpinnerItem>();
		// The second argument is the value that GetValue returns for the chosen row, and it is
		// written to Tool.m_iConnectionMode at login.
		BaseSpinnerItem iItem0 = new BaseSpinnerItem("TCP", 0);       //0表示TCP
		BaseSpinnerItem iItem1 = new BaseSpinnerItem("P2P", 1);	  //1表示P2P
		lstBaseSpinnerItem.add(iItem0);
		lstBaseSpinnerItem.add(iItem1);
		
		m_iSockTypeCombo = AddComboToLayout(getContext(), null, iLoginBGView, lstBaseSpinnerItem, iEditWidth, iEditHeight, iHDistance + iLableWidth, iVDistance + iTopPosition + iEditHeight * 3);
			
		//添加登录按钮
		Button iLoginBtn = AddButtonToLayout(getContext(), iLoginBGView, getContext().getString(R.string.LOGIN_LOGIN), iLoginBtnWidth, iLoginBtnHeight, iHDistance, iVDistance * 2 + iTopPosition + iEditHeight * 4);
		iLoginBtn.setBackgroundResource(R.drawable.login_btn_bg);
		iLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, iBtnSize);
		iLoginBtn.setOnClickListener(new OnClickListener()	
		{
			public void onClick(View v)
			{
				LoginResponse();
			}
		});
	}
	
	/**
	 * The connection mode is stored before any check, so it changes even when validation then
	 * stops the login. Each empty field shows its own toast and returns before anything else is
	 * stored. m_iParent must be a MainView, or the cast throws ClassCastException.
	 */
	void LoginResponse()	//登录按钮响应函数
	{
		//获取连接类型
		Tool.m_iConnectionMode = m_iSockTypeCombo.GetValue();
		
		String strDeviceID = m_iDeviceIDEdit.getText().toString().trim();
		if((null == strDeviceID) || (strDeviceID.length() <= 0))	//判断设备号是否为空
		{
			Toast.makeText(getContext(), getContext().getString(R.string.LOGIN_INVALID_ID), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String strUsername = m_iUserNameEdit.getText().toString().trim();
		if((null == strUsername) || (strUsername.length() <= 0))	//判断用户名是否为空
		{
			Toast.makeText(getContext(), getContext().getString(R.string.LOGIN_INVALID_USER), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String strPassword = m_iPasswordEdit.getText().toString().trim();
		if((null == strPassword) || (strPassword.length() <= 0))	//判断密码是否为空
		{
			Toast.makeText(getContext(), getContext().getString(R.string.LOGIN_INVALID_PSD), Toast.LENGTH_SHORT).show();
			return;
		}
		
		//存储用户名密码及设备号
		GlobalDefine.SetUsername(strUsername);
		GlobalDefine.SetPassword(strPassword);
		GlobalDefine.SetDeviceID(strDeviceID);
		
		//通知MainView去登录
		((MainView)m_iParent).Login(strDeviceID, strUsername, strPassword);
		
		//显示进度条画面
		ShowProgressView(getContext(), this, getLayoutParams().width, getLayoutParams().height, 0, 0);
		SetProgressViewMode();
	}
	
	void InformationResponse()
	{
	}
}
