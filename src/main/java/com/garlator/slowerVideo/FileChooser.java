package com.garlator.slowerVideo;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the external storage folder, where Recorder writes, and returns the chosen file's path to
 * the caller under the "path1" extra.
 */
public class FileChooser extends ListActivity {
	File root;
	/**
	 * Holds the File behind each row at the same index as the adapter's names, so a click position
	 * maps straight to its file; fill rebuilds both together.
	 */
	ArrayList<File> files = new ArrayList<File>();
	Intent resultIntent = new Intent();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = Environment.getExternalStorageDirectory();
		fill(root);
	}

	/**
	 * Shows the folders and files of dir, one row each. Below the storage folder a ".." row comes
	 * first and goes back up.
	 */
	private void fill(File dir) {
		files.clear();
		ArrayList<String> names = new ArrayList<String>();
		// Only the storage folder itself gets no ".." row, so browsing never goes above it.
		if (!dir.equals(root)) {
			files.add(dir.getParentFile());
			names.add("..");
		}
		File[] list = dir.listFiles();
		// listFiles gives null for a folder that can't be read, leaving only the ".." row.
		if (list != null) {
			// Files sort by path, so rows come in name order.
			Arrays.sort(list);
			for (File f : list) {
				files.add(f);
				names.add(f.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.file_view,
				R.id.TextView01, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = files.get(position);
		if (f.isDirectory()) {
			fill(f);
		} else {
			// The caller reads this extra in onActivityResult to fill its path field.
			resultIntent.putExtra("path1", f.getAbsolutePath());
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	}

	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}
}
