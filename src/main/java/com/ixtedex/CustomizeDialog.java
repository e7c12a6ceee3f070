/*
 * Shows a title-less dialog of four image buttons that act on a screenshot of the
 * MakeupMakerActivity that opened it. The buttons mail the screenshot, hand it to
 * FacebookIntegreteActivity, save it to the gallery, or close the dialog. A single touch listener
 * plays a click sound and dims the touched button on press, then performs that button's action on
 * release.
 */
package com.ixtedex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.facebook.android.FacebookIntegreteActivity;
import com.torlarix.android.makeup.R;

public class CustomizeDialog extends Dialog  implements
View.OnTouchListener{

	private ImageButton mailbtn;
	private ImageButton fbbtn;
	private ImageButton saveBtn;
	private ImageButton cancelbtn;
	private Context context;
	/**
	 * Static so it outlives the dialog; reset and refilled with a fresh screenshot on each
	 * share-button release, just before the next activity starts.
	 */
	public static Bitmap FACEBOOKBITMAP=null;
	CustomizeDialog(Context context) {
		super(context);
		this.context=context;
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.buttondialog);
        mailbtn = (ImageButton)this.findViewById(R.id.mailbtn);
        fbbtn=(ImageButton)this.findViewById(R.id.fbbtn);
        saveBtn=(ImageButton)this.findViewById(R.id.savebtn);
        cancelbtn=(ImageButton)this.findViewById(R.id.cancelbtn);
        
        //for resdisplay from drawable
        cancelbtn.setImageDrawable(context.getResources().getDrawable(R.drawable.cancel_button));
    	// A zero background resource removes the default button frame, leaving only the drawable.
    	cancelbtn.setBackgroundResource(0);
    	
    	mailbtn.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_button));
    	mailbtn.setBackgroundResource(0);	
    	
    	fbbtn.setImageDrawable(context.getResources().getDrawable(R.drawable.fb_button));
    	fbbtn.setBackgroundResource(0);
    	
    	saveBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.photos_button));
    	saveBtn.setBackgroundResource(0);
    	
    	
    	mailbtn.setOnTouchListener(this);
        saveBtn.setOnTouchListener(this);
        cancelbtn.setOnTouchListener(this);
        fbbtn.setOnTouchListener(this);
	}

		@SuppressWarnings("deprecation")
		public boolean onTouch(View v, MotionEvent event) {
		// The cast assumes the context is a MakeupMakerActivity; any other context throws
		// ClassCastException on the first press.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			((MakeupMakerActivity)context).setClickMp3();
		}
		// Returning true below consumes every event, so the buttons run only this handling; each
		// action fires on ACTION_UP.
		switch(v.getId()){
		case R.id.mailbtn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// An alpha of 155 dims a pressed button, and 255 restores full opacity on release.
				mailbtn.setAlpha(155);
				mailbtn.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_button));
				break;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				mailbtn.setAlpha(155);
				mailbtn.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_button));
				((MakeupMakerActivity)context).sendEmail(((MakeupMakerActivity)context).captureScreen());
				dismiss();
				break;
			}
		case R.id.fbbtn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				fbbtn.setAlpha(155);
				fbbtn.setImageDrawable(context.getResources().getDrawable(R.drawable.fb_button));
				break;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				fbbtn.setAlpha(255);
				fbbtn.setImageDrawable(context.getResources().getDrawable(R.drawable.fb_button));
				FACEBOOKBITMAP=null;
				FACEBOOKBITMAP=((MakeupMakerActivity)context).captureScreen();
				// Unlike mail and save, this action leaves the dialog open while the next activity
				// starts.
				Intent i=new Intent(context,FacebookIntegreteActivity.class);
				context.startActivity(i);
				break;
			}
		case R.id.savebtn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				saveBtn.setAlpha(155);
				saveBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.photos_button));
				break;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				saveBtn.setAlpha(255);
				saveBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.photos_button));
				((MakeupMakerActivity)context).saveScreen(((MakeupMakerActivity)context).captureScreen());
				dismiss();
				((MakeupMakerActivity)context).showSimpleAlertDialog(context, "Success", "Screen saved on Gallery", "Ok",R.drawable.icon);
				break;
			}
		case R.id.cancelbtn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				cancelbtn.setAlpha(155);
				cancelbtn.setImageDrawable(context.getResources().getDrawable(R.drawable.cancel_button));
				break;
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				cancelbtn.setAlpha(255);
				cancelbtn.setImageDrawable(context.getResources().getDrawable(R.drawable.cancel_button));
				dismiss();
				break;
			}
		}
		return true;
	}


	
}
