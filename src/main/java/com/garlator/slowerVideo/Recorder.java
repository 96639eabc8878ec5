/*
 * Records a camera clip with microphone audio to external storage and reports its path back to the
 * caller. Creating the activity builds the recorder and waits for the preview surface. Once the
 * surface exists, a name dialog sets fileName, then configures and prepares the recorder. The
 * button starts recording on its first press; on the second it stops, releases and finishes with
 * the path in the "path1" extra. Losing the surface also ends the activity, and pressing back ends
 * it with a canceled result.
 */
package com.garlator.slowerVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

public class Recorder extends Activity implements SurfaceHolder.Callback{
	SurfaceView cameraView;
	MediaRecorder recorder;
	Button rec;
	SurfaceHolder holder;
	/**
	 * True from the start press until the stop press; surfaceDestroyed reads it to decide whether
	 * stop is needed before release.
	 */
	boolean recording;
	Intent resultIntent = new Intent();
	Dialog pathtime;
	EditText path;
	EditText editText;
	Button set;
	String fileName;
	public Recorder() {
		recording = false;
		fileName = null;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		recorder = new MediaRecorder();
		setContentView(R.layout.recorder); // create our view from this xml
		cameraView = (SurfaceView) findViewById(R.id.surfaceView1); // get the
																	// SurfaceView
		holder = cameraView.getHolder();
		  
		// Ties setup to the surface lifecycle: surfaceCreated opens the name dialog, and only that
		// dialog's Ok configures the recorder.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		rec = (Button) findViewById(R.id.rec);
		editText = (EditText) findViewById(R.id.editText1);

		rec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// fileName stays null until the name dialog's Ok, which replaces an empty entry
				// with "default".
				if (fileName != null) {

					// Second press: the recorder is stopped and released before finish, so the
					// file is finalized by the time the caller reads the path.
					if (recording) {
						resultIntent.putExtra("path1", "/sdcard/"+fileName);
						setResult(Activity.RESULT_OK, resultIntent);
						recorder.stop();
						recording = false;
						recorder.release();
						finish();

					} else {
						recording = true;
						rec.setText("Stop");
						recorder.start(); // Recording is now started
					}
				} else {
					Toast
							.makeText(getBaseContext(),
									"Please enter a file name",
									Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void initRecorder() {

		// MediaRecorder requires the sources to be set before setProfile, which then applies
		// output format, encoders and size from the high-quality profile; the single audio channel
		// set afterwards overrides the profile's channel count.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		CamcorderProfile cpHigh = CamcorderProfile
				.get(CamcorderProfile.QUALITY_HIGH);
		recorder.setProfile(cpHigh);
		recorder.setAudioChannels(1);
		recorder.setMaxDuration(25000); // 25 seconds
		recorder.setMaxFileSize(5000000); // Approximately 5 megabytes
		recorder.setOutputFile("/sdcard/"+fileName);
		prepareRecorder();

	}

	private void prepareRecorder() {
		// The preview surface has to be attached before prepare; if prepare fails, the activity
		// simply closes.
		recorder.setPreviewDisplay(holder.getSurface());

		try {

			recorder.prepare();

		} catch (IllegalStateException e) {

			e.printStackTrace();

			finish();

		} catch (IOException e) {

			e.printStackTrace();

			finish();

		}

	}

	public void surfaceCreated(SurfaceHolder holder) {
		requestPath();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * When the surface goes away, a running recording is stopped and the recorder released, and
	 * the activity ends rather than trying to resume.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (recording) {
			recorder.stop();
			recording = false;
		}

		recorder.release();
		finish();
	}

	public void onBackPressed() {
		// resultIntent carries no path1 extra here, so the caller's onActivityResult treats this
		// as no file chosen.
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();

	}

	public void requestPath() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Enter Recording Name");
		final EditText input = new EditText(this);
		alertbox.setView(input);
        // Pre-filled name; a cleared field still ends up as default through the check in the Ok
        // handler.
        input.setText("default");
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				fileName = input.getText().toString();
		        if(fileName == null || fileName.length() == 0) {
		        	fileName = "default";
		        }
		        initRecorder();
			}
		});
		alertbox.show();
	}
}
