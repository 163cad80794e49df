/*
 * Covers app start and the home screen. WelcomeActivity passes the splash advert to
 * AdHomeActivity, which starts HomeActivity after a delay or AdDetailActivity on a tap. It also
 * checks the home tiles, the user popup and the advert banner. Adverts come from the "adverts"
 * object in ParkServer.data: the splash advert sits under key "1" and its intent carries adtype 1,
 * while the banner intent carries adtype 2.
 */
package com.mirivio.park_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivio.park_car.bean.Advert;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.taptwo.android.widget.ViewFlow;

import server.ParkServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppSupport {

	/** The splash screen as the launcher opens it, with the advert WelcomeActivity loaded. */
	private AdHomeActivity splash() throws Exception {
		// Welcome must both start the splash and finish itself, so that going back does not return
		// to it.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted(welcome);
		assertEquals(AdHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		return open(next);
	}

	@Test
	public void welcomeHandsTheHomeAdvertWithItsPictureToTheSplash() throws Exception {
		AdHomeActivity splash = splash();
		ImageView picture = splash.findViewById(R.id.home_ad_img);
		assertNotNull(picture.getDrawable());
		// An intrinsic width of 480 shows that a decoded picture with that width is set, not just
		// any drawable.
		assertEquals(480, picture.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void splashOpensHomeAfterFourSeconds() throws Exception {
		AdHomeActivity splash = splash();
		// Nothing has started at 3900 ms, while HomeActivity has started by 4100 ms, so the splash
		// delay falls between these two times.
		later(3900);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		later(200);
		assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void splashLeftBeforeFourSecondsOpensNoHome() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The splash is built from the intent that welcome started, left with back, and destroyed;
		// even 4100 ms later no HomeActivity is started, so leaving must cancel the pending start.
		ActivityController<AdHomeActivity> controller = Robolectric.buildActivity(AdHomeActivity.class, nextStarted(welcome)).setup();
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		later(4100);
		assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void tapOnSplashOpensTheAdvertDetailThenHome() throws Exception {
		AdHomeActivity splash = splash();
		splash.findViewById(R.id.home_ad_img).performClick();
		Intent next = nextStarted(splash);
		assertEquals(AdDetailActivity.class.getName(), next.getComponent().getClassName());
		// The splash advert is sent with adtype 1, and its detail hides the pay layout.
		assertEquals(1, next.getIntExtra("adtype", 0));
		AdDetailActivity detail = open(next);
		assertEquals("掌行西安：停车、审车、救援一手掌握", ((TextView) detail.findViewById(R.id.ad_detail_about)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.ad_detail_lay_pay).getVisibility());
		// Back on this detail starts HomeActivity rather than only closing, since it was opened
		// from the splash.
		detail.findViewById(R.id.ad_detail_back).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
	}

	@Test
	public void welcomeGoesStraightHomeWhenTheServerHasNoAdvert() throws Exception {
		JSONObject adverts = ParkServer.data.getJSONObject("adverts");
		// Removing key "1" takes away every splash advert; welcome then starts HomeActivity
		// directly, and the array is put back in finally.
		JSONArray splashAds = (JSONArray) adverts.remove("1");
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			assertEquals(HomeActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		} finally {
			adverts.put("1", splashAds);
		}
	}

	@Test
	public void homeTilesOpenServicesMerchantsAndTheUserMenu() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The home screen is reused across the three taps; each tile click is read off as its own
		// next started intent.
		home.findViewById(R.id.home_service_more).performClick();
		assertEquals(ServerMoreActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.home_tenant_more).performClick();
		assertEquals(SellerMoreActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.home_user_img).performClick();
		// The user image opens a popup window, not an activity, so the application shadow's latest
		// popup is checked.
		assertTrue(shadowOf(home.getApplication()).getLatestPopupWindow() instanceof PersonPopWindow);
		assertTrue(shadowOf(home.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void homeBannerShowsTheHomeAdvertsAndATapOpensOne() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewFlow flow = home.findViewById(R.id.home_viewflow);
		// The banner is filled once the server's adverts arrive, and only then does it have a
		// selected view to tap.
		assertNotNull(await(() -> flow.getAdapter()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_framelayout).getVisibility());
		flow.getSelectedView().performClick();
		Intent next = nextStarted(home);
		assertEquals(AdDetailActivity.class.getName(), next.getComponent().getClassName());
		// Banner adverts use adtype 2 and send the whole Advert, here with two ad pictures.
		assertEquals(2, next.getIntExtra("adtype", 0));
		Advert advert = (Advert) next.getSerializableExtra("advert");
		assertEquals(2, advert.getAdPicList().size());
	}
}
