/*
 * Checks that the login screen opened by the channel's login call lists the lifecycle methods the
 * game has not forwarded.
 */
package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.sdk.activity.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FASTACCESSChannelInterfaceImplTest {
	@Test
	public void loginScreenListsTheLifecycleMethodsNotForwarded() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		FASTACCESSChannelInterfaceImpl channel = new FASTACCESSChannelInterfaceImpl();
		channel.init(new BuildPackageInfo(1001, "http://127.0.0.1:1"), null, null);
		// Four of the seven are forwarded, leaving onRestart, onStop and onDestroy in their
		// declared order.
		channel.onCreate(game);
		channel.onStart(game);
		channel.onResume(game);
		channel.onPause(game);

		channel.login(game);
		// The intent the channel started is used to build the real login activity.
		Activity login = Robolectric.buildActivity(FastAccessLoginActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		String shown = Screens.find(login.getWindow().getDecorView(), TextView.class, "未调用Activity生命周期方法").getText().toString();
		assertTrue(shown, shown.contains("[onRestart, onStop, onDestroy]"));
		assertFalse(shown, shown.contains("onCreate"));
	}
}
