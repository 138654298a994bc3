/*
 * Asks the user for a line of text in a dialog and hands it to native code. The dialog is built on
 * the UI thread with an EditText capped at limit characters and msg as its hint. Pressing Ok trims
 * the text and passes it to onEditBoxClose on the GL thread.
 */
package com.solrolix.uicontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.text.InputFilter;
import android.widget.EditText;

import com.wwcd.util.StringUtil;

public class DHEditBox {
	public static void showEditBox(final GLSurfaceView glSurfaceView,
			final Activity ctx, final String title, final String msg,
			final int limit) {
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

				alert.setTitle(title);

				// Set an EditText view to get user input
				final EditText input = new EditText(ctx);
				InputFilter[] filters = new InputFilter[1];
				filters[0] = new InputFilter.LengthFilter(limit);
				input.setFilters(filters);
				input.setHint(msg);
				alert.setView(input);

				alert.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								final String text = input.getText().toString()
										.trim();
								// Text that StringUtil.isEmpty rejects after trimming is dropped
								// without any call to native code.
								if (!StringUtil.isEmpty(text)) {
									glSurfaceView.queueEvent(new Runnable() {
										public void run() {
											onEditBoxClose(text);
										}
									});
								}
							}
						});

				alert.show();
			}
		});
	}

	/**
	 * Implemented in native code, and only reached through glSurfaceView.queueEvent, so it runs on
	 * the GL thread.
	 */
	private static native void onEditBoxClose(String text);
}
