/*
 * Drives the selection room: stepping through six girls with wrap-around at both ends, how locked
 * girls look in the free and full versions, the unlock dialog, back and key handling, and how the
 * analytics session and music follow the lifecycle. assertShows checks the static index, drawable,
 * image alpha, lock icon and next-button tag together, so each step verifies the whole screen.
 */
package com.ixtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.torlarix.android.makeup.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class SelectionRoomTest extends AppTest {
	/**
	 * Entry n is the drawable expected when girlCurrentPhotoIndex is n, so the order must match
	 * the room's.
	 */
	private static final int[] GIRLS = { R.drawable.indian, R.drawable.afroamerican,
			R.drawable.afrochinese, R.drawable.american, R.drawable.chinese, R.drawable.italian };

	private static void assertShows(SelectionRoom room, int girl, boolean locked) {
		assertEquals(girl, SelectionRoom.girlCurrentPhotoIndex);
		ImageView girlView = (ImageView) room.findViewById(R.id.selectiongirl);
		assertEquals(GIRLS[girl], shadowOf(girlView.getDrawable()).getCreatedFromResId());
		// A locked girl is dimmed to alpha 175 out of 255, shows the lock icon, and has its next
		// button tagged lock.
		assertEquals(locked ? 175 : 255, girlView.getImageAlpha());
		assertEquals(locked ? View.VISIBLE : View.GONE, room.findViewById(R.id.lockiv).getVisibility());
		assertEquals(locked ? "lock" : "unlock", room.findViewById(R.id.nextbt).getTag());
	}

	@Test
	public void freeVersionWrapsBothWaysWithOnlyTheFirstGirlUnlocked() {
		ActivityController<SelectionRoom> controller = Robolectric.buildActivity(SelectionRoom.class).setup();
		SelectionRoom room = controller.get();
		assertShows(room, 0, false);
		// Back from 0 wraps to 5, and forward from 5 wraps to 0; in the free version only index 0
		// is unlocked.
		tap(room.findViewById(R.id.backwardbt));
		assertShows(room, 5, true);
		tap(room.findViewById(R.id.forwardbt));
		assertShows(room, 0, false);
		tap(room.findViewById(R.id.forwardbt));
		assertShows(room, 1, true);
		// A locked girl also swaps the next button's image to ok_lock.
		assertEquals(R.drawable.ok_lock, shadowOf(((ImageView) room.findViewById(R.id.nextbt)).getDrawable())
				.getCreatedFromResId());
		// leaving the app briefly and coming back keeps the girl shown
		controller.pause().stop().restart().resume();
		assertShows(room, 1, true);
		tap(room.findViewById(R.id.forwardbt));
		assertShows(room, 2, true);
	}

	@Test
	public void fullVersionWrapsBothWaysWithEveryGirlUnlocked() {
		// With the full version, every index, including 5, shows unlocked.
		MakerHome.FULLVERSION = true;
		SelectionRoom room = start(SelectionRoom.class);
		tap(room.findViewById(R.id.backwardbt));
		assertShows(room, 5, false);
		tap(room.findViewById(R.id.forwardbt));
		assertShows(room, 0, false);
		tap(room.findViewById(R.id.forwardbt));
		assertShows(room, 1, false);
	}

	@Test
	public void unlockDialogOkUnlocksEverythingAndCancelDoesNot() {
		SelectionRoom room = start(SelectionRoom.class);
		tap(room.findViewById(R.id.forwardbt));
		// Next on a locked girl plays the lock sound and offers the Unlock dialog instead of
		// opening the makeup room.
		tap(room.findViewById(R.id.nextbt));
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(room, "lockMp3")).isPlaying());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unlock", shadowOf(offer).getTitle().toString());
		// The negative button leaves the girl locked and writes nothing to versionpre.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(offer.isShowing());
		assertShows(room, 1, true);
		assertFalse(preferences("versionpre").contains("FullVersion"));

		tap(room.findViewById(R.id.nextbt));
		// The positive button stores FullVersion in versionpre, sets the static flag, shows an
		// Unlocked alert and redraws the current girl unlocked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(preferences("versionpre").getBoolean("FullVersion", false));
		assertTrue(MakerHome.FULLVERSION);
		assertEquals("Unlocked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertShows(room, 1, false);
	}

	@Test
	public void backButtonAndBackKeyGoHome() {
		SelectionRoom room = start(SelectionRoom.class);
		tap(room.findViewById(R.id.upperbackbt));
		assertTrue(room.isFinishing());
		follow(room, MakerHome.class);

		SelectionRoom again = start(SelectionRoom.class);
		// The back key is consumed and acts like the on-screen back button, finishing the room and
		// opening home.
		assertTrue(again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(again.isFinishing());
		follow(again, MakerHome.class);
	}

	@Test
	public void volumeKeysSetTheMusicVolumeAndTheHomeKeyIsSwallowed() {
		SelectionRoom room = start(SelectionRoom.class);
		AudioManager audio = (AudioManager) room.getSystemService(Context.AUDIO_SERVICE);
		// The volume is read back after it is set; each volume key is consumed and moves the music
		// stream by exactly one step.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Home is reported as handled and does not finish the room.
		assertTrue(room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertFalse(room.isFinishing());
	}

	@Test
	public void analyticsSessionAndMusicFollowTheScreen() {
		// A player is put in place before the room starts, so the test sees the room's own start
		// and pause acting on it.
		MakerHome.backMp3 = MediaPlayer.create(RuntimeEnvironment.getApplication(), R.raw.makeupback);
		ActivityController<SelectionRoom> room = Robolectric.buildActivity(SelectionRoom.class).setup();
		assertTrue(MakerHome.backMp3.isPlaying());
		// Analytics lines go under the tag FlurryAgent: session start at start and session end at
		// stop, while pause alone stops the music.
		assertEquals("session start: SelectionRoom", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		room.pause();
		assertFalse(MakerHome.backMp3.isPlaying());
		room.stop();
		assertEquals("session end: SelectionRoom", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
	}
}
