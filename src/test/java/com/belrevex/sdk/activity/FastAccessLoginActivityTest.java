/*
 * Runs the login screen against a FastAccessStubServer on a free local port. The channel's login
 * call starts the screen, and the register dialog and login button send requests. The tests then
 * poll the main looper for toasts and for the fields the LoginCallback sets. They cover
 * registration, a remembered account, refusals from the server or from its absence, names rejected
 * before any request, and a back press.
 */
package com.belrevex.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FastAccessStubServer;

@RunWith(RobolectricTestRunner.class)
public class FastAccessLoginActivityTest {
	private FastAccessStubServer stub;
	/**
	 * A new channel per test; its constructor also replaces the static hcii.
	 */
	private final FASTACCESSChannelInterfaceImpl channel = new FASTACCESSChannelInterfaceImpl();
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	private UserLoginResponse user;
	private boolean failed;
	private String failure;

	@Before
	public void startChannel() throws Exception {
		// Port 0 lets the system choose a free port, read back with getPort.
		stub = new FastAccessStubServer(0);
		channel.init(new BuildPackageInfo(1001, "http://127.0.0.1:" + stub.getPort()), new LoginCallback() {
			public void onLoginSuccess(UserLoginResponse response) {
				user = response;
			}

			public void onLoginFailed(String message) {
				failed = true;
				failure = message;
			}
		}, null);
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	private Activity openLogin() {
		channel.login(game);
		return Robolectric.buildActivity(FastAccessLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	private static void register(Activity login, String name) {
		// Opens the register dialog, types into its only field and confirms. Idling runs the
		// click's posted work, but the HTTP answer arrives later, so callers await it.
		Screens.click(login, "注册");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Id 1 is the account field and 2 the password field, as the asserts read them.
	 */
	private static EditText field(Activity login, int id) {
		return (EditText) login.findViewById(id);
	}

	@Test
	public void registeredPlayerLogsInAndIsRemembered() throws Exception {
		Activity login = openLogin();
		register(login, "player_1");
		Screens.await(() -> "注册成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("player_1", field(login, 1).getText().toString());
		assertEquals("abcdef", field(login, 2).getText().toString());

		Screens.click(login, "模拟登录");
		Screens.await(() -> user != null);
		assertEquals("player_1", user.getNickName());
		// The screen also stores the user in the static field shared by all channels.
		assertEquals(user, AbstractChannelInterfaceImpl.userLoginResponse);
		assertTrue(login.isFinishing());
		// A reopened screen must show the last logged-in account again.
		assertEquals("player_1", field(openLogin(), 1).getText().toString());
	}

	@Test
	public void refusalsAreToastedAndReported() throws Exception {
		Activity login = openLogin();
		register(login, "player_1");
		Screens.await(() -> "注册成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The same name a second time is refused, and the server's msg is toasted.
		register(login, "player_1");
		Screens.await(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));

		// A wrong password gets code 1 from the server, whose msg reaches onLoginFailed and a
		// toast.
		field(login, 2).setText("wrong");
		Screens.click(login, "模拟登录");
		Screens.await(() -> failed);
		assertEquals("账号或密码错误", failure);
		assertEquals(failure, ShadowToast.getTextOfLatestToast());

		failure = null;
		// With the server gone, the request ends in an IOException whose message reaches
		// onLoginFailed; failure was cleared so the wait sees the new value.
		stub.stop(); // no server: the error's text
		Screens.click(login, "模拟登录");
		Screens.await(() -> failure != null);
		assertNull(user);
	}

	@Test
	public void invalidNamesAreRefusedWithoutRequest() throws Exception {
		Activity login = openLogin();
		for (String name : new String[] { "", "_player" }) {
			ShadowToast.reset();
			register(login, name);
			Thread.sleep(300); // time for an answer, had a request gone out
			shadowOf(Looper.getMainLooper()).idle();
			// Exactly one toast, the rejection; a second would mean a server answer came back.
			assertEquals(1, ShadowToast.shownToastCount());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入合法的账号！"));
		}
		assertEquals("", field(login, 1).getText().toString());
	}

	@Test
	public void backCancelsTheLogin() {
		openLogin().onBackPressed();
		assertTrue(failed);
		// Back reports a failure with a null message, unlike a server refusal.
		assertNull(failure);
	}
}
