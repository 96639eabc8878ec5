/*
 * Tests SlowerVideoActivity: how it is launched or opened on a video, the slow-motion loop that
 * alternates pause and play, the position bar, stop and error handling, teardown, and the touch
 * and menu toggles. start goes through the package's launch intent, video gives the VideoView's
 * shadow for path and state, and idleFor advances the main looper's clock so delayed steps run at
 * known times. Every check is on something visible: toasts, view text, visibility, VideoView state
 * or started intents.
 */
package com.garlator.slowerVideo;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class SlowerVideoActivityTest {

	/** Starts the activity the way the launcher does, through the manifest's MAIN/LAUNCHER entry. */
	static SlowerVideoActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.garlator.slowerVideo");
		return Robolectric.buildActivity(SlowerVideoActivity.class, launch).setup().get();
	}

	static ShadowVideoView video(SlowerVideoActivity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.videoView));
	}

	static void idleFor(long ms) {
		// The clock moves forward by ms and each message due within that span runs; a value of 0
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void startOpensFullScreenAndAsksForAVideo() {
		SlowerVideoActivity activity = start();
		// The window must carry FLAG_FULLSCREEN from the start.
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Please choose:", shadowOf(dialog).getTitle());
		assertEquals("New Recording", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals("Existing video", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void openWithAVideoFillsThePath() {
		Intent view = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.parse("file:///sdcard/clip.mp4"), "video/mp4");
		// The manifest must route an ACTION_VIEW of video/mp4 here; the URI's path then fills the
		// field and no start dialog is shown.
		assertEquals(SlowerVideoActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		SlowerVideoActivity activity =
				Robolectric.buildActivity(SlowerVideoActivity.class, view).setup().get();
		assertEquals("/sdcard/clip.mp4",
				((EditText) activity.findViewById(R.id.path)).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void playAfterTheEmptyPathMessageRunsTheSlowMotionLoop() {
		SlowerVideoActivity activity = start();
		ShadowVideoView video = video(activity);
		View play = activity.findViewById(R.id.play);
		((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(300);

		// With an empty path, Play only shows a toast and leaves the video untouched.
		play.performClick();
		assertEquals("File URL/path is empty", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.path)).setText("/sdcard/clip.mp4");
		play.performClick();
		assertEquals("/sdcard/clip.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The loop pauses for the slow-down bar's 300 ms, then plays 20 ms.
		idleFor(0);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		idleFor(299);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		idleFor(1);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Play again pauses and ends the loop.
		play.performClick();
		// Here the clock is at 300 ms; a live loop would pause at 320 ms and play again at 620 ms,
		// which is exactly where 320 more ms ends, so PAUSE shows the loop has stopped.
		idleFor(320);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
	}

	@Test
	public void positionBarFollowsTheVideoAndSeeksWhenDragged() {
		SlowerVideoActivity activity = start();
		ShadowVideoView video = video(activity);
		// After 200 ms the poll has copied the duration, 4000000, to the bar's max and the
		// position, 1000, to its progress.
		video.setDuration(4000000);
		((VideoView) activity.findViewById(R.id.videoView)).seekTo(1000);
		SeekBar seeky = activity.findViewById(R.id.seeky);
		idleFor(200);
		assertEquals(4000000, seeky.getMax());
		assertEquals(1000, seeky.getProgress());

		SeekBar.OnSeekBarChangeListener drag = shadowOf(seeky).getOnSeekBarChangeListener();
		TextView time = activity.findViewById(R.id.TextView01);
		drag.onStartTrackingTouch(seeky);
		// 65000 ms is 65 s, shown as "01:05"; 3725000 ms is 1 h 2 min 5 s, shown as "1:02:05", so
		// hours appear only when there are any.
		drag.onProgressChanged(seeky, 65000, true);
		assertEquals("01:05", time.getText().toString());
		drag.onProgressChanged(seeky, 3725000, true);
		assertEquals("1:02:05", time.getText().toString());
		// A drag made by the user also seeks the video to the dragged position.
		assertEquals(3725000, ((VideoView) activity.findViewById(R.id.videoView)).getCurrentPosition());
	}

	@Test
	public void stopAndPlayerErrorStopPlayback() {
		SlowerVideoActivity activity = start();
		ShadowVideoView video = video(activity);
		((EditText) activity.findViewById(R.id.path)).setText("/sdcard/clip.mp4");
		activity.findViewById(R.id.play).performClick();
		// Stop leaves the video stopped, and after 1000 ms it is still STOP, so no loop step
		// restarts it.
		activity.findViewById(R.id.stop).performClick();
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		idleFor(1000);
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		// Play on the same file after Stop, or after Browse picks it again, plays it again.
		activity.findViewById(R.id.play).performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		activity.findViewById(R.id.searchView1).performClick();
		// The result mimics FileChooser: RESULT_OK with the path under "path1".
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				RESULT_OK, new Intent().putExtra("path1", "/sdcard/clip.mp4"));
		activity.findViewById(R.id.play).performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		((VideoView) activity.findViewById(R.id.videoView)).start();
		// Returning true reports the error as handled, and playback is stopped.
		assertTrue(video.getOnErrorListener().onError(null, 1, 0));
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
	}

	@Test
	public void destroyEndsTheLoopAndThePoll() {
		ActivityController<SlowerVideoActivity> controller =
				Robolectric.buildActivity(SlowerVideoActivity.class, new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("file:///sdcard/clip.mp4"))).setup();
		SlowerVideoActivity activity = controller.get();
		ShadowVideoView video = video(activity);
		SeekBar seeky = activity.findViewById(R.id.seeky);
		((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(300);
		activity.findViewById(R.id.play).performClick();
		idleFor(200);
		// Teardown happens at 200 ms; the duration is set afterwards so that any poll still
		// running would copy 5000 into the bar's max.
		controller.pause().stop().destroy();
		video.setDuration(5000);
		// Left running, the loop would play from 300 ms to 320 ms and the poll would run at 300 ms.
		idleFor(110);
		// At 310 ms the video is still paused and max is still 0, so neither the loop nor the poll
		// ran after destroy.
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(0, seeky.getMax());
	}

	@Test
	public void touchAndMenuToggleTheControls() {
		SlowerVideoActivity activity = start();
		View videoView = activity.findViewById(R.id.videoView);
		View play = activity.findViewById(R.id.play);
		View pathRow = activity.findViewById(R.id.linearLayout2);
		View seeky = activity.findViewById(R.id.seeky);

		// One ACTION_DOWN hides the controls, including the position bar, and a second one shows
		// them again.
		videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, play.getVisibility());
		assertEquals(View.GONE, seeky.getVisibility());
		videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, play.getVisibility());

		// PopupMenu supplies a real Menu to inflate into, since onCreateOptionsMenu is called
		// directly.
		Menu menu = new PopupMenu(activity, videoView).getMenu();
		activity.onCreateOptionsMenu(menu);
		assertEquals("Full Screen", menu.findItem(R.id.fullScreen).getTitle().toString());
		activity.onOptionsItemSelected(menu.findItem(R.id.fullScreen));
		// Full screen hides play and the path row but keeps the position bar; selecting it again
		// restores the path row.
		assertEquals(View.GONE, play.getVisibility());
		assertEquals(View.GONE, pathRow.getVisibility());
		assertEquals(View.VISIBLE, seeky.getVisibility());
		activity.onOptionsItemSelected(menu.findItem(R.id.fullScreen));
		assertEquals(View.VISIBLE, pathRow.getVisibility());

		activity.onOptionsItemSelected(menu.findItem(R.id.sens));
		// Sensitivity only shows an upgrade toast.
		assertEquals("Upgrade to Pro to unlock Sensitivity changes", ShadowToast.getTextOfLatestToast());

		activity.onOptionsItemSelected(menu.findItem(R.id.getPro));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Get Pro opens the store page through a market: ACTION_VIEW intent.
		assertEquals("market://details?id=com.garlator.slowerVideoPro", market.getDataString());

		activity.onOptionsItemSelected(menu.findItem(R.id.exit));
		// Exit finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
