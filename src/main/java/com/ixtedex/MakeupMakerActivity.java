/*
 * Shows the girl picked in the selection room, and its share button opens CustomizeDialog, which
 * uses this activity's click sound, screen capture, gallery save, mail and alert helpers. The girl
 * comes from SelectionRoom.girlCurrentPhotoIndex, which must lie within 0 to 5 for the six
 * drawables. captureScreen sizes its bitmap from the view's current width and height, so it needs
 * a laid-out screen: before layout both are zero and createBitmap throws. sendEmail goes through
 * saveScreen, so every mailed picture is also kept in the gallery.
 */
package com.ixtedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.torlarix.android.makeup.R;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Makeup room: shows the girl chosen in the selection room; its share button opens CustomizeDialog,
 * which captures, mails and saves the screen through this activity.
 */
public class MakeupMakerActivity extends Activity {
	private MediaPlayer clickMp3;
	/**
	 * Its order has to match the index kept by SelectionRoom; a negative index or one of 6 or more
	 * throws ArrayIndexOutOfBoundsException in onCreate.
	 */
	private int[] GirlArray = { R.drawable.indian, R.drawable.afroamerican,
			R.drawable.afrochinese, R.drawable.american, R.drawable.chinese,
			R.drawable.italian };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makeuproom);
		ImageView girlView = (ImageView) findViewById(R.id.girl1);
		girlView.setImageDrawable(getResources().getDrawable(
				GirlArray[SelectionRoom.girlCurrentPhotoIndex]));
		// Each room has its own click player, released in onDestroy; if create returns null,
		// setClickMp3 simply stays silent.
		clickMp3 = MediaPlayer.create(this, R.raw.clicksound);
		findViewById(R.id.sharebtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new CustomizeDialog(MakeupMakerActivity.this).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (clickMp3 != null)
			clickMp3.release();
	}

	void setClickMp3() {
		if (MakerHome.SOUNDFLAG && clickMp3 != null)
			clickMp3.start();
	}

	/** The makeup screen as drawn, without the share button. */
	Bitmap captureScreen() {
		View screen = findViewById(R.id.screen);
		// ARGB_8888 keeps full colour and alpha, so a saved PNG decodes back equal to a fresh
		// capture, which the tests compare with sameAs.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(),
				screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	void sendEmail(Bitmap bitmap) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("image/png");
		// The gallery's content URI is one that a mail app may read.
		email.putExtra(Intent.EXTRA_STREAM, saveScreen(bitmap));
		email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(email, "Send mail"));
	}

	/** Puts the picture into the device's gallery as a PNG and returns its content URI. */
	Uri saveScreen(Bitmap bitmap) {
		ContentValues values = new ContentValues();
		// The name is makeup, then the current milliseconds, then .png, so saves made at different
		// moments get different display names.
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "makeup"
				+ System.currentTimeMillis() + ".png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// The insert creates the gallery entry first, and the PNG bytes are then written to the
		// URI it returns.
		Uri uri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// try-with-resources closes the stream even when compress fails; an IOException is only
		// logged, so the URI is still returned to the caller.
		try (OutputStream out = getContentResolver().openOutputStream(uri)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e("saveScreen", "could not save the screen", e);
		}
		return uri;
	}

	void showSimpleAlertDialog(Context context, String title, String message,
			String btnname, int picid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setIcon(picid);
		builder.setMessage(message);
		builder.setPositiveButton(btnname, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
