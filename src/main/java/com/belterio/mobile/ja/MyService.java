/*
 * Runs as a periodic background worker that checks two JSON arrays of timestamped entries and
 * posts one notification once any entry has aged past its queue's window. setConfig replaces the
 * arrays, getConfig reports them back, and doWork compares them against the current clock. The
 * notified field is shared state: once it is set, later doWork calls stop the service instead of
 * checking again.
 */
package com.belterio.mobile.ja;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;

import com.red_folder.phonegap.plugin.backgroundservice.BackgroundService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends BackgroundService {
	private static final String TAG = MyService.class.getSimpleName();
	private JSONArray queue5 =new JSONArray();
	private JSONArray queue30 =new JSONArray();
	private boolean notified = false;

	@Override
	protected JSONObject doWork() {
		// Notifies once when any queued word's review interval has expired
		JSONObject result = new JSONObject();
		// A missing or non-numeric "timestampe" throws JSONException, which ends the scan without
		// setting notified, so the next run checks again.
		try {
			if (!notified){
				long currentTime = System.currentTimeMillis();
				boolean loop30 = true;
				for (int i = 0; i < queue5.length(); i++) {
					long local_timestamp = queue5.getJSONObject(i).getLong("timestampe");
					// itv is the time left in the window: an entry stamped 1,000,000 checked at
					// 1,400,000 gives 360000 + 1,000,000 - 1,400,000 = -40,000, so it is overdue.
					long itv = 360000 + local_timestamp -currentTime;
					if(itv < 0 ){
						showNotification("背单词Online复习提醒", "请复习短期记忆周期到期单词！");
						notified = true;
						loop30 = false;
						break;
					}
				}
				// queue30 is scanned only when no queue5 entry was overdue, so one call posts at
				// most one notification.
				if(loop30){
					for (int i = 0; i < queue30.length(); i++) {
						long local_timestamp = queue30.getJSONObject(i).getLong("timestampe");
						// Same check with a 2100000 ms window.
						long itv = 2100000 + local_timestamp -currentTime;
						if(itv < 0 ){
							showNotification("背单词Online复习提醒", "请复习短期记忆周期到期单词！");
							notified = true;
							break;
						}
					}
				}
			}else{
				stopSelf();
			}
		} catch (JSONException e) {
		}
		return result;
	}

	@Override
	protected JSONObject getConfig() {
		JSONObject result = new JSONObject();
		try {
			result.put("queue5", queue5);
			result.put("queue30", queue30);
		} catch (JSONException e) {
		}
		return result;
	}

	@Override
	protected void setConfig(JSONObject config) {
		try {

			// Each array is replaced only when its key is present, so an absent key keeps the
			// previous array.
			if (config.has("queue5"))
				queue5 = config.getJSONArray("queue5");
			if (config.has("queue30"))
				queue30 = config.getJSONArray("queue30");

		} catch (JSONException e) {
		}
	}

	@Override
	protected JSONObject initialiseLatestResult() {
		return null;
	}

	@Override
	protected void onTimerEnabled() {
	}

	@Override
	protected void onTimerDisabled() {
	}
	
	public void showNotification(String contentTitle,String contentText) {
		// In this sample, we'll use the same text for the ticker and the expanded notification
		int icon = R.drawable.ic_stat_notification;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, contentTitle, when);
		// Auto-cancel removes the notification from the panel once it is tapped.
		notification.flags|= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = AudioManager.STREAM_NOTIFICATION;
		// The PendingIntent to launch our activity if the user selects this notification
		Intent notificationIntent = new Intent(this, Belterio.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

		// Get a NotificationManager instance
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(this.NOTIFICATION_SERVICE);
		// Reusing id 1 makes a later notification replace the earlier one instead of stacking.
		mNotificationManager.notify(1, notification);
	}
}
