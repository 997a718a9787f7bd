// Stand-in for the background-service plugin's base class, which no registry serves: it calls the hooks in turn.
package com.red_folder.phonegap.plugin.backgroundservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs doWork at once on each start command and then every 60 seconds through a main-looper
 * Handler; this stub fixes that interval, unlike the plugin's base class, which lets it be
 * changed.
 */
public abstract class BackgroundService extends Service {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private JSONObject latestResult;
	private final Runnable timer = new Runnable() {
		public void run() {
			latestResult = doWork();
			handler.postDelayed(this, 60000);
		}
	};

	public class ServiceBinder extends Binder {
		public JSONObject getConfiguration() {
			return getConfig();
		}

		public JSONObject getLatestResult() {
			return latestResult;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		latestResult = initialiseLatestResult();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String config = intent.getStringExtra("config");
		try {
			if (config != null)
				setConfig(new JSONObject(config));
		} catch (JSONException e) {
		}
		handler.removeCallbacks(timer);
		timer.run();
		onTimerEnabled();
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(timer);
		onTimerDisabled();
		super.onDestroy();
	}

	protected abstract JSONObject doWork();

	protected abstract JSONObject getConfig();

	protected abstract void setConfig(JSONObject config);

	protected abstract JSONObject initialiseLatestResult();

	protected abstract void onTimerEnabled();

	protected abstract void onTimerDisabled();
}
