/*
 * Shows one folder at a time in a ListView and lets the user walk the tree. Refresh rebuilds the
 * adapter rows from m_strPath. onItemClick either reports the CHOOSE row's path through the
 * callback, or moves m_strPath to the clicked row's path when that path is a directory and then
 * refreshes. Refresh always adds the three fixed rows first, so the CHOOSE row sits at position 2
 * and carries the folder being shown. Clicking a file row does nothing.
 */
package com.evbedor.monitor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Folder picker listing one folder: rows to go to the root, up one level and to choose this
 * folder, then its sub-folders and the files that end with the suffix. Choosing hands the folder
 * to the callback as Bundle "path".
 */
public class FileSelectView extends ListView implements AdapterView.OnItemClickListener {
	static final String ROOT = "/";
	static final String PARENT = "返回上级";
	static final String FOLDER = ".";
	static final String CHOOSE = "选择这个文件夹";
	static final String FILE = "";

	private CallbackBundle m_iCallback = null;
	private String m_strSuffix = null;
	/**
	 * Icon resource ids keyed by ROOT, PARENT, CHOOSE, FOLDER or the suffix; the FILE key is
	 * looked up for any key that has no entry.
	 */
	private Map<String, Integer> m_iImages = null;
	/**
	 * Starts at the filesystem root and only changes to a path that tested as a directory.
	 */
	private String m_strPath = ROOT;

	public FileSelectView(Context context, int iType, CallbackBundle iCallback, String strSuffix, Map<String, Integer> iImages) {
		super(context);
		m_iCallback = iCallback;
		m_strSuffix = strSuffix;
		m_iImages = iImages;
		setOnItemClickListener(this);
		Refresh();
	}

	/**
	 * The keys "name", "path" and "img" must match the from-keys handed to SimpleAdapter in
	 * Refresh and the keys onItemClick reads back.
	 */
	private Map<String, Object> Row(String strName, String strPath, String strImageKey) {
		Map<String, Object> iRow = new HashMap<String, Object>();
		iRow.put("name", strName);
		iRow.put("path", strPath);
		iRow.put("img", m_iImages.containsKey(strImageKey) ? m_iImages.get(strImageKey) : m_iImages.get(FILE));
		return iRow;
	}

	private void Refresh() {
		List<Map<String, Object>> iRows = new ArrayList<Map<String, Object>>();
		File iFolder = new File(m_strPath);
		iRows.add(Row(ROOT, ROOT, ROOT));
		// At the root getParent() returns null, so the up row points back to the root.
		iRows.add(Row(PARENT, iFolder.getParent() == null ? ROOT : iFolder.getParent(), PARENT));
		iRows.add(Row(CHOOSE, m_strPath, CHOOSE));
		// listFiles returns null when the folder cannot be listed; then only the three fixed rows
		// are shown.
		File[] iFiles = iFolder.listFiles();
		if (iFiles != null) {
			// File compares by path name, so folders and matching files come in one name-ordered
			// run.
			Arrays.sort(iFiles);
			for (File iFile : iFiles) {
				if (iFile.isDirectory()) {
					iRows.add(Row(iFile.getName(), iFile.getAbsolutePath(), FOLDER));
				} else if (iFile.getName().toLowerCase().endsWith(m_strSuffix)) {
					iRows.add(Row(iFile.getName(), iFile.getAbsolutePath(), m_strSuffix));
				}
			}
		}
		setAdapter(new SimpleAdapter(getContext(), iRows, R.layout.filedialogitem,
				new String[] { "img", "name", "path" },
				new int[] { R.id.filedialogitem_img, R.id.filedialogitem_name, R.id.filedialogitem_path }));
	}

	@Override
	public void onItemClick(AdapterView<?> iParent, View iView, int iPosition, long lId) {
		@SuppressWarnings("unchecked")
		Map<String, Object> iRow = (Map<String, Object>) getItemAtPosition(iPosition);
		String strPath = (String) iRow.get("path");
		// Reporting the folder closes nothing here; what follows is up to the callback.
		if (CHOOSE.equals(iRow.get("name"))) {
			Bundle iBundle = new Bundle();
			iBundle.putString("path", strPath);
			m_iCallback.callback(iBundle);
		} else if (new File(strPath).isDirectory()) {
			m_strPath = strPath;
			Refresh();
		}
	}
}
