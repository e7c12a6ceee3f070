/*
 * Lets the user sign in to Facebook and post CustomizeDialog.FACEBOOKBITMAP as a PNG photo, and
 * reports each outcome in the txt view. onCreate must run first, because it builds the Facebook
 * client and sends the login, upload and cancel buttons to the one onClick switch. An upload is
 * refused with a message until signIn has been called.
 */
package com.facebook.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtedex.CustomizeDialog;
import com.torlarix.android.makeup.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Posts the share dialog's screenshot (CustomizeDialog.FACEBOOKBITMAP) to Facebook as a photo,
 * once the user has logged in.
 */
public class FacebookIntegreteActivity extends Activity implements View.OnClickListener {
	private Facebook facebook;
	private TextView txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebooklayout);
		facebook = new Facebook(this);
		txt = (TextView) findViewById(R.id.txt);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.uploadButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			facebook.signIn();
			txt.setText("Logged in");
			break;
		case R.id.uploadButton:
			if (!facebook.isSignedIn()) {
				txt.setText("Please log in first");
				break;
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The bitmap is read here, so it must already have been set before the upload button
			// is pressed; the quality of 100 does not matter for PNG, which is lossless.
			CustomizeDialog.FACEBOOKBITMAP.compress(Bitmap.CompressFormat.PNG, 100, png);
			try {
				txt.setText("Photo uploaded: " + facebook.uploadPhoto(png.toByteArray()));
			} catch (IOException e) {
				txt.setText("Upload failed: " + e.getMessage());
			}
			break;
		case R.id.cancelButton:
			finish();
			break;
		}
	}
}
