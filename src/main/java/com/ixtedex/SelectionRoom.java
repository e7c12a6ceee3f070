/*
 * Shows a carousel of six face pictures and lets the user pick one before going on to the makeup
 * screen, or go back to the home screen. While the shared MakerHome.FULLVERSION flag is false,
 * only the first picture is open; the others are dimmed, overlaid with a lock icon, and turn the
 * Next button into an unlock prompt. Confirming that prompt saves a FullVersion preference and
 * sets the flag at once. onStart creates the lock sound and resumes MakerHome's background music,
 * onPause pauses that music, and onStop releases the lock sound.
 */
package com.ixtedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.torlarix.android.makeup.R;

public class SelectionRoom extends Activity {
	private ImageButton nextBtn, forwardBtn, upperBackBtn, backwardBtn;
	private ImageView girlView, lockIv;
	/**
	 * Created in onStart and released and nulled in onStop, so it is only usable while the
	 * activity is started.
	 */
	private MediaPlayer lockMp3;
	private AudioManager audio;
	/**
	 * Static, so the value is shared by every instance and outlives each one; setScreen resets it
	 * to 0 each time the screen is built, and the arrows keep it within 0..5.
	 */
	static int girlCurrentPhotoIndex = 0;
	/**
	 * The six entries match the 0..5 wrap bounds used by the arrow handlers; only index 0 is shown
	 * unlocked in the free version.
	 */
	private int[] GirlArray = { R.drawable.indian, R.drawable.afroamerican,
			R.drawable.afrochinese, R.drawable.american, R.drawable.chinese,
			R.drawable.italian };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setScreen();

	}

	void setScreen() {
		setContentView(R.layout.selectionroom);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Starting at 0 matches the drawable set just below and the "unlock" tag on nextBtn, so
		// the first picture is always shown as the free one.
		girlCurrentPhotoIndex = 0;
		girlView = (ImageView) findViewById(R.id.selectiongirl);
		girlView.setImageDrawable(getResources().getDrawable(R.drawable.indian));
		girlView.setBackgroundResource(0);

		lockIv = (ImageView) findViewById(R.id.lockiv);

		upperBackBtn = (ImageButton) findViewById(R.id.upperbackbt);
		upperBackBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.buttonback));
		upperBackBtn.setBackgroundResource(0);

		backwardBtn = (ImageButton) findViewById(R.id.backwardbt);
		backwardBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.previousarrow));
		backwardBtn.setBackgroundResource(0);

		forwardBtn = (ImageButton) findViewById(R.id.forwardbt);
		forwardBtn.setImageDrawable(getResources().getDrawable(
				R.drawable.nextarrow));
		forwardBtn.setBackgroundResource(0);

		nextBtn = (ImageButton) findViewById(R.id.nextbt);
		// The tag records the Next button's mode: "lock" opens the unlock dialog, "unlock" opens
		// the makeup screen; the arrow handlers and unlockGame switch it.
		nextBtn.setTag("unlock");
		nextBtn.setImageDrawable(getResources().getDrawable(R.drawable.nextbtn));
		nextBtn.setBackgroundResource(0);

		upperBackBtn.setOnTouchListener(selectionTouchListener);
		backwardBtn.setOnTouchListener(selectionTouchListener);
		forwardBtn.setOnTouchListener(selectionTouchListener);
		nextBtn.setOnTouchListener(selectionTouchListener);

	}

	/**
	 * One listener serves all four buttons, chosen by view id; ACTION_DOWN only gives press
	 * feedback (tap sound, alpha 175 of 255), and the action runs on ACTION_UP. Returning true
	 * consumes every event, including moves.
	 */
	View.OnTouchListener selectionTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.upperbackbt:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// playing tap sound
					MakerHome.setTapSound();
					upperBackBtn.setAlpha(175);
					upperBackBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.buttonback));

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					upperBackBtn.setAlpha(255);
					upperBackBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.buttonback));
					// Finishing after the start removes this screen from the back stack, so going
					// back from MakerHome does not return here.
					startActivity(new Intent(getApplicationContext(),
							MakerHome.class));
					finish();

				}
				break;
			case R.id.backwardbt:

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// playing tap sound
					MakerHome.setTapSound();
					backwardBtn.setAlpha(175);
					backwardBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.previousarrow));

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					backwardBtn.setAlpha(255);
					backwardBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.previousarrow));
					// In the free version, stepping back from index 0 gives -1, which wraps to 5;
					// any index other than 0 is then shown dimmed with the lock overlay, and Next
					// is switched to "lock".
					if (MakerHome.FULLVERSION == false) {
						girlCurrentPhotoIndex--;
						if (girlCurrentPhotoIndex == -1)
							girlCurrentPhotoIndex = 5;
						else if (girlCurrentPhotoIndex > 5)
							girlCurrentPhotoIndex = 0;
						Log.v("girlCurrentPhotoIndex", ""
								+ girlCurrentPhotoIndex);
						// Only index 0 is free, so landing on it clears the overlay and restores
						// the normal Next button and tag.
						if (girlCurrentPhotoIndex == 0) {
							lockIv.setVisibility(View.GONE);
							girlView.setAlpha(255);
							girlView.setImageDrawable(getResources()
									.getDrawable(
											GirlArray[girlCurrentPhotoIndex]));
							nextBtn.setImageDrawable(getResources().getDrawable(
									R.drawable.nextbtn));
							nextBtn.setTag("unlock");
						} else {
							lockIv.setVisibility(View.VISIBLE);
							girlView.setAlpha(175);
							girlView.setImageDrawable(getResources()
									.getDrawable(
											GirlArray[girlCurrentPhotoIndex]));
							nextBtn.setImageDrawable(getResources().getDrawable(
									R.drawable.ok_lock));
							nextBtn.setTag("lock");
						}
							
					}// if not fullversion

					// In the full version, the same wrap applies but every picture is shown
					// unlocked and Next is reset to "unlock".
					if (MakerHome.FULLVERSION == true) {
						girlCurrentPhotoIndex--;
						if (girlCurrentPhotoIndex == -1)
							girlCurrentPhotoIndex = 5;
						else if (girlCurrentPhotoIndex > 5)
							girlCurrentPhotoIndex = 0;
						Log.v("girlCurrentPhotoIndex", ""
								+ girlCurrentPhotoIndex);
						lockIv.setVisibility(View.GONE);
						girlView.setAlpha(255);
						girlView.setImageDrawable(getResources().getDrawable(
								GirlArray[girlCurrentPhotoIndex]));
						nextBtn.setImageDrawable(getResources().getDrawable(
								R.drawable.nextbtn));
						nextBtn.setTag("unlock");
					}// / if fullversion

				}

				break;
			case R.id.forwardbt:
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// playing tap sound
					MakerHome.setTapSound();
					forwardBtn.setAlpha(175);
					forwardBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.nextarrow));

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					forwardBtn.setAlpha(255);
					forwardBtn.setImageDrawable(getResources().getDrawable(
							R.drawable.nextarrow));

					// Stepping forward from 5 gives 6, which wraps to 0; the lock styling then
					// follows the same index-0 rule as the backward arrow.
					if (MakerHome.FULLVERSION == false) {
						girlCurrentPhotoIndex++;
						if (girlCurrentPhotoIndex > 5)
							girlCurrentPhotoIndex = 0;
						else if (girlCurrentPhotoIndex == -1)
							girlCurrentPhotoIndex = 5;
						Log.v("girlCurrentPhotoIndex", ""
								+ girlCurrentPhotoIndex);
						if (girlCurrentPhotoIndex == 0) {

							girlView.setAlpha(255);
							girlView.setImageDrawable(getResources()
									.getDrawable(
											GirlArray[girlCurrentPhotoIndex]));
							lockIv.setVisibility(View.GONE);
							nextBtn.setImageDrawable(getResources().getDrawable(
									R.drawable.nextbtn));
							nextBtn.setTag("unlock");
						} else {
							girlView.setAlpha(175);
							girlView.setImageDrawable(getResources()
									.getDrawable(
											GirlArray[girlCurrentPhotoIndex]));
							lockIv.setVisibility(View.VISIBLE);
							nextBtn.setImageDrawable(getResources().getDrawable(
									R.drawable.ok_lock));
							nextBtn.setTag("lock");
						}
					}// if not fullversion

					// Full version: the picture is shown undimmed without the overlay, and nextBtn
					// is left as it is.
					if (MakerHome.FULLVERSION == true) {
						girlCurrentPhotoIndex++;
						if (girlCurrentPhotoIndex > 5)
							girlCurrentPhotoIndex = 0;
						else if (girlCurrentPhotoIndex == -1)
							girlCurrentPhotoIndex = 5;
						Log.v("girlCurrentPhotoIndex", ""
								+ girlCurrentPhotoIndex);
						lockIv.setVisibility(View.GONE);
						girlView.setAlpha(255);
						girlView.setImageDrawable(getResources().getDrawable(
								GirlArray[girlCurrentPhotoIndex]));
					}//// if fullversion
				}

				break;
			case R.id.nextbt:

				// The tag decides the behaviour before the action is checked, so a tag change
				// during a press affects its ACTION_UP.
				if (nextBtn.getTag().equals("lock")) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						// The locked sound and the dimmed press state happen only when sound is
						// enabled; with sound off, ACTION_DOWN on a locked item does nothing.
						if (MakerHome.SOUNDFLAG) {
							// playing locked sound
							lockMp3.start();
							nextBtn.setAlpha(175);
							nextBtn.setImageDrawable(getResources().getDrawable(
									R.drawable.ok_lock));
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						nextBtn.setAlpha(255);
						nextBtn.setImageDrawable(getResources().getDrawable(
								R.drawable.ok_lock));
						// The title "Unlock" is what makes the dialog's positive button call
						// unlockGame, so it must match the check in showAlertDialog.
						showAlertDialog(
								SelectionRoom.this,
								"Unlock",
								"You don't own this item. Would you like to unlock Everything and turn off ads ?",
								"Ok", R.drawable.icon);

					}
				} else if (nextBtn.getTag().equals("unlock")) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// playing tap sound
						MakerHome.setTapSound();
						nextBtn.setAlpha(175);
						nextBtn.setImageDrawable(getResources().getDrawable(
								R.drawable.nextbtn));

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						nextBtn.setAlpha(255);
						nextBtn.setImageDrawable(getResources().getDrawable(
								R.drawable.nextbtn));
						// Goes to the makeup screen; girlCurrentPhotoIndex is static, so its value
						// stays set after this activity finishes.
						startActivity(new Intent(getApplicationContext(),
								MakeupMakerActivity.class));
						finish();

					}
				}
				break;
			}
			return true;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session that onStop ends, so the start and end stay paired across
		// the visible lifetime.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		if (MakerHome.SOUNDFLAG && MakerHome.backMp3 != null) {
			if (!MakerHome.backMp3.isPlaying())
				MakerHome.backMp3.start();
		}
		// Created again on every start because onStop releases the previous player.
		lockMp3 = MediaPlayer.create(this, R.raw.lockedsound);

		Log.v("SelectionOnStart", "SelectionOnStart");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v("SelectionOnPause", "SelectionOnPause");
		// Only pauses, so onStart can resume the same shared player later.
		if (MakerHome.backMp3 != null && MakerHome.backMp3.isPlaying()) {

			MakerHome.backMp3.pause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		// Nulling after release keeps releaseMemory and later starts from using a released player.
		if (lockMp3 != null) {

			lockMp3.release();
		}
		lockMp3 = null;
		Log.v("selectionOnStop", "selectionOnStop");
		Runtime.getRuntime().gc();

	}

	/**
	 * Volume keys are handled here and routed to the music stream with the system volume UI shown;
	 * Home is consumed; other keys go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HOME:
			Log.v("OnKeyDown1", "OnKeyDown1");
			ret = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			ret = true;
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			ret = true;
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

			break;
		case KeyEvent.KEYCODE_BACK:

			ret = true;
			// Acting only on ACTION_DOWN avoids going home twice, while the matching ACTION_UP is
			// still consumed by ret = true.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				startActivity(new Intent(getApplicationContext(), MakerHome.class));
				finish();
			}
			break;
		default:
			ret = super.dispatchKeyEvent(event);
			break;
		}
		return ret;
	}

	/**
	 * Called from onDestroy; lockMp3 is normally already null by then, since onStop runs first.
	 */
	void releaseMemory() {

		if (lockMp3 != null) {
			lockMp3.release();
		}
		if (GirlArray != null)
			GirlArray = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMemory();
	}

	void showAlertDialog(Context context, final String title, String message,
			String btnname, int picid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Set the dialog title
		builder.setTitle(title);
		builder.setIcon(picid);
		// Display a message on alert dialog
		builder.setMessage(message);

		// Set a positive button and its click listener on alert dialog
		builder.setPositiveButton(btnname, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do something when positive button clicked

						if (title.equals("Unlock"))
							unlockGame();
						else {
							Log.v("in dialogdismiss", "in dialogdismiss");
							dialog.dismiss();

						}
						Log.v("in dialogdismiss", "in dialogdismiss");
						dialog.dismiss();
						Runtime.getRuntime().gc();

					}
				});
		// Cancel only closes the dialog; no state changes.
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Runtime.getRuntime().gc();
			}
		});
		AlertDialog msg = builder.create();

		msg.show();
	}

	/**
	 * Writes FullVersion=true to the private "versionpre" preferences with a synchronous commit,
	 * then sets the in-memory flag so this screen updates without a restart.
	 */
	void unlockGame() {
		SharedPreferences versionpre = getSharedPreferences("versionpre",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = versionpre.edit();
		edit.putBoolean("FullVersion", true);
		edit.commit();
		showSimpleAlertDialog(this, "Unlocked", "All assets are unlocked",
				"Ok", R.drawable.icon);
		MakerHome.FULLVERSION = true;
		// Refreshes the current picture in place: it removes the dim and overlay and sets Next
		// back to "unlock", so the next tap goes to the makeup screen.
		if (MakerHome.FULLVERSION == true) {

			nextBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.nextbtn));
			nextBtn.setTag("unlock");
			girlView.setAlpha(255);
			lockIv.setVisibility(View.GONE);
			girlView.setImageDrawable(getResources().getDrawable(
					GirlArray[girlCurrentPhotoIndex]));
		}
	}

	/**
	 * A one-button dialog used for confirmation messages; its button only closes it.
	 */
	void showSimpleAlertDialog(Context context, String title, String message,
			String btnname, int picid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Set the dialog title
		builder.setTitle(title);
		builder.setIcon(picid);
		// Display a message on alert dialog
		builder.setMessage(message);

		// Set a positive button and its click listener on alert dialog
		builder.setPositiveButton(btnname, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Runtime.getRuntime().gc();
						dialog.dismiss();
					}
				});
		AlertDialog msg = builder.create();

		msg.show();
	}
}
