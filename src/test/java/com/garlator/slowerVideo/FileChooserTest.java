/*
 * Drives FileChooser through the main activity the way a user reaches it, checking both what the
 * list shows and what the main activity does with the result. The main activity's start dialog is
 * answered "Existing video", and the chooser is built from the intent the main activity started.
 * rows reads back each row's label, and tap clicks a row by that label, so the test can walk
 * folders by name. Results are handed back with receiveResult, and the path field is checked after
 * a pick and after a back press.
 */
package com.garlator.slowerVideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	/** The names that the rows of R.layout.file_view show. */
	static List<String> rows(FileChooser chooser) {
		ListView list = chooser.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.TextView01);
			names.add(row.getText().toString());
		}
		return names;
	}

	static void tap(FileChooser chooser, String name) {
		// The label's index is a valid FileChooser position because fill adds each file and its
		// name to its two lists in step.
		chooser.getListView().performItemClick(null, rows(chooser).indexOf(name), 0);
	}

	@Test
	public void existingVideoReturnsThePickedPathAndBackReturnsNone() throws Exception {
		// Robolectric's external storage folder is the root FileChooser lists; fill sorts the
		// entries, giving a.mp4, b.mp4, clips.
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "a.mp4").createNewFile();
		new File(storage, "b.mp4").createNewFile();
		File folder = new File(storage, "clips");
		folder.mkdir();
		File clip = new File(folder, "c.mp4");
		clip.createNewFile();

		SlowerVideoActivity main = SlowerVideoActivityTest.start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// Idling runs the work the click posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(FileChooser.class.getName(), started.getComponent().getClassName());
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, started).setup().get();
		assertEquals(Arrays.asList("a.mp4", "b.mp4", "clips"), rows(chooser));
		tap(chooser, "clips");
		assertEquals(Arrays.asList("..", "c.mp4"), rows(chooser));
		tap(chooser, "..");
		assertEquals(Arrays.asList("a.mp4", "b.mp4", "clips"), rows(chooser));
		tap(chooser, "clips");
		tap(chooser, "c.mp4");
		// The chooser's RESULT_OK and its "path1" extra are handed to main, which should put the
		// path in its field and show the frame rate toast.
		shadowOf(main).receiveResult(started, shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
		EditText path = main.findViewById(R.id.path);
		assertEquals(clip.getAbsolutePath(), path.getText().toString());
		assertEquals("Slide bar to select FrameRate!", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.searchView1).performClick();
		started = shadowOf(main).getNextStartedActivityForResult().intent;
		chooser = Robolectric.buildActivity(FileChooser.class, started).setup().get();
		// Back sets RESULT_CANCELED, and main then shows "Error Selecting File" in place of a
		// path.
		chooser.onBackPressed();
		shadowOf(main).receiveResult(started, shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
		assertEquals("Error Selecting File", path.getText().toString());
	}
}
