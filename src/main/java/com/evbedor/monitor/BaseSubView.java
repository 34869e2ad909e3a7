/*
 * Acts as a base layout that gives helpers for building absolute-positioned screens. Each Add
 * helper creates a widget, gives it AbsoluteLayout params from width, height, left and top, adds
 * it to the given ViewGroup and returns it so the caller can adjust it further. The class also
 * handles a modal progress overlay. ShowProgressView builds a UIModelView with a half-transparent
 * stretched background image and a centred ProgressBar. UpdateProgressView fits the overlay to the
 * host view's current size, and HideProgressView removes it. SetProgressViewMode,
 * UpdateProgressView and HideProgressView only act while an overlay exists, so ShowProgressView
 * has to come first.
 */
package com.evbedor.monitor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class BaseSubView extends AbsoluteLayout {
	
	public AbsoluteLayout m_iParent = null;
	
	/**
	 * Non-null from ShowProgressView until HideProgressView; the two fields below point at
	 * children of this overlay.
	 */
	public UIModelView	m_iPorgressBGView = null;
	public ProgressBar	m_iProgressBar = null;
	public ImageView	m_iProgressBGImageView = null;

	public BaseSubView(Context context) {
		super(context);
	}
	
	public void SetParent(AbsoluteLayout iView) {
		m_iParent = iView;
	}
	
	public void SetProgressViewMode() {
		if ( m_iPorgressBGView != null ) {
			m_iPorgressBGView.EnterModel();
		}
	}
	
	/**
	 * Call HideProgressView before showing the overlay again. A second call overwrites these
	 * fields, and the earlier overlay stays in its parent with no field left to remove it by.
	 */
	public void ShowProgressView( Context context,ViewGroup view, int iViewWidth, int iViewHeight, int iViewLeft, int iViewTop) {

		m_iPorgressBGView = new UIModelView(context);
		m_iPorgressBGView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				iViewWidth, iViewHeight, iViewLeft, iViewTop));
    	m_iPorgressBGView.setBackgroundColor(0);
    	
    	m_iProgressBGImageView = this.AddImageViewToView(context, m_iPorgressBGView, 
    			R.drawable.title_bg, iViewWidth, iViewHeight, 0, 0);
    	
    	// The int alpha runs from 0 to 255, so 125 leaves the background image about half opaque.
    	m_iProgressBGImageView.setAlpha(125);
    	// FIT_XY stretches the image to the overlay's full width and height, whatever its aspect
    	// ratio.
    	m_iProgressBGImageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	
    	final int PROGRESS_BAR_WIDTH = GlobalDefine.GetXScale(40);
    	final int PROGRESS_BAR_HEIGHT = GlobalDefine.GetYScale(40);
    	
    	m_iProgressBar = new ProgressBar(context);
    	// Centres the bar with integer division; with a 401-wide overlay and a 40-wide bar, left
    	// is (401-40)/2 = 180.
    	m_iProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				PROGRESS_BAR_WIDTH, PROGRESS_BAR_HEIGHT, 
				(iViewWidth - PROGRESS_BAR_WIDTH)/2, 
				(iViewHeight - PROGRESS_BAR_HEIGHT)/2));
    	
    	m_iPorgressBGView.addView(m_iProgressBar);
    	// Added last, so it is drawn above the view's existing children.
    	view.addView(m_iPorgressBGView);
	}
	
	public void HideProgressView(ViewGroup view) {
		if ( m_iPorgressBGView != null ) {
			// Pass the same view the overlay was added to. The field is then cleared, so Update
			// and SetProgressViewMode skip until the next show.
			view.removeView(m_iPorgressBGView);
			
			m_iPorgressBGView = null;
		}
	}
	
	public void UpdateProgressView(ViewGroup view) {
		// The sizes are read before the null check, so the view needs layout params even when no
		// overlay is showing.
		int iViewWidth = view.getLayoutParams().width;
		int iViewHeight = view.getLayoutParams().height;
		
		if ( m_iPorgressBGView != null ) {
			// Unlike ShowProgressView, the overlay is pinned at 0,0 and sized to the whole view.
			m_iPorgressBGView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					iViewWidth, iViewHeight, 0, 0));
			
			m_iProgressBGImageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					iViewWidth, iViewHeight, 0, 0));
			
			final int PROGRESS_BAR_WIDTH = GlobalDefine.GetXScale(40);
	    	final int PROGRESS_BAR_HEIGHT = GlobalDefine.GetYScale(40);
	    	
	    	// Recentred by the same arithmetic as in ShowProgressView, so it stays in the middle
	    	// after a resize.
	    	m_iProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
					PROGRESS_BAR_WIDTH, PROGRESS_BAR_HEIGHT, 
					(iViewWidth - PROGRESS_BAR_WIDTH)/2, 
					(iViewHeight - PROGRESS_BAR_HEIGHT)/2));
		}
	}
	
	public ImageView AddImageViewToView( Context context,ViewGroup iParent,int iResourceID,int iViewWidth,int iViewHeight,int iViewLeft,int iViewTop) {
		ImageView pBGImage = new ImageView(context);
		pBGImage.setLayoutParams(new AbsoluteLayout.LayoutParams(
				iViewWidth, iViewHeight, iViewLeft, iViewTop));
		
		pBGImage.setImageResource(iResourceID);
		iParent.addView(pBGImage);
		
		return pBGImage;
	}
	
	public AbsoluteLayout AddOneABSLayout(Context context,ViewGroup view, int iViewWidth,int iViewHeight,int iViewLeft,int iViewTop) {
    	AbsoluteLayout iNewLayout = new AbsoluteLayout(context);
    	iNewLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				iViewWidth, iViewHeight, iViewLeft, iViewTop));
    	
    	view.addView(iNewLayout);
    	
    	return iNewLayout;
    }
	
	public TextView AddTextViewToLayOut(Context context,ViewGroup view, String strText, int iViewWidth,int iViewHeight,int iViewLeft,int iViewTop) {
    	TextView iNewTextView = new TextView(context);
    	// strText must be non-null, because toCharArray is called on it; the same holds in
    	// AddButtonToLayout.
    	iNewTextView.setText(strText.toCharArray(), 0, strText.length());
    	iNewTextView.setBackgroundColor(0);
    	
    	iNewTextView.setGravity(Gravity.CENTER_VERTICAL);
    	
    	iNewTextView.setTextColor(Color.WHITE);
    	
    	iNewTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				iViewWidth, iViewHeight, iViewLeft, iViewTop));
    	
		view.addView(iNewTextView);
		
		return iNewTextView;
    }
	
	public EditText AddEditTextToLayOut(Context context,ViewGroup view, String strText, int iViewWidth,int iViewHeight,int iViewLeft,int iViewTop) {
    	EditText iEidtView = new EditText(context);
    	iEidtView.setText(strText);
    	iEidtView.setBackgroundColor(0);
    	
    	iEidtView.setGravity(Gravity.CENTER_VERTICAL);
    	
    	iEidtView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				iViewWidth, iViewHeight, iViewLeft, iViewTop));
    	
		view.addView(iEidtView);
		
		return iEidtView;
    }
	
	public ImageButton AddBGImageButtonToLayout(Context context,ViewGroup view,int iNormalImageID,int iViewWidth,int iViewHeight,int iViewLeft,int iViewTop) {
    	ImageButton iNewButton = new ImageButton(context);
    	iNewButton.setBackgroundColor(0);
    	// The image is set as the background, so it is stretched to the button's bounds instead of
    	// drawn as button content.
    	iNewButton.setBackgroundResource(iNormalImageID);
    	
    	iNewButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
				iViewWidth, iViewHeight, iViewLeft, iViewTop)); 
    	
    	view.addView(iNewButton);
    	
    	return iNewButton;
    }
    public Button AddButtonToLayout(Context context,ViewGroup view, String strText, int iViewWidth,int iViewHeight,int iViewLeft,int iViewTop) {
    	Button iNewButton = new Button(context);
    	iNewButton.setText(strText.toCharArray(), 0, strText.length());
    	iNewButton.setBackgroundColor(0);
    	iNewButton.setGravity(Gravity.CENTER);
    	
    	iNewButton.setTextColor(Color.WHITE);
    	
    	iNewButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
				iViewWidth, iViewHeight, iViewLeft, iViewTop));
    	
		view.addView(iNewButton);
		
		return iNewButton;
    }
    
    public UIComboBox AddComboToLayout(Context context,UIComboBoxInterface iDelegate,ViewGroup view, ArrayList<BaseSpinnerItem> iItemArray, int iViewWidth,int iViewHeight,int iViewLeft,int iViewTop) {
    	
    	UIComboBox iCombo = new UIComboBox(context, iDelegate, iItemArray, 0);
    	
    	// The layout params are in place before SetupUI runs and before the combo is added to
    	// view.
    	iCombo.setLayoutParams(new AbsoluteLayout.LayoutParams(
				iViewWidth, iViewHeight, iViewLeft, iViewTop));
    	
    	iCombo.SetupUI();
    	
    	view.addView(iCombo);
    	
    	return iCombo;
    }
    
    /**
     * Unlike the text and button helpers, this one keeps the CheckBox's default background and
     * text colour.
     */
    public CheckBox AddCheckBoxToLayout(Context context,ViewGroup view, String strText, boolean bChecked, int iViewWidth,int iViewHeight,int iViewLeft,int iViewTop) {
    	CheckBox iCheckBox = new CheckBox(context);
    	iCheckBox.setText(strText);
    	iCheckBox.setLayoutParams(new AbsoluteLayout.LayoutParams(
				iViewWidth, iViewHeight, iViewLeft, iViewTop));
    	
    	iCheckBox.setChecked(bChecked);
    	
    	view.addView(iCheckBox);
    	
    	return iCheckBox;
    }
}
