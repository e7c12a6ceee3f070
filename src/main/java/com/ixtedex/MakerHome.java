package com.ixtedex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.torlarix.android.makeup.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Home screen and launcher activity. Owns the current Amazon user, the unlock flag and the map from
 * purchase request ID to preference key, and registers ButtonClickerObserver when it starts.
 */
public class MakerHome extends Activity {
	static final String UNLOCK_ALL_KEY = "com.torlarix.amazon.makeupmaker.unlockall";
	static boolean FULLVERSION = false;
	static boolean SOUNDFLAG = true;
	static MediaPlayer backMp3;
	static MediaPlayer tapMp3;
	final Map<String, String> requestIds = new HashMap<String, String>();
	private String currentUser;
	private ImageButton startBtn, unlockBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// SelectionRoom's Unlock dialog stores the full version here.
		SharedPreferences versionpre = getSharedPreferences("versionpre",
				MODE_PRIVATE);
		if (versionpre.getBoolean("FullVersion", false))
			FULLVERSION = true;
		if (backMp3 == null) {
			backMp3 = MediaPlayer.create(getApplicationContext(),
					R.raw.makeupback);
			if (backMp3 != null)
				backMp3.setLooping(true);
		}
		if (tapMp3 == null)
			tapMp3 = MediaPlayer.create(getApplicationContext(), R.raw.tapsound);

		startBtn = (ImageButton) findViewById(R.id.startbt);
		unlockBtn = (ImageButton) findViewById(R.id.unlockbt);
		startBtn.setOnTouchListener(homeTouchListener);
		unlockBtn.setOnTouchListener(homeTouchListener);
		update();
	}

	View.OnTouchListener homeTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton button = (ImageButton) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// playing tap sound
				setTapSound();
				button.setAlpha(175);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				button.setAlpha(255);
				switch (v.getId()) {
				case R.id.startbt:
					startActivity(new Intent(getApplicationContext(),
							SelectionRoom.class));
					finish();
					break;
				case R.id.unlockbt:
					// ButtonClickerObserver looks the key up by the request ID.
					requestIds.put(PurchasingManager
							.initiatePurchaseRequest(getString(R.string.UnlockAll)),
							UNLOCK_ALL_KEY);
					break;
				}
			}
			return true;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		PurchasingManager.registerObserver(new ButtonClickerObserver(this));
		PurchasingManager.initiateItemDataRequest(Collections
				.singleton(getString(R.string.UnlockAll)));
		if (SOUNDFLAG && backMp3 != null) {
			if (!backMp3.isPlaying())
				backMp3.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (backMp3 != null && backMp3.isPlaying()) {
			backMp3.pause();
		}
	}

	static void setTapSound() {
		if (SOUNDFLAG && tapMp3 != null)
			tapMp3.start();
	}

	String getCurrentUser() {
		return currentUser;
	}

	void setCurrentUser(String userId) {
		currentUser = userId;
	}

	void setUnlock(boolean unlock) {
		FULLVERSION = unlock;
	}

	/**
	 * Unlocks the full version when the current user's preferences hold the unlock-all key, and
	 * shows the unlock button only while the game is locked.
	 */
	void update() {
		if (currentUser != null
				&& getSharedPreferences(currentUser, MODE_PRIVATE).getBoolean(
						UNLOCK_ALL_KEY, false))
			FULLVERSION = true;
		unlockBtn.setVisibility(FULLVERSION ? View.GONE : View.VISIBLE);
	}
}
