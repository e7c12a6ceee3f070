/*
 * Checks the home screen together with ButtonClickerObserver: the user ID and the purchase-updates
 * offset saved per user, entitlements stored under the unlock key, the FULLVERSION flag and unlock
 * button, item-data logging, and the start button and music. Tests call the observer's callbacks
 * directly with built responses, then idle the looper so posted updates land before preferences
 * and views are read. Log lines under the tag moto show how often a store answer was handled.
 */
package com.ixtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.torlarix.android.makeup.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Set;

public class MakerHomeTest extends AppTest {
	/**
	 * Must equal MakerHome.UNLOCK_ALL_KEY, since the tests read and write preferences under this
	 * literal.
	 */
	private static final String KEY = "com.torlarix.amazon.makeupmaker.unlockall";

	/** The README's start command: the launcher intent, run through the activity's start. */
	@Test
	public void launcherStartsHomeWhichFetchesUpdatesFromTheUsersSavedOffset() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity is looked up from the package rather than named, so the cast to
		// MakerHome below also checks that home is the screen launched.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		MakerHome home = (MakerHome) Robolectric.buildActivity(launcher, launch).setup().get();
		idle();
		assertNotNull(home.findViewById(R.id.startbt));
		assertEquals(View.VISIBLE, home.findViewById(R.id.unlockbt).getVisibility());
		String user = home.getCurrentUser();
		assertNotNull(user);
		// A new user's offset starts at Offset.BEGINNING, stored in string form under offset in a
		// preference file named after the user ID.
		assertEquals(Offset.BEGINNING.toString(), preferences(user).getString("offset", null));
		System.out.println("Started " + launcher.getName() + " for user " + user);

		// A second start must keep the saved offset instead of resetting it: page7 survives, and
		// the same user ID comes back.
		preferences(user).edit().putString("offset", "page7").commit();
		assertEquals(user, start(MakerHome.class).getCurrentUser());
		assertEquals("page7", preferences(user).getString("offset", null));
	}

	private static Set<Receipt> entitled() {
		return Collections.singleton(new Receipt(KEY, Item.ItemType.ENTITLED, null));
	}

	private static PurchaseUpdatesResponse updates(String user, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status,
			Set<Receipt> receipts, Set<String> revoked, String offset, boolean more) {
		// Builds one purchase-updates page from the arguments; the offset string is parsed into an
		// Offset, and more tells whether another page follows.
		return new PurchaseUpdatesResponse("u1", user, status, receipts, revoked, Offset.fromString(offset), more);
	}

	private static long logged(String text) {
		// Counts the moto log lines that contain the text, so a test can tell how many times a
		// response was handled.
		return ShadowLog.getLogsForTag("moto").stream().filter(l -> l.msg.contains(text)).count();
	}

	@Test
	public void purchaseUpdatesStoreEntitlementsAndOffsetForTheCurrentUserOnly() {
		MakerHome home = start(MakerHome.class);
		String user = home.getCurrentUser();
		ButtonClickerObserver observer = new ButtonClickerObserver(home);

		// An update for a different user must change nothing: no key is stored for the current
		// user and the game stays locked.
		observer.onPurchaseUpdatesResponse(updates("someone else", PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				entitled(), Collections.<String>emptySet(), "other", false));
		idle();
		assertFalse(preferences(user).contains(KEY));
		assertFalse(MakerHome.FULLVERSION);

		// The log is cleared so the count below includes only this page and the follow-up page
		// that its more flag asks for.
		ShadowLog.clear();
		observer.onPurchaseUpdatesResponse(updates(user, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				entitled(), Collections.<String>emptySet(), "page2", true));
		idle();
		assertTrue(preferences(user).getBoolean(KEY, false));
		assertEquals("page2", preferences(user).getString("offset", null));
		assertTrue(MakerHome.FULLVERSION);
		// Storing the entitlement also reruns update, which hides the unlock button.
		assertEquals(View.GONE, home.findViewById(R.id.unlockbt).getVisibility());
		// the page said more: the next one was asked for and answered
		assertEquals(2, logged("PurchaseUpdatesRequestStatus"));
	}

	@Test
	public void revokedSkuIsStoredFalseEvenWhenTheUpdateFails() {
		MakerHome home = start(MakerHome.class);
		String user = home.getCurrentUser();
		preferences(user).edit().putBoolean(KEY, true).commit();

		// Revoked SKUs are applied even on a FAILED status, so the true stored just before must
		// become false.
		new ButtonClickerObserver(home).onPurchaseUpdatesResponse(updates(user,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED, entitled(),
				Collections.singleton(KEY), "page9", false));
		idle();
		assertFalse(preferences(user).getBoolean(KEY, true));
		// a failed page leaves the offset where it was
		assertEquals(Offset.BEGINNING.toString(), preferences(user).getString("offset", null));
	}

	@Test
	public void unlockButtonPurchaseIsUnpaidUnlessTheStoreSaysOtherwise() {
		MakerHome home = start(MakerHome.class);
		String user = home.getCurrentUser();
		// The tap records one request ID, and the store's answer to it is logged as a failed
		// purchase, so nothing unlocks and the button stays visible.
		tap(home.findViewById(R.id.unlockbt));
		assertFalse(MakerHome.FULLVERSION);
		assertEquals(View.VISIBLE, home.findViewById(R.id.unlockbt).getVisibility());
		assertEquals(1, home.requestIds.size());
		assertEquals(1, logged("Failed purchase for request" + KEY));

		ButtonClickerObserver observer = new ButtonClickerObserver(home);
		// A SUCCESSFUL response stores the receipt's SKU as true for the responding user, then
		// unlocks and hides the button.
		observer.onPurchaseResponse(new PurchaseResponse("p1", user,
				PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, entitled().iterator().next()));
		idle();
		assertTrue(preferences(user).getBoolean(KEY, false));
		assertTrue(MakerHome.FULLVERSION);
		assertEquals(View.GONE, home.findViewById(R.id.unlockbt).getVisibility());

		// INVALID_SKU sets FULLVERSION back to false, even right after the success above.
		observer.onPurchaseResponse(new PurchaseResponse("p2", user,
				PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null));
		idle();
		assertFalse(MakerHome.FULLVERSION);
	}

	@Test
	public void alreadyEntitledStoresTheKeyMappedToItsRequest() {
		MakerHome home = start(MakerHome.class);
		// ALREADY_ENTITLED carries no receipt, so the key comes from requestIds by request ID: p3
		// maps to mapped, and mapped is what gets stored.
		home.requestIds.put("p3", "mapped");
		new ButtonClickerObserver(home).onPurchaseResponse(new PurchaseResponse("p3", home.getCurrentUser(),
				PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED, null));
		idle();
		assertTrue(preferences(home.getCurrentUser()).getBoolean("mapped", false));
		assertTrue(MakerHome.FULLVERSION);
	}

	@Test
	public void purchaseByAnotherUserMakesThatUserCurrentAndStoresThere() {
		MakerHome home = start(MakerHome.class);
		// A response from user second, not the current user, makes second current and stores the
		// key in second's preferences.
		new ButtonClickerObserver(home).onPurchaseResponse(new PurchaseResponse("p4", "second",
				PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, entitled().iterator().next()));
		idle();
		assertEquals("second", home.getCurrentUser());
		assertTrue(preferences("second").getBoolean(KEY, false));
	}

	@Test
	public void itemDataLogsTheUnavailableSkusAndNothingWhenItFails() {
		MakerHome home = start(MakerHome.class);
		// onStart asks for item data, and the answer lists the unlock SKU as unavailable, which is
		// logged once.
		assertEquals(1, logged("Unavailable SKU:" + KEY));

		ShadowLog.clear();
		new ButtonClickerObserver(home).onItemDataResponse(new ItemDataResponse("i1",
				ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL, Collections.<String>emptySet(),
				Collections.singletonMap(KEY, new Item(KEY, Item.ItemType.ENTITLED, "$0.99", "Everything", "all girls"))));
		idle();
		assertEquals(1, logged("Item: Everything"));

		ShadowLog.clear();
		// On FAILED, neither the unavailable set nor the item map is logged, though both are
		// filled.
		new ButtonClickerObserver(home).onItemDataResponse(new ItemDataResponse("i2",
				ItemDataResponse.ItemDataRequestStatus.FAILED, Collections.singleton(KEY),
				Collections.singletonMap(KEY, new Item(KEY, Item.ItemType.ENTITLED, "$0.99", "Everything", "all girls"))));
		idle();
		assertEquals(0, logged("SKU:") + logged("Item:"));
	}

	@Test
	public void startButtonOpensTheSelectionRoomWithMusicAndTapSound() {
		MakerHome home = start(MakerHome.class);
		assertTrue(MakerHome.backMp3.isPlaying());
		tap(home.findViewById(R.id.startbt));
		assertTrue(MakerHome.tapMp3.isPlaying());
		// Start finishes home after asking for SelectionRoom; the static music player keeps
		// playing into the next screen.
		assertTrue(home.isFinishing());
		follow(home, SelectionRoom.class);
		assertTrue(MakerHome.backMp3.isPlaying());
	}

	@Test
	public void noSoundPlaysWithSoundOff() {
		// The flag is set before start, so both onStart and the tap see sound off; the players are
		// still created.
		MakerHome.SOUNDFLAG = false;
		MakerHome home = start(MakerHome.class);
		tap(home.findViewById(R.id.startbt));
		assertFalse(MakerHome.backMp3.isPlaying());
		assertFalse(MakerHome.tapMp3.isPlaying());
	}

	@Test
	public void fullVersionFromTheUnlockDialogHidesTheUnlockButton() {
		// This is the same preference that onCreate reads, so the flag is set and update hides the
		// unlock button.
		preferences("versionpre").edit().putBoolean("FullVersion", true).commit();
		MakerHome home = start(MakerHome.class);
		assertTrue(MakerHome.FULLVERSION);
		assertEquals(View.GONE, home.findViewById(R.id.unlockbt).getVisibility());
	}
}
