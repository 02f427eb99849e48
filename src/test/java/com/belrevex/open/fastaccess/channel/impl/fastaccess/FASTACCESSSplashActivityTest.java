/*
 * Checks that the splash screen stays open through create, start and resume, and finishes with
 * RESULT_OK once made visible.
 */
package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FASTACCESSSplashActivityTest {
	@Test
	public void finishesWithResultOkOnceFadedOut() {
		ActivityController<FASTACCESSSplashActivity> splash = Robolectric.buildActivity(FASTACCESSSplashActivity.class)
				.create().start().resume();
		// Until the window is shown, the splash must still be running.
		assertFalse(splash.get().isFinishing());

		splash.visible(); // drawn, the fade in and out runs its course
		assertTrue(splash.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(splash.get()).getResultCode());
	}
}
