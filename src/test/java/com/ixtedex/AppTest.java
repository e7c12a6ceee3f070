/*
 * Base class for the Robolectric tests. Before each test it gives every MediaPlayer source a fixed
 * length, runs AsyncTasks on the calling thread, and resets the static flags, players and girl
 * index that activities share. The helpers idle the main looper after each step, so posted work
 * has finished before a test checks results.
 */
package com.ixtedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Host setup shared by the tests: playable sounds, AsyncTasks run in place, fresh statics. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void setUpHost() {
		// Without media info the shadow MediaPlayer cannot prepare the raw sounds; each gets a 100
		// ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MakerHome.FULLVERSION = false;
		MakerHome.SOUNDFLAG = true;
		// Statics outlive a single test, so stale players or an unlocked flag would otherwise
		// carry over into the next test.
		MakerHome.backMp3 = null;
		MakerHome.tapMp3 = null;
		SelectionRoom.girlCurrentPhotoIndex = 0;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pressing and lifting, as the touch listeners expect. */
	static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/** Starts the activity that another one asked for, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		T started = Robolectric.buildActivity(expected, next).setup().get();
		idle();
		return started;
	}

	static <T extends Activity> T start(Class<T> activity) {
		T started = Robolectric.buildActivity(activity).setup().get();
		idle();
		return started;
	}

	static android.content.SharedPreferences preferences(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}
}
