/*
 * Tests Recorder, the capture activity that main starts for "New Recording" or its record button,
 * with a back camera and camcorder profile registered before each test. open builds the Recorder
 * from main's started intent and sends surfaceCreated to every callback on the fake surface
 * holder. record then also answers the name dialog. ShadowMediaRecorder states show when the
 * recorder is prepared, recording and released, and returnTo hands the Recorder's result back to
 * main so the path field can be checked.
 */
package com.garlator.slowerVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	SlowerVideoActivity main;
	Intent started;

	/** The device's part: a back camera with a high quality camcorder profile. */
	@Before
	public void camera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile
				.createProfile(30, 1, 2, 3, 5000000, 30, 1280, 720, 3, 96000, 44100, 1));
		main = SlowerVideoActivityTest.start();
	}

	/** Opens the Recorder that main started and lets its surface come up. */
	Recorder open() {
		// Idling first lets main's click work run so that an activity has been started before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		started = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Recorder.class.getName(), started.getComponent().getClassName());
		Recorder recorder = Robolectric.buildActivity(Recorder.class, started).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder =
				shadowOf((SurfaceView) recorder.findViewById(R.id.surfaceView1)).getFakeSurfaceHolder();
		// The surface callbacks run only when called here; each registered callback gets
		// surfaceCreated, as it would when a real surface appears.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return recorder;
	}

	/** Opens the Recorder and enters the name. */
	Recorder record(String name) {
		Recorder recorder = open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter Recording Name", shadowOf(dialog).getTitle());
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("default", input.getText().toString());
		input.setText(name);
		// The neutral button confirms the name, and idling runs whatever that posts before the
		// recorder is inspected.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return recorder;
	}

	void returnTo(Recorder recorder) {
		shadowOf(main).receiveResult(started, shadowOf(recorder).getResultCode(),
				shadowOf(recorder).getResultIntent());
	}

	@Test
	public void newRecordingReturnsTheClipPath() {
		// The negative button of main's start dialog is "New Recording".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		Recorder recorder = record("clip1.mp4");
		ShadowMediaRecorder media = shadowOf(recorder.recorder);
		// The entered name is put after "/sdcard/", and the recorder is already prepared before
		// Rec is pressed.
		assertEquals("/sdcard/clip1.mp4", media.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, media.getState());

		Button rec = recorder.findViewById(R.id.rec);
		rec.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, media.getState());
		assertEquals("Stop", rec.getText().toString());
		// A second press stops recording, releases the recorder and finishes with RESULT_OK, which
		// main turns into the clip's path.
		rec.performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, media.getState());
		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		returnTo(recorder);
		assertEquals("/sdcard/clip1.mp4",
				((EditText) main.findViewById(R.id.path)).getText().toString());
	}

	@Test
	public void emptiedNameRecordsToDefaultAndBackCancels() {
		main.findViewById(R.id.record).performClick();
		// An emptied name falls back to "default" for the output file.
		Recorder recorder = record("");
		assertEquals("/sdcard/default", shadowOf(recorder.recorder).getOutputPath());
		recorder.onBackPressed();
		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
	}

	@Test
	public void recordBeforeANameIsEnteredAsksForOneAndALostSurfaceReturnsNoPath() {
		main.findViewById(R.id.record).performClick();
		Recorder recorder = open();
		// Cancelling leaves no name, so Rec only shows a toast and keeps its "Record" label.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Button rec = recorder.findViewById(R.id.rec);
		rec.performClick();
		assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());
		assertEquals("Record", rec.getText().toString());

		SurfaceView view = recorder.findViewById(R.id.surfaceView1);
		// Losing the surface finishes the Recorder without a path, and main then shows "Error
		// Selecting File".
		recorder.surfaceDestroyed(view.getHolder());
		assertTrue(recorder.isFinishing());
		returnTo(recorder);
		assertEquals("Error Selecting File",
				((EditText) main.findViewById(R.id.path)).getText().toString());
	}
}
