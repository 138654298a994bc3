// The start under Robolectric, the game's host here, not a test: it runs the promotion server
// stand-in with the proxy setting pointing at it, launches AppActivity and shows the promotion
// dialog. Run by the README's start command.
package com.solrolix.game;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.solrolix.crosspromotion.CrossPromotionUtil;
import com.solrolix.crosspromotion.Model;
import com.solrolix.crosspromotion.server.PromotionServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PromotionServer server = new PromotionServer("1");
		byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/game.png"));
		server.addApp("com.example.racing", 70, "racing", image);
		server.addApp("com.example.puzzle", 30, "puzzle", image);
		AppActivity app = Robolectric.setupActivity(AppActivity.class);
		PromotionServer.await(() -> Model.getValidAppItems().size() == 2);
		System.out.println("AppActivity started, showing " + describe(app.getWindow().getDecorView(), ""));
		System.out.println("promotion dialog: " + CrossPromotionUtil.displayDialog());
		shadowOf(app.getMainLooper()).idle();
		System.out.println("now showing " + describe(app.findViewById(android.R.id.content), ""));
		server.stop();
	}

	private static String describe(View view, String indent) {
		StringBuilder text = new StringBuilder("\n" + indent + view.getClass().getSimpleName());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
			}
		}
		return text.toString();
	}
}
