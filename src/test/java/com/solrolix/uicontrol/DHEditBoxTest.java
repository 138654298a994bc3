/*
 * Opens DHEditBox's dialog with a title, a hint and a length limit of 5, types into it, clicks OK
 * and checks the texts collected by ShadowDHEditBox, which stands in for the native
 * onEditBoxClose. Both helpers idle the main looper, so the dialog's creation and the closing call
 * have run before anything is asserted.
 */
package com.solrolix.uicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.solrolix.game.AppActivity;
import com.solrolix.googleplaypayment.DHLuaGPPayment;

import java.util.Arrays;

import org.cocos2dx.lib.ShadowDHEditBox;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DHEditBoxTest {

	private static EditText show(AppActivity app) {
		DHEditBox.showEditBox(DHLuaGPPayment.glSurfaceView, app, "Name", "Your name", 5);
		shadowOf(Looper.getMainLooper()).idle();
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okHandsTheTrimmedTextToTheEngine() {
		AppActivity app = Robolectric.setupActivity(AppActivity.class);
		// texts is static and shared, so it is emptied first.
		ShadowDHEditBox.texts.clear();
		EditText input = show(app);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Name", shadowOf(dialog).getTitle());
		assertEquals("Your name", input.getHint());
		input.setText("  Bob  ");
		ok();
		assertEquals(Arrays.asList("Bob"), ShadowDHEditBox.texts);

		show(app).setText("   ");
		ok();
		// Whitespace-only input trims to empty and is not handed on, so the count stays at 1.
		assertEquals(1, ShadowDHEditBox.texts.size());

		input = show(app);
		input.setText("abcdefgh");
		// The EditText itself caps input at 5 characters before OK is pressed.
		assertEquals("abcde", input.getText().toString());
		ok();
		assertTrue(ShadowDHEditBox.texts.contains("abcde"));
	}
}
