/*
 * Supplies the rows for a drop-down list of BaseSpinnerItem entries, each row a LinearLayout
 * holding one TextView with the item's title. It also keeps at most one row highlighted.
 * setSelectedItem records an index, getView highlights the row built for that index, and
 * ItemClicked moves the highlight background from the old row to the new one. A click on a row
 * also reports the row's id, which is its position, to the owning UIComboBox through
 * SetSelectedRow.
 */
package com.evbedor.monitor;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BaseSpinnerAdapter extends BaseAdapter {
	
	private Context 	m_iContext = null;
	/**
	 * Held by reference, so changes the caller makes to the list show up in getCount and getItem.
	 */
	private ArrayList<BaseSpinnerItem> m_iItemList = null;
	
	/**
	 * The row view that currently has the select_bg background, or null when no row has it.
	 */
	private View		m_iSelectedRow = null;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedItem is called.
	 */
	private int			m_iSelectedIndex = -1;
	private UIComboBox	m_iParent = null;
	
	public BaseSpinnerAdapter(Context context, ArrayList<BaseSpinnerItem> iList, UIComboBox iParent) {
		m_iContext = context;
		m_iItemList = iList;
		
		m_iParent = iParent;
	}
	
	@Override
	public int getCount() {
		return m_iItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_iItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position; rows also get setId(position), which lets the click handler
		// turn v.getId() back into a list index.
		return position;
	}
	
	public void setSelectedItem(int iPosition) {
		m_iSelectedIndex = iPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	// Rows are built only when convertView is null; a recycled row is given this position's
    	// title, id and highlight.
    	if ( convertView == null) {
    		// The parent must already have layout params, and its width becomes the row text
    		// width.
    		int iViewWidth = parent.getLayoutParams().width;
    		BaseSpinnerItem iItem = m_iItemList.get(position);
    		
    		LinearLayout iNewLayout = new LinearLayout(this.m_iContext);
    		iNewLayout.setBackgroundColor(0);
    		
    		TextView iTextView = new TextView(this.m_iContext);
    		iTextView.setLayoutParams(new AbsoluteLayout.LayoutParams(
    				iViewWidth, 
    				GlobalDefine.GetYScale(GlobalDefine.TABLE_ROW_HEIGHT), 
    				0, 
    				0));
    		iTextView.setGravity(Gravity.CENTER_VERTICAL);
    		iTextView.setTextSize(15.0f);
        	iTextView.setTextColor(Color.BLACK);
        	// The two leading spaces indent the title, and recycled rows below use the same
        	// padding.
        	iTextView.setText("  " + iItem.GetItemTitle());
        	
        	iNewLayout.addView(iTextView);
        	
        	convertView = iNewLayout;
        	// The click listener reads this id when the row is clicked, so it must equal the
        	// position.
        	convertView.setId(position);
        	
        	if (position == m_iSelectedIndex) {
        		//if the item is selected, set the highlight background
        		ItemClicked(convertView);
        	}
        	
        	// The listener is attached only once, when the row is created; recycled rows keep it
        	// and report whatever id they carry at click time.
        	convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ItemClicked(v);
					
					if (BaseSpinnerAdapter.this.m_iParent != null) {
						BaseSpinnerAdapter.this.m_iParent.SetSelectedRow(v.getId());
					}
				}
        		
        	});
    	} else {
    		((TextView) ((LinearLayout) convertView).getChildAt(0)).setText("  " + m_iItemList.get(position).GetItemTitle());
    		// A recycled row is given its new position as id, so a later click reports the
    		// position it now shows.
    		convertView.setId(position);
    		if (position == m_iSelectedIndex) {
    			ItemClicked(convertView);
    		} else if (convertView == m_iSelectedRow) {
    			ItemClicked(null);
    		}
    	}
		return convertView;
	}
	
	/**
	 * Does nothing when v is already the highlighted row. Otherwise the old row gets select_no_bg
	 * and v gets select_bg; passing null only clears the old row.
	 */
	void ItemClicked(View v) {
		if ( m_iSelectedRow != v) {
        	if ( m_iSelectedRow != null ) {
        		m_iSelectedRow.setBackgroundColor(0);
        		m_iSelectedRow.setBackgroundResource(R.drawable.select_no_bg);
        	}
        	
        	m_iSelectedRow = v;
        	
        	if ( m_iSelectedRow != null ) {
        		//set the row selected
        		m_iSelectedRow.setBackgroundResource(R.drawable.select_bg);
        	}
        }
	}

}
