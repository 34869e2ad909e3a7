/*
 * Pairs a display title with an Integer value, both set once in the constructor and only read
 * after that.
 */
package com.evbedor.monitor;

public class BaseSpinnerItem {
	
	private String 		m_strTitle = "";
	private Integer		m_iItemValue = 0;
	
	public BaseSpinnerItem(String strTitle,Integer iItemValue) {
		m_strTitle = strTitle;
		m_iItemValue = iItemValue;
	}
	
	public String GetItemTitle() {
		return m_strTitle;
	}
	
	public Integer GetItemValue() {
		return m_iItemValue;
	}
}
