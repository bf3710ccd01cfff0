/*
 * A started service that downloads one file from the "download_url" extra into the external
 * Download folder. It shows a foreground notification with a progress bar while it works.
 * onStartCommand sets up the notification and starts a worker thread, and that thread runs
 * downloadFile, which pushes progress through updateProgress at most once a second. When the
 * download finishes it either opens the package installer directly or leaves a tap-to-install
 * notification, depending on autoInstall. The running flag stops a second start from beginning
 * another download while one is in progress.
 */
package com.garnetix.service;

import app.auth.Logger;
import app.auth.ResourceUtil;
import app.core.SdkCore;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * @description 下载程序的Service，同时显示进度通知栏。
 */
public class DownloadService extends Service {
	/**
	 * The notification manager, notification and RemoteViews are set in onStartCommand. The worker
	 * thread reuses them for every progress update.
	 */
	public NotificationManager notificationManager;
	public Notification notification;
	public RemoteViews remoteViews;
	/**
	 * Set before the worker starts, and cleared when the download fails, when it ends without
	 * auto-install, or when the service is destroyed.
	 */
	public boolean running;
	/**
	 * Static, so the setting applies to every instance of the service in the process.
	 */
	public static boolean autoInstall = true;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A start that arrives while a download is running is ignored, and its URL is dropped.
		if ( running ) {
			Logger.info("DownloadService is Running.");
			return super.onStartCommand(intent, flags, startId);
		}
		if ( intent == null ) {
			// 进程被结束后的粘性重启不带下载地址，无可继续
			stopSelf();
			return START_NOT_STICKY;
		}
		
		running = true;
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		String downloadUrl = intent.getStringExtra("download_url");
		Resources resources = this.getResources();
		notification = new Notification(ResourceUtil.getDrawableId(SdkCore.getInstance().getContext(),"garnetix_icon_download"), resources.getString(ResourceUtil.getStringId(SdkCore.getInstance().getContext(), "garnetix_checkverison_down_loding")), System.currentTimeMillis());
		remoteViews = new RemoteViews(this.getPackageName(), ResourceUtil.getLayoutId(SdkCore.getInstance().getContext(), "garnetix_download_statusbar"));		
		remoteViews.setTextViewText(ResourceUtil.getViewId(SdkCore.getInstance().getContext(), "garnetix_download_text"), downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));		
		notification.contentView = remoteViews;				
		// Id 777 is shared by the progress updates and by the completion notification, so each one
		// replaces the previous one.
		startForeground(777, notification);				
		new Thread() {
			@Override
			public void run() {
				try {
					// The URL is read from the intent again rather than from downloadUrl, but both
					// come from the same extra.
					downloadFile(intent.getStringExtra("download_url"));
				} catch(Exception e){
					Logger.warnMessage("Download throws Exception : ");
					Logger.logException(e);
					// Clearing the flag and stopping the service lets a later start try again.
					running = false;
					stopSelf();
				}
			}
		}.start();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void downloadFile(String url) throws Exception {
		Logger.debug("DownloadService", "Download URL : " + url);
		
		// mkdir creates only the last directory level, so the external storage root must already
		// exist.
		String dir = Environment.getExternalStorageDirectory() + "/Download/";
		
		File file = new File(dir);
		
		if ( !file.exists() ) {
			file.mkdir();
		}
		
		String filename = dir + url.substring(url.lastIndexOf("/") + 1 );
		
		file = new File(filename);
		
		// Removes an earlier file of the same name so the new download replaces it rather than
		// adding to it.
		if ( file.exists() ) file.delete();
		
		URL u = new URL(url);
		URLConnection conn = u.openConnection();
		// URLConnection returns -1 when the server sends no length.
		int contentLength = conn.getContentLength();
		
		InputStream is = conn.getInputStream();
		FileOutputStream fos;
		// If the output file cannot be opened, the input stream is closed before the exception is
		// rethrown, because the finally block below does not cover this step.
		try {
			fos = new FileOutputStream(file);
		} catch (Exception e) {
			is.close();
			throw e;
		}
		int downSize = 0;
		int len = 0;
		byte[] buffer = new byte[ 256 * 1024 ];
		
		try {
			
			while((len=is.read(buffer))!=-1) {
				fos.write(buffer, 0, len);
				downSize += len;
				
				// 定时更新下载进度
				updateProgress(downSize,contentLength);
			};
			
			// 完成时更新
			updateProgress(contentLength,contentLength);
		} catch (Exception e) {
			Logger.logException(e);
			throw e;
		} finally {
			try {
				fos.close();
			} catch (Exception e) { }
			
			try {
				if ( is != null ) is.close();
			} catch ( Exception e ) {}
		}
		
		// In auto-install mode the installer opens at once and the service stops. onDestroy then
		// clears running.
		if ( autoInstall ) {
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(installIntent);		
			stopSelf();
		} else {
			Logger.info("Download Success.");
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Tapping the completion notification opens the same installer view.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
			Resources resources = this.getResources();
			notification = new Notification(ResourceUtil.getDrawableId(SdkCore.getInstance().getContext(),"garnetix_icon_download"), resources.getString(ResourceUtil.getStringId(SdkCore.getInstance().getContext(), "garnetix_checkverison_down_finish")), System.currentTimeMillis());
			notification.contentView = remoteViews;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
	        notification.contentIntent = pendingIntent;
	        remoteViews.setTextViewText(ResourceUtil.getViewId(SdkCore.getInstance().getContext(), "garnetix_download_progress_text"), resources.getString(ResourceUtil.getStringId(SdkCore.getInstance().getContext(), "garnetix_checkverison_install")));
	        // A progress value of 1 out of a maximum of 1 shows a full bar.
	        remoteViews.setProgressBar(ResourceUtil.getViewId(SdkCore.getInstance().getContext(), "garnetix_download_progress"), 1, 1, false);
	        notificationManager.notify(777, notification);
	        running = false;
	        // false keeps the completion notification on screen after the service leaves the
	        // foreground. The service itself is not stopped in this branch.
	        stopForeground(false);
		}
	}
	
	/**
	 * Starts at 0, so the first progress update is always shown.
	 */
	public long lastUpdateTime;
	public void updateProgress(int downSize,int contentLength) {
		long now = System.currentTimeMillis();
		if ( now - this.lastUpdateTime >= 1000L ) {
			remoteViews.setTextViewText(ResourceUtil.getViewId(SdkCore.getInstance().getContext(), "garnetix_download_progress_text"),formatMegabytes(downSize) + "MB / " +formatMegabytes(contentLength) + "MB");
			remoteViews.setProgressBar(ResourceUtil.getViewId(SdkCore.getInstance().getContext(), "garnetix_download_progress"),contentLength, downSize, false);
			notificationManager.notify(777, notification);
			this.lastUpdateTime = now;
		}
	}
	
	/**
	 * Keeps two decimal places by truncating rather than rounding. For example, 1,234,567 bytes
	 * gives 1.1773 MB, times 100 is 117.73, cast to an int is 117, and 117 / 100 gives "1.17".
	 */
	public String formatMegabytes( int bytes ) {
		float source = (float) bytes / 1024f / 1024f * 100f;
		float middle = (int) source;
		return "" + (middle / 100f);
	}
	
	@Override
	public void onDestroy() {
		running = false;
		// true removes the foreground notification along with the service.
		stopForeground(true);
	}
}
