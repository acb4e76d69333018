/*
 * Shows one folder at a time in a plain ListView. Row 0 moves to the parent folder, and every
 * other row maps, shifted by one, onto the sorted entries of that folder. Tapping a folder reloads
 * the list in place and updates path and files. Tapping a file returns its absolute path as the
 * result and closes the screen.
 */
package com.garmefen.plc2relayonoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

// lets the user browse the folders, starting at external storage, and pick a file;
// the picked file's path comes back in the extra "some_key"
public class FileExplore extends Activity {

	private File path;
	private File[] files;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		setContentView(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the ".." row. At the root, where getParentFile is null, the tap does
				// nothing.
				if (position == 0) {
					if (path.getParentFile() != null) loadFileList(path.getParentFile());
				} else if (files[position - 1].isDirectory()) {
					loadFileList(files[position - 1]);
				} else {
					Intent intent = new Intent();
					intent.putExtra("some_key", files[position - 1].getAbsolutePath());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		loadFileList(Environment.getExternalStorageDirectory());
	}

	// lists the folder's entries after ".." (up)
	private void loadFileList(File dir) {
		path = dir;
		files = dir.listFiles();
		// listFiles gives null for a folder it cannot read. The empty array still leaves the ".."
		// row, so the user can go back up.
		if (files == null) files = new File[0];
		// File.compareTo compares path names, so entries appear in name order.
		Arrays.sort(files);
		String[] names = new String[files.length + 1];
		names[0] = "..";
		for (int i = 0; i < files.length; i++) {
			names[i + 1] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		setTitle(dir.getAbsolutePath());
	}
}
