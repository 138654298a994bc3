/*
 * Robolectric tests that run the real AppActivity against a local PromotionServer. They check the
 * cross-promotion flow end to end: the cached list, image downloads, the dialog, the full-screen
 * view and the statistics posts. HTTP work runs on a background thread, so each test waits on
 * server-side state with PromotionServer.await. The helpers start, flush and statistics turn that
 * asynchronous work into points the assertions can rely on.
 */
package com.solrolix.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.solrolix.crosspromotion.server.PromotionServer;
import com.solrolix.game.AppActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

	private static final String PLAY = "https://play.google.com/store/apps/details?id=";
	/**
	 * The expected Play link suffix, ending just before the campaign letter: dialog clicks add d,
	 * and full-screen clicks add f.
	 */
	private static final String REFERRER = "&referrer=utm_source%3Dcross%26utm_medium%3Dcom.solrolix.game%26utm_campaign%3D";
	private PromotionServer server;
	private byte[] image;
	private AppActivity app;

	@Before
	public void serve() throws Exception {
		// "2" is the list version the app is expected to cache under the version key.
		server = new PromotionServer("2");
		// The same image is served for every app and compared byte for byte after download.
		image = Files.readAllBytes(Paths.get("src/main/res/drawable/game.png"));
	}

	@After
	public void stop() throws Exception {
		// Closing the view ensures a dialog left open by one test cannot make the next test's
		// display calls return 0.
		CrossPromotionUtil.closeView();
		server.stop();
	}

	/** Starts the app and waits until the image of the last app of the list is downloaded. */
	private void start(String lastMd5) throws Exception {
		app = Robolectric.setupActivity(AppActivity.class);
		File last = new File(Model.getSaveFilePath(lastMd5));
		// Comparing lengths waits for the whole file to be written, not only for it to exist.
		PromotionServer.await(() -> last.length() == image.length);
	}

	/** Waits until the requests so far on the app's HTTP thread are done. */
	private void flush() throws Exception {
		// Requests run in order on one HTTP thread, so once this marker reaches the server, every
		// earlier post is done. The count in the target makes each marker new.
		String flush = "flush" + server.statistics.size();
		Statistic.displayDialog(flush);
		PromotionServer.await(() -> statistics("display_dialog").contains(flush));
	}

	private List<String> statistics(String event) {
		List<String> targets = new ArrayList<>();
		for (JSONObject statistic : server.statistics) {
			if (statistic.optString("event").equals(event) && statistic.optString("appid").equals("com.solrolix.game")) {
				// install_referrer posts carry no target, so the referrer is taken instead.
				targets.add(statistic.optString("target", statistic.optString("referrer")));
			}
		}
		return targets;
	}

	private static List<String> validAppIds() {
		List<String> appIds = new ArrayList<>();
		for (Model.AppItem item : Model.getValidAppItems()) {
			appIds.add(item.appid);
		}
		return appIds;
	}

	private void click(int id) {
		app.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, such as closing the view or
		// starting an activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String openedUrl() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void listIsCachedAndImagesDownloaded() throws Exception {
		// Weight 0, an empty appid and an md5 with a slash all keep an app out; only racing ends
		// up in the valid list.
		server.addApp("com.example.zero", 0, "zero", image);
		server.addApp("", 50, "noid", image);
		server.addApp("com.example.slash", 50, "sl/ash", image);
		server.addApp("com.example.racing", 50, "racing", image);
		start("racing");
		assertTrue(Arrays.equals(image, Files.readAllBytes(Paths.get(Model.getSaveFilePath("racing")))));
		assertFalse(new File(Model.getSaveFilePath("zero")).exists());
		assertFalse(new File(Model.getSaveFilePath("noid")).exists());
		flush();
		assertEquals(Arrays.asList("com.example.racing"), validAppIds());
		SharedPreferences pref = app.getSharedPreferences("crosspromotion", 0);
		assertEquals("2", pref.getString("version", ""));
		String cached = pref.getString("ret", "");

		// Same version: the server answers status 0 and the cached list stays.
		server.addApp("com.example.puzzle", 50, "puzzle", image);
		Robolectric.setupActivity(AppActivity.class);
		flush();
		// Index 1 is this second start's list request, which sends the cached version as v.
		assertEquals("2", server.listRequests.get(1).getString("v"));
		assertEquals(Arrays.asList("com.example.racing"), validAppIds());

		// A failing server leaves the cached list text untouched and its apps still valid.
		server.failing = true;
		Robolectric.setupActivity(AppActivity.class);
		flush();
		assertEquals(3, server.listRequests.size());
		assertEquals(cached, pref.getString("ret", ""));
		assertTrue(validAppIds().contains("com.example.racing"));
	}

	@Test
	public void dialogPromotesAnAppNotInstalledAndNotThisOne() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		server.addApp("com.example.installed", 50, "installed", image);
		server.addApp("com.solrolix.game", 50, "self", image);
		server.addApp("com.example.racing", 50, "racing", image);
		start("racing");

		// Only racing qualifies, because the installed package and this app's own package are
		// skipped.
		assertEquals(1, CrossPromotionUtil.displayDialog());
		assertEquals(1, CrossPromotionUtil.isDisplaying());
		assertEquals("second call while displaying", 0, CrossPromotionUtil.displayDialog());
		// While the dialog is up, the full-screen view is refused as well.
		assertEquals(0, CrossPromotionUtil.displayFullScreen());
		click(R.id.btn_url);
		// Following the link closes the dialog, opens Play with campaign d, and leads to one click
		// statistic after one display statistic.
		assertEquals(Intent.ACTION_VIEW + " " + PLAY + "com.example.racing" + REFERRER + "d", openedUrl());
		assertEquals(0, CrossPromotionUtil.isDisplaying());
		PromotionServer.await(() -> statistics("click_dialog").contains("com.example.racing"));
		assertEquals(Arrays.asList("com.example.racing"), statistics("display_dialog"));

		List<String> lua = new ArrayList<>();
		// The exit button reports su to the Lua global G_fb_GameEscBtn, and the close button then
		// removes the dialog's views entirely.
		Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("G_fb_GameEscBtn", lua::add);
		assertEquals(1, CrossPromotionUtil.displayDialog());
		click(R.id.btn_exit);
		assertEquals(Arrays.asList("su"), lua);
		click(R.id.btn_close);
		assertEquals(0, CrossPromotionUtil.isDisplaying());
		assertEquals(null, app.findViewById(R.id.btn_close));
	}

	@Test
	public void withNoValidAppTheRateMeDialogShowsUntilClicked() throws Exception {
		server.addApp("com.solrolix.game", 50, "self", image);
		// With only this app listed there is nothing to promote, so the full screen refuses and
		// the dialog shows the rate frame instead.
		start("self");
		assertEquals(0, CrossPromotionUtil.displayFullScreen());
		assertEquals(1, CrossPromotionUtil.displayDialog());
		ImageView title = (ImageView) app.findViewById(R.id.imgv_title);
		assertEquals(R.drawable.featured_frame_rate, shadowOf(title.getDrawable()).getCreatedFromResId());
		click(R.id.btn_close);

		assertEquals(1, CrossPromotionUtil.displayDialog());
		// Clicking the image opens this app's own Play page, after which the rate dialog is not
		// offered again.
		click(R.id.img_content);
		assertEquals(Intent.ACTION_VIEW + " " + PLAY + "com.solrolix.game" + REFERRER + "d", openedUrl());
		assertEquals(0, CrossPromotionUtil.displayDialog());
	}

	private float fullScreenRatio() throws Exception {
		server.addApp("com.example.racing", 50, "racing", image);
		start("racing");
		assertEquals(1, CrossPromotionUtil.displayFullScreen());
		// Idling lets layout run, so the container has its measured size.
		shadowOf(Looper.getMainLooper()).idle();
		View container = app.findViewById(R.id.fl_container);
		return (float) container.getWidth() / container.getHeight();
	}

	@Test
	@Config(qualifiers = "w800dp-h400dp")
	public void fullScreenInAWideContainerIsLandscape() throws Exception {
		// On an 800 by 400 dp screen the container keeps 5:3 landscape, within 0.02.
		assertEquals(5f / 3f, fullScreenRatio(), 0.02f);
		click(R.id.btn_close);
		assertEquals(0, CrossPromotionUtil.isDisplaying());
	}

	@Test
	public void fullScreenInANarrowContainerIsPortraitAndPromotesOnClick() throws Exception {
		// The default narrow screen gives 0.6, the 3:5 portrait ratio.
		assertEquals(0.6f, fullScreenRatio(), 0.02f);
		click(R.id.img_content);
		assertEquals(Intent.ACTION_VIEW + " " + PLAY + "com.example.racing" + REFERRER + "f", openedUrl());
		assertEquals(0, CrossPromotionUtil.isDisplaying());
		PromotionServer.await(() -> statistics("click_fullscreen").contains("com.example.racing"));
		assertEquals(Arrays.asList("com.example.racing"), statistics("display_fullscreen"));
	}

	@Test
	public void installReferrerIsReportedOnce() throws Exception {
		String referrer = "utm_source=cross&utm_medium=com.example.racing&utm_campaign=d";
		// Sending the broadcast and then idling delivers it to the registered receiver before the
		// app starts.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.setupActivity(AppActivity.class);
		PromotionServer.await(() -> statistics("install_referrer").contains(referrer));
		// A second start finds the sent flag set, so after flushing there is still exactly one
		// report.
		Robolectric.setupActivity(AppActivity.class);
		flush();
		assertEquals(1, statistics("install_referrer").size());
	}
}
