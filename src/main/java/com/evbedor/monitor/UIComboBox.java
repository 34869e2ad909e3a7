/*
 * A drop-down picker: a text label with an arrow that, when tapped, opens an AlertDialog holding a
 * ListView of the items through BaseSpinnerAdapter. The chosen index lives in m_iSelectIndex.
 * SetSelectedRow updates the label, tells the UIComboBoxInterface delegate and closes the dialog,
 * while SetSelectedRowNoNotify does the same without telling the delegate. SetupUI must run after
 * the layout params are set and before any selection or enable call, because it reads the size and
 * creates the label.
 */
package com.evbedor.monitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class UIComboBox extends AbsoluteLayout {

	private ArrayList<BaseSpinnerItem> m_iItemList = null;
	private int m_iSelectIndex = 0;
	private BaseSpinnerAdapter m_iSpinnerAdapter = null;
	private ListView m_pListView = null;
	private AlertDialog m_iAlertDialog = null;
	private TextView m_iTextView = null;
	private UIComboBoxInterface m_iDelegate = null;
	
	/**
	 * The list is kept by reference, and the index is applied to the label only once SetupUI runs.
	 */
	public UIComboBox(Context context, UIComboBoxInterface iDelegate, ArrayList<BaseSpinnerItem> iItemArray, int iSelcectRowIndex) {
		super(context);
		m_iDelegate = iDelegate;
		m_iItemList = iItemArray;
		m_iSelectIndex = iSelcectRowIndex;
	}
	
	public void SetComboBoxItemArray(ArrayList<BaseSpinnerItem> iItemArray)
	{
		m_iItemList = iItemArray;
		SetComboxBoxEnable(m_iItemList.size() > 0);
	}
	
	public void SetComboxBoxEnable(boolean bEnable)
	{
		// An empty list forces the disabled state even when enabling is requested.
		if(bEnable && m_iItemList.size() <= 0)
		{
			bEnable = false;
		}
		this.setEnabled(bEnable);
		m_iTextView.setEnabled(bEnable);
	}
	
	public void	SetupUI()
	{
		int iViewWidth = this.getLayoutParams().width;
		int iViewHeight = this.getLayoutParams().height;
		
		m_iTextView = new TextView(this.getContext());
		m_iTextView.setLayoutParams(new LayoutParams(iViewWidth, iViewHeight, 0, 0));
		m_iTextView.setBackgroundColor(Color.TRANSPARENT);
		m_iTextView.setGravity(Gravity.CENTER_VERTICAL);
		m_iTextView.setTextColor(Color.DKGRAY);
		ImageView iImageView = new ImageView(this.getContext());
		// The arrow is a square as tall as the view, placed at the right edge: a 300x50 box puts
		// it at x=250.
		iImageView.setLayoutParams(new LayoutParams(iViewHeight, iViewHeight, iViewWidth - iViewHeight, 0));
		iImageView.setImageResource(R.drawable.choose);
		iImageView.setScaleType(ScaleType.FIT_CENTER);
		addView(m_iTextView);
		addView(iImageView);
        this.setOnClickListener(new OnClickListener() 
        {    
        	public void onClick(View v)
            {
        		UIComboBox.this.HandleClickResponse();
            }
        });
		// The non-notifying setter is used so that building the UI does not call the delegate.
		SetSelectedRowNoNotify(m_iSelectIndex);
		SetComboxBoxEnable(m_iItemList.size() > 0);
	}
	
	void HandleClickResponse()
	{
		// The dialog is built from GlobalDefine.m_GlobalContext, which MainActivity sets to
		// itself, rather than from this view's context.
		m_iAlertDialog = new AlertDialog.Builder(GlobalDefine.m_GlobalContext).create();
		m_iAlertDialog.show();
		m_iAlertDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog){
				m_iAlertDialog.dismiss();
				m_iAlertDialog = null;
			}
		});
		int iDialogWidth = GlobalDefine.GetXScale(400);
		int iItemHeight = GlobalDefine.GetYScale(GlobalDefine.TABLE_ROW_HEIGHT);
		int iEdgeWidth = GlobalDefine.GetXScale(3);
		// The height fits all rows plus both edges and 5 pixels, capped at 700: 5 rows of 60 with
		// an edge of 3 give 300+6+5=311.
		int iDialogHeight = m_iItemList.size() * iItemHeight + iEdgeWidth * 2 + 5;
		if(iDialogHeight > 700)
		{
			iDialogHeight = 700;
		}
		AbsoluteLayout iNewLayout = new AbsoluteLayout(this.getContext());
		iNewLayout.setLayoutParams(new LayoutParams(iDialogWidth, iDialogHeight, 0, 0));
		ShapeDrawable dialogDrawable = new ShapeDrawable(new RoundRectShape(new float[] { 3, 3, 3, 3,3, 3, 3, 3 }, null, null));
		dialogDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		iNewLayout.setBackgroundDrawable(dialogDrawable);
		m_iAlertDialog.setContentView(iNewLayout);
		
		m_pListView = new ListView(this.getContext());
		m_pListView.setLayoutParams(new LayoutParams(iDialogWidth - iEdgeWidth * 2, iDialogHeight - iEdgeWidth * 2, iEdgeWidth, iEdgeWidth));
		m_iSpinnerAdapter = new BaseSpinnerAdapter(this.getContext(), m_iItemList, this);
		m_pListView.setAdapter(m_iSpinnerAdapter);
		m_pListView.setCacheColorHint(Color.TRANSPARENT);
		m_pListView.setScrollingCacheEnabled(false);
		m_pListView.setDivider(new ColorDrawable(Color.GRAY));
		m_pListView.setDividerHeight(1);
		iNewLayout.addView(m_pListView);
		// Highlights the current index in the newly built list.
		m_iSpinnerAdapter.setSelectedItem(m_iSelectIndex);
	}
	
	public void SetSelectedRowNoNotify(int iIndex)
	{
		// Only indexes past the end are rejected, and in that case the selection and label stay
		// unchanged.
		if(iIndex >= m_iItemList.size())
		{
			System.out.println("Invalid index");
		}else{
			m_iSelectIndex = iIndex;
			BaseSpinnerItem iItem = m_iItemList.get(m_iSelectIndex);
			m_iTextView.setText("  " + iItem.GetItemTitle());
			if(m_iAlertDialog != null)
			{
				m_iAlertDialog.dismiss();
				m_iAlertDialog = null;
			}
		}
	}
	
	public void SetSelectedRow(int iIndex)
	{
		if(iIndex >= m_iItemList.size())
		{
			System.out.println("Invalid index");
		}else{
			m_iSelectIndex = iIndex;
			BaseSpinnerItem iItem = m_iItemList.get(m_iSelectIndex);
			m_iTextView.setText("  " + iItem.GetItemTitle());
			// The delegate is called after the index and label change, so GetValue inside the
			// callback already returns the new value.
			if(m_iDelegate != null)
			{
				m_iDelegate.UIComboBoxInterface_ItemChoosed(this);
			}
			if(m_iAlertDialog != null)
			{
				m_iAlertDialog.dismiss();
				m_iAlertDialog = null;
			}
		}
	}
	
	public void SetSelectedRowByValue(int iValue)
	{
		// Selects the first item whose value matches and notifies the delegate; if nothing
		// matches, nothing changes.
		for(int i = 0; i < m_iItemList.size(); i++)
		{
			BaseSpinnerItem iItem = m_iItemList.get(i);
			if(iItem.GetItemValue() == iValue)
			{
				SetSelectedRow(i);
				break;
			}
		}
	}
	
	public Integer GetValue()
	{
		// Returns 0 when the index is past the end, for example index 0 on an empty list.
		if(m_iSelectIndex > m_iItemList.size() - 1)
		{
			return 0;
		}else{
			BaseSpinnerItem iItem = m_iItemList.get(m_iSelectIndex);
			return iItem.GetItemValue();
		}
	}

}
