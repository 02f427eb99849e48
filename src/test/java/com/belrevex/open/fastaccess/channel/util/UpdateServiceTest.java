/*
 * Drives UpdateService through a download. The helper starts the service with an address and app
 * name, then gives the queued DownloadManager request a status and broadcasts its completion. The
 * tests check that success opens the package installer and failure shows a toast, with the service
 * stopping itself either way.
 */
package com.belrevex.open.fastaccess.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts a download, then reports it done with the given status; the service is returned. */
	private UpdateService download(int status) {
		Intent start = new Intent(app, UpdateService.class);
		start.putExtra(UpdateService.DOWNLOAD_URL, "http://127.0.0.1:1/game.apk");
		start.putExtra(UpdateService.DOWNLOAD_APP_NAME, "game");
		// Create, then one start command with start id 1, as the system would deliver it.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		DownloadManager manager = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
		// The newest request is the last one counted, so the first download gets id 0.
		long id = shadowOf(manager).getRequestCount() - 1; // ids count up from 0
		DownloadManager.Request request = shadowOf(manager).getRequest(id);
		assertEquals("http://127.0.0.1:1/game.apk", shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/game.apk"));

		// The status is set before the broadcast so the service finds it when handling the
		// completion.
		shadowOf(request).setStatus(status);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Runs the broadcast receiver, whose delivery is queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void completedDownloadIsInstalled() {
		UpdateService service = download(DownloadManager.STATUS_SUCCESSFUL);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void androidSevenInstallsThroughTheContentUri() {
		int sdk = Build.VERSION.SDK_INT;
		// From API 24 (N) the install is expected to use a content URI. SDK_INT is forced for this
		// call and restored in finally so later tests see the emulated level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
		try {
			download(DownloadManager.STATUS_SUCCESSFUL);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals("content", shadowOf(app).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void failedDownloadIsToasted() {
		UpdateService service = download(DownloadManager.STATUS_FAILED);
		assertEquals("下载App最新版本失败!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
