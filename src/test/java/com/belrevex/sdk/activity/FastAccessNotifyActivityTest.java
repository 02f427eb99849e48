/*
 * Tests the pay screen the channel starts for a 600-fen order. The screen shows the item and price
 * and asks in a dialog for the notify address. It builds the request from the channel's signed
 * data, and can send it, copy it or close. The notify address points at a FastAccessStubServer
 * that answers "ok" only when the sign matches. The tests check the PayCallback, toasts, the
 * clipboard and whether the screen finishes.
 */
package com.belrevex.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.PayCallback;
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
public class FastAccessNotifyActivityTest {
	private FastAccessStubServer stub;
	private final FASTACCESSChannelInterfaceImpl channel = new FASTACCESSChannelInterfaceImpl();
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	private String paid;
	private String payFailure;

	@Before
	public void startChannel() throws Exception {
		stub = new FastAccessStubServer(0);
		// The API address is not contacted here, since pay reads only the product id from this
		// info.
		channel.init(new BuildPackageInfo(1001, "http://127.0.0.1:1"), null, new PayCallback() {
			public void onSuccess(String message) {
				paid = message;
			}

			public void onFail(String message) {
				payFailure = message;
			}
		});
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	private Intent payIntent() {
		channel.pay(game, "order 1", "金币", 600, "127.0.0.1:" + stub.getPort() + "/notify");
		return shadowOf(game).getNextStartedActivity();
	}

	/** Opens the pay screen and commits the address that its dialog holds. */
	private Activity open(Intent intent) {
		Activity screen = Robolectric.buildActivity(FastAccessNotifyActivity.class, intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void paidOrderIsNotifiedToTheGameServer() throws Exception {
		Intent intent = payIntent();
		// Traced from pay: the space in "order 1" encodes as +, followed by productId 1001 and the
		// amount 600 in fen.
		assertTrue(intent.getStringExtra("data").startsWith("notifyUrl?orderId=order+1&productId=1001&amount=600&sign="));
		Activity screen = Robolectric.buildActivity(FastAccessNotifyActivity.class, intent).setup().get();
		assertTrue(Screens.find(screen.getWindow().getDecorView(), TextView.class, "金币") != null);
		// 600 fen shown in yuan: 600 / 100 = 6.0 after the ￥ sign.
		assertTrue(Screens.find(screen.getWindow().getDecorView(), TextView.class, "\uFFE56.0") != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog starts out holding the notify address from the intent.
		assertEquals("127.0.0.1:" + stub.getPort() + "/notify", ((EditText) shadowOf(dialog).getView()).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String request = intent.getStringExtra("data").replace("notifyUrl", "http://127.0.0.1:" + stub.getPort() + "/notify");
		assertTrue(Screens.find(screen.getWindow().getDecorView(), TextView.class, request) != null);

		Screens.click(screen, "直接访问");
		Screens.await(() -> paid != null);
		// The server answered "ok", yet onSuccess receives an empty message, and the screen
		// closes.
		assertEquals("", paid);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void unansweredNotificationsAreShown() throws Exception {
		Intent intent = payIntent();
		// A sign of 0 cannot match, so the server answers "fail" and the screen toasts it.
		intent.putExtra("data", intent.getStringExtra("data").replaceAll("sign=.*", "sign=0"));
		Activity screen = open(intent);
		Screens.click(screen, "直接访问");
		Screens.await(() -> "fail".equals(ShadowToast.getTextOfLatestToast()));

		stub.stop();
		Screens.click(screen, "直接访问");
		// With no server, the screen toasts its timeout text, onSuccess is not called, and the
		// screen stays open.
		Screens.await(() -> "请求超时，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(paid);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void copyPutsTheRequestOnTheClipboard() {
		Activity screen = open(payIntent());
		Screens.click(screen, "复制地址");
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getText().toString().startsWith("http://127.0.0.1:" + stub.getPort() + "/notify?orderId="));
	}

	@Test
	public void secureAddressKeepsItsScheme() {
		Activity screen = Robolectric.buildActivity(FastAccessNotifyActivity.class, payIntent()).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("https://127.0.0.1/notify");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Screens.click(screen, "复制地址");
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getText().toString().startsWith("https://127.0.0.1/notify?orderId="));
	}

	@Test
	public void closeCancelsThePayment() {
		Activity screen = open(payIntent());
		Screens.click(screen, "关闭");
		assertEquals("Pay Cancel", payFailure);
		assertTrue(screen.isFinishing());
	}
}
