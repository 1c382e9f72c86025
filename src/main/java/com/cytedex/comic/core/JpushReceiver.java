/*
 * Handles JPush broadcasts and turns custom messages into local notifications. onReceive picks a
 * handler from the intent action. For a custom message, handleCustomMessage parses the message
 * text as JSON into a CustomAction and builds a notification. A tap on that notification opens a
 * web page or a comic detail screen, and it is posted through a NotificationManager cached in a
 * field on the first broadcast. The handlers for notification-received and notification-opened
 * have empty bodies, so those actions are only logged.
 */
package com.cytedex.comic.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.cytedex.anime.R;
import com.cytedex.comic.log.Logger;
import com.cytedex.comic.model.CustomAction;
import com.cytedex.comic.ui.activity.DetailActivity;
import com.cytedex.comic.ui.activity.WebViewActivity;

/**
 * Receives JPush broadcasts.
 */
public class JpushReceiver extends BroadcastReceiver {
	
	/**
	 * Set lazily in onReceive; handleCustomMessage relies on onReceive having run first.
	 */
	private NotificationManager notificationManager; 
	private void handleNotificationReceived(Context context, Bundle bundle){
	}
	
	private void handleNotificationOpened(Context context, Bundle bundle){
	}
	
	private void handleCustomMessage(Context context, Bundle bundle){
        String title = bundle.getString("cn.jpush.android.TITLE");
        String message = bundle.getString("cn.jpush.android.MESSAGE");

        Logger.debug(JpushReceiver.class.getSimpleName(), "title = %s,custom message = %s",title,message);
        
        try {
        	// A null or malformed message either throws here or leaves customAction null, so the
        	// next line throws; both cases end in the catch block below.
        	CustomAction customAction = new Gson().fromJson(message,CustomAction.class);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(customAction.title)
					.setContentText(customAction.msg)
					.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "5"))
					.setVibrate(new long[]{2000L})
					.setSmallIcon(R.drawable.icon);
			// For a URL action, the notification opens WebViewActivity with the URL passed in the
			// "Url" extra.
			if(customAction.action == CustomAction.Action.ACTION_URL) {
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("Url" , customAction.url);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(pendingIntent);
			} else if(customAction.action == CustomAction.Action.ACTION_COMIC) {
				// A comic action without a comic still posts the notification, but tapping it
				// opens nothing.
				if(customAction.comic != null) {
					Intent intent = new Intent(context, DetailActivity.class);
					intent.putExtra("Comic", customAction.comic);
					// Both branches use request code 0 with FLAG_UPDATE_CURRENT, so the system
					// reuses one PendingIntent per target activity and overwrites its extras with
					// the latest message.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(pendingIntent);
				}
			} else {
				// Any other action type ends here without posting anything.
				return;
			}
			Notification notification = mBuilder.build();
			// These flags replace any flags that build() set. The notification clears itself when
			// tapped, its sound repeats until it is dismissed or opened, and it is marked as
			// ongoing.
			notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_INSISTENT
				| Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_SHOW_LIGHTS;

			// The fixed id 0 makes each new message replace the notification shown before it.
			notificationManager.notify(0, notification);
		} catch (Exception e) {
			Logger.warn(JpushReceiver.class.getSimpleName(), "custom message parse error = %s",e.getMessage());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(null == notificationManager) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();

		// The action strings are compared with equals on the constant, so a null action falls
		// through to the last branch.
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			Logger.debug(JpushReceiver.class.getSimpleName(), "JPush"+"用户注册成功");
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Logger.debug(JpushReceiver.class.getSimpleName(), "接受到推送下来的自定义消息");
			handleCustomMessage(context,bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Logger.debug(JpushReceiver.class.getSimpleName(), "接受到推送下来的通知");
			handleNotificationReceived(context,bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Logger.debug(JpushReceiver.class.getSimpleName(), "用户点击打开了通知");
			handleNotificationOpened(context,bundle);
		} else {
			Logger.debug(JpushReceiver.class.getSimpleName(), "Unhandled intent - " + intent.getAction());
		}
	}
	
}
