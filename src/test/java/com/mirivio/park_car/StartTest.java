package com.mirivio.park_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mirivio.park_car.bean.Advert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppSupport {

	@Test
	public void welcomeLoadsTheHomeAdvertAndItsPictureForTheSplash() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted(welcome);
		assertEquals(AdHomeActivity.class.getName(), next.getComponent().getClassName());
		Advert advert = (Advert) next.getSerializableExtra("advert");
		assertNotNull(advert.getBitmap());
		assertTrue(welcome.isFinishing());
	}
}
