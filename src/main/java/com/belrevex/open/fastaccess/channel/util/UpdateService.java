/*
 * Downloads an APK through the system DownloadManager and opens the package installer once the
 * download completes. onStartCommand reads the URL and name extras, and initDownManager enqueues
 * the request and registers DownloadCompleteReceiver. The receiver matches the finished id against
 * downloadTaskId, checks the status, resolves the file and calls installAPK. It then clears the id
 * and stops the service, and onDestroy unregisters the receiver. manager, receiver and
 * downloadTaskId carry the state from enqueue to completion.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class UpdateService extends Service {
	/**
	 * Intent extra keys read by onStartCommand; the name extra becomes the saved file name with
	 * ".apk" appended.
	 */
	public static final String DOWNLOAD_URL = "downloadUrl"; // app Download Url(app下载路径)
	public static final String DOWNLOAD_APP_NAME = "download_app_name";// app Download save name(app下保存名称)
	private DownloadManager manager;
	private DownloadCompleteReceiver receiver;
	/**
	 * Id returned by enqueue. It is reset to null once its completion is handled, so a repeated
	 * broadcast for the same id is ignored.
	 */
	private Long downloadTaskId;

	/**
	 * Returns the Uri's path when it has no scheme or a file scheme. For a content scheme it
	 * returns the DATA column of the first query row. It returns null for a null Uri, any other
	 * scheme, a null or empty cursor, or a missing column.
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was read.
				cursor.close();
			}
		}
		return data;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// super.onStartCommand asks for a sticky restart, and a sticky restart delivers a null
		// intent, so nothing is enqueued in that case.
		if (intent != null) {
			String url = intent.getStringExtra(DOWNLOAD_URL);
			String appName = intent.getStringExtra(DOWNLOAD_APP_NAME);
			initDownManager(url, appName);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Releases the registration made by initDownManager when the service stops.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * 下载管理配置信息
	 */
	private void initDownManager(String url, String appName) {
		manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// A new start replaces any earlier receiver and overwrites downloadTaskId, so only the
		// most recent download leads to an install.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = new DownloadCompleteReceiver();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		// 下载中和下载完成后都显示通知
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(true);
		// 保存到应用外部存储的download目录
		request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, appName + ".apk");

		request.setMimeType("application/vnd.android.package-archive");

		downloadTaskId = manager.enqueue(request);
		// The receiver is registered after enqueue. The broadcast fires for every system download,
		// so the receiver filters by id.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	/**
	 * Runs chmod 644 on the path so other processes can read the file. A null path is skipped, an
	 * exec failure is only printed, and the process is not waited for.
	 */
	public static void setPermission(String filePath) {
		if (filePath == null) {
			return;
		}
		String[] command = { "chmod", "644", filePath };
		Runtime runtime = Runtime.getRuntime();
		try {
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// -1 is returned when the extra is absent, and it never equals a real enqueue id.
				long completeDownLoadId = intent.getLongExtra( DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (downloadTaskId != null && completeDownLoadId == downloadTaskId) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadTaskId);
					Cursor c = manager.query(query);
					// If the query returns no row, the id stays set and the service keeps running.
					if (c.moveToFirst()) {
						Toast.makeText(context, "应用下载完成", Toast.LENGTH_SHORT).show();
						int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
						if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
							Uri uri = manager.getUriForDownloadedFile( completeDownLoadId);
							installAPK(uri);
						} else {
							Toast.makeText(context, "下载App最新版本失败!", Toast.LENGTH_LONG) .show();
						}
						downloadTaskId = null;
						// Stopping the service triggers onDestroy, which unregisters this
						// receiver.
						stopSelf();
					}
					c.close();
				}
			}
		}

		/**
		 * Builds a view intent for the APK MIME type. From Android N onward, the DownloadManager
		 * content Uri is passed with a read grant, since file Uris shared with other apps throw
		 * there. Below N, a file Uri is built from the resolved path. NEW_TASK is required because
		 * the intent starts from a service context.
		 */
		private void installAPK(Uri apk) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			LogUtil.i(apk.toString());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String file = getRealFilePath(getApplicationContext(), apk);
				LogUtil.i(file);
				UpdateService.setPermission(file);
				intent.setDataAndType(apk, "application/vnd.android.package-archive");
			} else {
				String file = getRealFilePath(getApplicationContext(), apk);
				LogUtil.i(file);
				UpdateService.setPermission(file);
				intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
			}
			// A failure to start the installer is only logged; no error toast is shown.
			try {
				startActivity(intent);
				Toast.makeText(getApplicationContext(), "应用开始安装", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.e("UpdataService", "installAPK", e);
			}
		}
	}
}
