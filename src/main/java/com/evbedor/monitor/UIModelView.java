package com.evbedor.monitor;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

/**
 * Progress overlay. After EnterModel it takes every touch, so nothing under it reacts; before
 * that, touches pass through to the views beneath.
 */
public class UIModelView extends AbsoluteLayout {
	private boolean m_bModel = false;

	public UIModelView(Context context) {
		super(context);
	}

	/**
	 * There is no call that clears this; once set, touches stay blocked.
	 */
	public void EnterModel() {
		m_bModel = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// True takes the gesture away from child views as well.
		return m_bModel;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return m_bModel;
	}
}
