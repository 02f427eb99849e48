/*
 * find walks the view tree depth-first. click and await both idle the main looper, so work that
 * background threads post there, such as HttpTask's onPostExecute, runs inside the test.
 */
package com.belrevex.sdk.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Finds and clicks what a screen shows, and waits for answers that come back to the main thread. */
public class Screens {
	public static <T extends TextView> T find(View view, Class<T> type, String text) {
		// Returns the first view, parent before children, of the type whose text contains the
		// string; a Button qualifies since it is a TextView.
		if (type.isInstance(view) && ((TextView) view).getText().toString().contains(text)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(Activity screen, String text) {
		// Throws NullPointerException when no button shows the text.
		find(screen.getWindow().getDecorView(), Button.class, text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to 15 s, running main-looper work between checks, and fails the
		// test once the deadline passes.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("no answer in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
