/*
 * Stand-in for the push service's Android SDK (JPush), which no registry here serves. It keeps
 * only what the app calls: initialisation and this device's registration id, made once and
 * kept for the install. It receives no messages.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
	}

	/**
	 * Unlike JPush, the id is made locally at once, with no server registration.
	 */
	public static void init(Context context) {
		if (!store(context).contains("rid"))
			store(context).edit().putString("rid", UUID.randomUUID().toString().replace("-", "")).commit();
	}

	public static String getRegistrationID(Context context) {
		return store(context).getString("rid", "");
	}
}
