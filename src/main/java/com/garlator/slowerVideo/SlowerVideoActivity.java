/*
 * Plays a chosen video in slow motion by repeatedly pausing it and letting it run in short bursts.
 * The path comes from the launching intent's data, or from Recorder or FileChooser results that
 * onActivityResult writes into the path field; without intent data, quest asks which of the two to
 * open. Play hands the path to playVideo, which reloads it only when it differs from current and
 * then posts loop on mHandler. The loop, the Play, Stop and search handlers all share the playing
 * flag, current and the parity counter k, while progressPoll keeps the position bar in step until
 * onDestroy removes it.
 */
package com.garlator.slowerVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.Formatter;
import java.util.Locale;

public class SlowerVideoActivity extends Activity {

	Handler mHandler = new Handler();
	Handler qHandler = new Handler();
	Button mSearchView;
	Button mPlay;
	Button mStop;
	Button mRecord;
	SeekBar mSeekBar;
	SeekBar.OnSeekBarChangeListener mSeekListener;
	Button mSave;
	MediaRecorder mMediaRecord;
	MediaController mMediaCont;
	VideoView mVideoViewer;
	EditText mPath;
	String current;
	EditText mName;
	LinearLayout linearLayoutSave;
	FrameLayout mFrameLayout;
	TextView mCurrentTime;
	TextView mEndTime;
	RelativeLayout mRL;
	Button fulls;
	int play = 0;
	/**
	 * Pause half of each loop cycle in ms, copied from mSeekBar, so it ranges from 0 to 500.
	 */
	int pauseLength = 0;
	/**
	 * Parity counter for loop: even means the next run pauses, odd means it plays. It starts at 2
	 * so the first run pauses, and it is never reset between videos.
	 */
	int k = 2;
	int j = 0;
	/**
	 * Full-screen flag for the menu item, kept separately from the touch toggle v.
	 */
	int fs=0;
	int v = 1;
	StringBuilder mFormatBuilder;
	Formatter mFormatter;
	boolean mDragging;
	SeekBar seeky;
	boolean playing;
	int duration = 0;
	int position = 0;

	public SlowerVideoActivity() {
	}

	// Alternates pause (for pauseLength ms) and short playback bursts to slow the video down
	public Runnable loop = new Runnable() {
		public void run() {
			playing = true;
			// Clearing pending copies first keeps a single loop chain alive even when playVideo
			// posts it again.
			mHandler.removeCallbacks(loop);
			// Example with pauseLength 200: the video pauses for 200 ms, then plays for 20 ms, so
			// each 220 ms cycle advances about 20 ms of video, roughly one eleventh of normal
			// speed.
			if (k % 2 == 0) {
				mVideoViewer.pause();
				k++;
				mHandler.postDelayed(this, pauseLength);
			} else {
				mVideoViewer.start();
				k++;
				mHandler.postDelayed(this, 20);
			}

		}
	};
	public Runnable progressPoll = new Runnable() {
		public void run() {
			// seeky's maximum is the duration in ms, so its progress is a position in ms that the
			// seek listener passes straight to seekTo.
			seeky.setMax(mVideoViewer.getDuration());
			if (mVideoViewer != null) {
				seeky.setProgress(mVideoViewer.getCurrentPosition());
			}
			mHandler.removeCallbacks(progressPoll);
			// Reposts itself every 100 ms; the first run is posted through the video view 200 ms
			// after creation, which is why onDestroy clears both queues.
			mHandler.postDelayed(progressPoll, 100);

		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		
		mPlay = (Button) findViewById(R.id.play);
		mStop = (Button) findViewById(R.id.stop);
		mRecord = (Button) findViewById(R.id.record);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		mVideoViewer = (VideoView) findViewById(R.id.videoView);
		mSearchView = (Button) findViewById(R.id.searchView1);
		mFrameLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		linearLayoutSave = (LinearLayout) findViewById(R.id.linearLayout2);
		// Sets the pause range to 0..500 ms.
		mSeekBar.setMax(500);
		mVideoViewer.setClickable(true);
		mPath = (EditText) findViewById(R.id.path);
		mEndTime = (TextView) findViewById(R.id.TextView02);
		mCurrentTime = (TextView) findViewById(R.id.TextView01);
		mRL = (RelativeLayout)findViewById(R.id.relativeLayout1);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mVideoViewer.postDelayed(progressPoll, 200);
		seeky = (SeekBar) findViewById(R.id.seeky);
		Intent intent = getIntent();

		// When opened with a file, the path field is filled but playback waits for Play.
		if (intent.getData() != null) {
			try {
				Uri uri = intent.getData();
				mPath.setText(uri.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			quest();
		}


		mSearchView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Stopping and clearing current forces the next Play to reload whatever path comes
				// back from the chooser.
				mVideoViewer.stopPlayback();
				mHandler.removeCallbacks(loop);
				playing = false;
				current = null;
				Intent myIntent = new Intent(SlowerVideoActivity.this,
						FileChooser.class);
				SlowerVideoActivity.this.startActivityForResult(myIntent, 0);
			}

		});

		mVideoViewer.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch toggles the controls; v == 1 means they are visible.
                if(v == 1) {
                	seeky.setVisibility(View.GONE);
    				mSeekBar.setVisibility(View.GONE);
    				linearLayoutSave.setVisibility(View.GONE);
    				mPlay.setVisibility(View.GONE);
    				mStop.setVisibility(View.GONE);
    				mRecord.setVisibility(View.GONE);
    				mSearchView.setVisibility(View.GONE);
    				v=0;
                } else {
                	seeky.setVisibility(View.VISIBLE);
    				mSeekBar.setVisibility(View.VISIBLE);
    				linearLayoutSave.setVisibility(View.VISIBLE);
    				mPlay.setVisibility(View.VISIBLE);
    				mStop.setVisibility(View.VISIBLE);
    				mRecord.setVisibility(View.VISIBLE);
    				mSearchView.setVisibility(View.VISIBLE);
    				v= 1;

                }
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs.
				return false;

			}
		});

		mPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Removing loop first makes Play a toggle: while playing it pauses and leaves the
				// cycle stopped; otherwise playVideo resumes or reloads.
				mHandler.removeCallbacks(loop);
				if (playing) {
					mVideoViewer.pause();
					playing = false;
				} else {
					playVideo();
				}
			}
		});

		mRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The slow-motion cycle is halted before Recorder takes the screen; its path
				// arrives later through onActivityResult.
				mHandler.removeCallbacks(loop);
				Intent yourIntent = new Intent(SlowerVideoActivity.this,
						Recorder.class);
				SlowerVideoActivity.this.startActivityForResult(yourIntent, 0);
			}
		});

		mStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mVideoViewer != null) {
					mVideoViewer.stopPlayback();
				}
				// The stopped view has to be loaded again, so the next Play starts over.
				mHandler.removeCallbacks(loop);
				playing = false;
				current = null;

				if (mMediaRecord != null) {
					mMediaRecord.stop();
					mMediaRecord.release();
				}

			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Takes effect at the loop's next pause, since each pause reads pauseLength when
				// it is scheduled.
				pauseLength = progress;

			}

		});
		seeky.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar seekBar) {
				duration = mVideoViewer.getDuration();

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek; the updates from progressPoll and setProgress also fire
				// this callback, but with fromUser false.
				if (fromUser) {
					mDragging = true;
					mVideoViewer.seekTo(progress);
					if (mCurrentTime != null) {
						mCurrentTime.setText(stringForTime(progress));
					}
				}
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				mDragging = false;

				// mDragging is cleared first so that setProgress reads the new position back into
				// the bar.
				setProgress();

			}

		});

		mVideoViewer
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer player, int arg1,
							int arg2) {
						// Returning true marks the error as handled, so VideoView shows no error
						// dialog of its own.
						mVideoViewer.stopPlayback();

						return true;
					}
				});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoViewer.removeCallbacks(progressPoll);
		mHandler.removeCallbacks(progressPoll);
		mHandler.removeCallbacks(loop);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		// Hides only the buttons and the save row; unlike the touch toggle, both seek bars stay
		// visible.
		case R.id.fullScreen:
			if (fs == 0) {
				linearLayoutSave.setVisibility(View.GONE);
				mPlay.setVisibility(View.GONE);
				mStop.setVisibility(View.GONE);
				mRecord.setVisibility(View.GONE);
				mSearchView.setVisibility(View.GONE);
				fs = 1;
			} else {
				linearLayoutSave.setVisibility(View.VISIBLE);
				mPlay.setVisibility(View.VISIBLE);
				mStop.setVisibility(View.VISIBLE);
				mRecord.setVisibility(View.VISIBLE);
				mSearchView.setVisibility(View.VISIBLE);
				fs = 0;
			}
			break;
			case R.id.sens:
				Toast
				.makeText(getBaseContext(),
						"Upgrade to Pro to unlock Sensitivity changes",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.getPro:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.garlator.slowerVideoPro"));
				startActivity(intent); 
				break;
		case R.id.exit:
			this.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Recorder and FileChooser both use request code 0 and are handled alike; only the path1 extra
	 * is inspected. For example, leaving Recorder with back returns an intent without path1, so
	 * the field shows the error text.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {

		// get the returned data
		String f = resultIntent == null ? null : resultIntent.getStringExtra("path1");

		// set text on main activity
		if (f != null) {
			mPath.setText(f);
			Toast.makeText(getBaseContext(),
					"Slide bar to select FrameRate!",
					Toast.LENGTH_LONG).show();
		} else {
			mPath.setText("Error Selecting File");
		}
	}

	public void playVideo() {
		try {

			String path = mPath.getText().toString();
			if (path == null || path.length() == 0) {
				Toast.makeText(SlowerVideoActivity.this,
						"File URL/path is empty", Toast.LENGTH_LONG).show();

			} else {
				// Same path as the last load: resume the slow cycle at the current position
				// without reloading.
				if (path.equals(current) && mVideoViewer != null) {
					playing = true;
					mHandler.post(loop);
				} else {
					// Remembered so that the next Play with an unchanged path takes the resume
					// branch.
					current = path;
					mVideoViewer.setVideoPath(path);
					position = mVideoViewer.getCurrentPosition();
					duration = mVideoViewer.getDuration();
					// progressPoll later resets seeky's maximum from the duration of the loaded
					// video.
					seeky.setMax(duration);
					mVideoViewer.start();
					playing = true;
					mHandler.post(loop);

				}

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Shown only when the activity starts without intent data; each choice opens its activity for
	 * a result handled in onActivityResult.
	 */
	public void quest() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("Please choose:");
		alertbox.setNegativeButton("New Recording",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mHandler.removeCallbacks(loop);
						Intent yourIntent = new Intent(SlowerVideoActivity.this,
								Recorder.class);
						SlowerVideoActivity.this.startActivityForResult(yourIntent, 0);

					}
				});
		alertbox.setPositiveButton("Existing video",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mVideoViewer.stopPlayback();
						Intent myIntent = new Intent(SlowerVideoActivity.this,
								FileChooser.class);
						SlowerVideoActivity.this.startActivityForResult(myIntent, 0);

					}
				});
		alertbox.show();
	}

	/**
	 * Returns the current position in ms, or 0 while the user drags seeky, when the bar is left to
	 * follow the finger. The bar is moved only once the duration is positive.
	 */
	private int setProgress() {
		int position = 0;
		if (mVideoViewer != null && !mDragging) {
			this.position = mVideoViewer.getCurrentPosition();
			duration = mVideoViewer.getDuration();
			if (seeky != null) {
				if (duration > 0) {
					seeky.setProgress(this.position);
				}

			}
			position = this.position;

		}
		return position;
	}

	public String stringForTime(int timeMs) {
		// Example: 3725000 ms gives 3725 s, that is 1 h, 2 min and 5 s, formatted as "1:02:05";
		// 65000 ms gives "01:05".
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The Formatter appends to mFormatBuilder, so the builder is cleared first or earlier
		// results would remain in the returned text.
		mFormatBuilder.setLength(0);
		if (hours > 0) {

			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

}
