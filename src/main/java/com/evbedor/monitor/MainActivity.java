/*
 * Sets up the single full-screen monitor screen. It holds a partial wake lock and a Wi-Fi lock for
 * the activity's lifetime, fills GlobalDefine with the screen size, storage path, context and
 * configuration, and then builds MainView over the whole display. Back presses are passed to
 * MainView, stopping the activity logs off through MainView, and destroying it releases both
 * locks.
 */
package com.evbedor.monitor;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

public class MainActivity extends Activity {

	PowerManager.WakeLock wl = null;
	WifiManager.WifiLock wifiLock = null;
	private MainView m_iMainView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"IPCamera");
		// The partial wake lock is held while this activity lives and released in onDestroy.
		wl.acquire();
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock("IPCamera");
		// The lock is not reference counted, so the single release in onDestroy frees it however
		// many times acquire ran.
		wifiLock.setReferenceCounted(false);
		wifiLock.acquire();
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN  , WindowManager.LayoutParams.FLAG_FULLSCREEN);  //全屏  
	    // This must come before setContentView below, because Android rejects window features
	    // requested after the content is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    int iScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int iScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		// Either dimension at or below its limit turns four-display mode off, for example 320x800
		// or 720x480.
		if(iScreenWidth <= 320 || iScreenHeight <= 480)
		{
			GlobalDefine.m_bNeedFourDisMode = false;
		}
		
		//系统初始化
		GlobalDefine.SetRealScreen(iScreenWidth, iScreenHeight);
		GlobalDefine.SetMobilePath(this.getApplication().getFilesDir().getAbsolutePath());
		GlobalDefine.m_GlobalContext = this;
		GlobalDefine.ReadConfigure();
		GlobalDefine.m_iActivity = this;
		
		m_iMainView = new MainView(getApplicationContext());
		setContentView(m_iMainView, new AbsoluteLayout.LayoutParams(iScreenWidth, iScreenHeight, 0, 0));
		m_iMainView.SetupUI();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		switch (keyCode) {  
	        case KeyEvent.KEYCODE_BACK:  
	        	m_iMainView.ReturnKeyResponse();
	            //这里写不退出的功能  
	            break;			
		}
		// Every key returns false, so none is reported as consumed, and super.onKeyDown is not
		// called.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		wl.release();
		wifiLock.release();
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		if(m_iMainView != null)
		{
			m_iMainView.RealLogoff();
		}
		super.onStop();
	}
}
