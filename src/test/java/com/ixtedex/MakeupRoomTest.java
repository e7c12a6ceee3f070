/*
 * Walks from the selection room into the makeup room and through each CustomizeDialog button:
 * mail, save, Facebook and cancel. Native graphics mode makes bitmaps real, so saved and uploaded
 * PNG bytes can be decoded and compared pixel for pixel with a fresh captureScreen. Gallery writes
 * are caught by registering an output stream for the URI the next insert will get, and this must
 * happen before the share button is pressed.
 */
package com.ixtedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.FacebookIntegreteActivity;
import com.torlarix.android.makeup.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupRoomTest extends AppTest {

	private static Dialog share(MakeupMakerActivity room) {
		room.findViewById(R.id.sharebtn).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// After idling, the latest dialog must be a CustomizeDialog that is already showing.
		assertTrue(dialog instanceof CustomizeDialog && dialog.isShowing());
		return dialog;
	}

	/** Collects what the room writes into the gallery's next picture. */
	private static ByteArrayOutputStream galleryPicture(MakeupMakerActivity room) {
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		// the host numbers inserts from 1
		shadowOf(room.getContentResolver()).registerOutputStream(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), picture);
		return picture;
	}

	private static Bitmap decode(byte[] png) {
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void nextOnAnUnlockedGirlOpensTheMakeupRoomShowingHer() {
		// The full version lets a locked index open; two forward taps from 0 reach index 2, the
		// afrochinese drawable.
		MakerHome.FULLVERSION = true;
		SelectionRoom selection = start(SelectionRoom.class);
		tap(selection.findViewById(R.id.forwardbt));
		tap(selection.findViewById(R.id.forwardbt));
		tap(selection.findViewById(R.id.nextbt));
		MakeupMakerActivity room = follow(selection, MakeupMakerActivity.class);
		Bitmap girl = ((BitmapDrawable) ((ImageView) room.findViewById(R.id.girl1)).getDrawable()).getBitmap();
		// The centre pixel of the drawable shown is compared with a fixed colour value expected
		// for that drawable.
		assertEquals(0xFF8E44AD, girl.getPixel(girl.getWidth() / 2, girl.getHeight() / 2));
	}

	@Test
	public void mailSendsThePictureOfTheScreen() {
		MakeupMakerActivity room = start(MakeupMakerActivity.class);
		ByteArrayOutputStream picture = galleryPicture(room);
		Dialog dialog = share(room);
		// Mail dismisses the dialog, saves the capture to the gallery and starts a chooser whose
		// EXTRA_INTENT holds the send intent.
		tap(dialog.findViewById(R.id.mailbtn));
		assertFalse(dialog.isShowing());
		Intent email = shadowOf(room).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("image/png", email.getType());
		// The stream extra is the URI of insert number 1, so the registered stream is where the
		// mailed bytes went.
		assertEquals("content://media/external/images/media/1", email.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(decode(picture.toByteArray()).sameAs(room.captureScreen()));
	}

	@Test
	public void saveStoresThePictureInTheGalleryAndSaysSo() {
		MakeupMakerActivity room = start(MakeupMakerActivity.class);
		ByteArrayOutputStream picture = galleryPicture(room);
		Dialog dialog = share(room);
		tap(dialog.findViewById(R.id.savebtn));
		assertFalse(dialog.isShowing());
		// The first insert targets the external images table with MIME type image/png, and a
		// Success alert follows the save.
		ShadowContentResolver.InsertStatement insert = shadowOf(room.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertTrue(decode(picture.toByteArray()).sameAs(room.captureScreen()));
		assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** A press on a share button whose finger moves before it lifts: nothing is shared before the release. */
	private static void pressMoveAndLift(MakeupMakerActivity room, int button) {
		View view = share(room).findViewById(button);
		// The inserts are counted before the press, so the check after the move shows that
		// ACTION_DOWN and ACTION_MOVE alone start nothing and insert nothing.
		int inserts = shadowOf(room.getContentResolver()).getInsertStatements().size();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
		idle();
		assertNull(shadowOf(room).getNextStartedActivity());
		assertEquals(inserts, shadowOf(room.getContentResolver()).getInsertStatements().size());
		// Lifting at the moved position still triggers the button once.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void aFingerMovingBeforeItLiftsSharesOnceOnRelease() {
		MakeupMakerActivity room = start(MakeupMakerActivity.class);
		pressMoveAndLift(room, R.id.mailbtn);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(room).getNextStartedActivity().getAction());
		pressMoveAndLift(room, R.id.savebtn);
		pressMoveAndLift(room, R.id.fbbtn);
		// Mail and save insert once each, which makes two; Facebook adds no insert and only starts
		// its activity.
		assertEquals(2, shadowOf(room.getContentResolver()).getInsertStatements().size());
		assertEquals(FacebookIntegreteActivity.class.getName(),
				shadowOf(room).getNextStartedActivity().getComponent().getClassName());
		// No start is left in the queue, which shows that save started no activity.
		assertNull(shadowOf(room).getNextStartedActivity());
	}

	@Test
	public void cancelClosesTheDialogAfterTheClickSound() {
		MakeupMakerActivity room = start(MakeupMakerActivity.class);
		Dialog dialog = share(room);
		tap(dialog.findViewById(R.id.cancelbtn));
		// Cancel plays the room's click sound, read through the private field, and closes the
		// dialog without saving or starting anything.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(room, "clickMp3")).isPlaying());
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(room).getNextStartedActivity());
		assertTrue(shadowOf(room.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void facebookPostsThePictureOfTheScreenOnceLoggedIn() throws Exception {
		MakeupMakerActivity room = start(MakeupMakerActivity.class);
		tap(share(room).findViewById(R.id.fbbtn));
		FacebookIntegreteActivity facebook = follow(room, FacebookIntegreteActivity.class);
		// Uploaded photos are expected as PNG files in a facebook folder under the app's files
		// directory, and none may exist before login.
		File photos = new File(facebook.getFilesDir(), "facebook");
		TextView txt = (TextView) facebook.findViewById(R.id.txt);

		facebook.findViewById(R.id.uploadButton).performClick();
		assertEquals("Please log in first", txt.getText().toString());
		assertFalse(photos.exists());

		facebook.findViewById(R.id.login).performClick();
		// After login, one upload must leave exactly one file, whose name without .png is the ID
		// shown in the text.
		facebook.findViewById(R.id.uploadButton).performClick();
		File[] kept = photos.listFiles();
		assertEquals(1, kept.length);
		assertEquals("Photo uploaded: " + kept[0].getName().replace(".png", ""), txt.getText().toString());
		assertTrue(BitmapFactory.decodeFile(kept[0].getPath()).sameAs(room.captureScreen()));

		facebook.findViewById(R.id.cancelButton).performClick();
		assertTrue(facebook.isFinishing());
	}
}
