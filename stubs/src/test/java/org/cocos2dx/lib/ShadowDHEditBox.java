// Stand-in for the engine's native side of DHEditBox.onEditBoxClose, as a Robolectric shadow: it
// keeps and logs each text it gets.
package org.cocos2dx.lib;

import android.util.Log;

import com.solrolix.uicontrol.DHEditBox;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DHEditBox.class)
public class ShadowDHEditBox {

	public static final List<String> texts = new ArrayList<>();

	@Implementation
	protected static void onEditBoxClose(String text) {
		Log.d("DHEditBox", "onEditBoxClose(" + text + ")");
		texts.add(text);
	}
}
