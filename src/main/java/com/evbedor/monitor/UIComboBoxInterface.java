/*
 * Callback that SetSelectedRow, and so SetSelectedRowByValue, calls once a row is chosen.
 */
package com.evbedor.monitor;

interface UIComboBoxInterface {
	void UIComboBoxInterface_ItemChoosed(UIComboBox iComboBox);
}
