package net.lanvitro.trackingmore;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;

import cn.jpush.android.api.JPushInterface;
import net.lanvitro.trackingmore.data.DataBaseUser;
import net.lanvitro.trackingmore.network.HttpsNetWorker;

/**
 * Launcher: prepares the database, the push registration id and the carrier list, then opens the
 * main screen.
 */
public class LoadPageActivity extends Activity {

	private static String mPushRid;

	public static String getPushRid() {
		return mPushRid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataBaseUser.databasePath = new File(getFilesDir(), "tracking.db").getPath();
		HttpsNetWorker.setServer(getString(R.string.server_url));
		JPushInterface.init(getApplicationContext());
		mPushRid = JPushInterface.getRegistrationID(getApplicationContext());
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				DataBaseUser.getWorker().UpdateCarriers();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				startActivity(new Intent(LoadPageActivity.this, MainActivity.class));
				finish();
			}
		}.execute();
	}
}
