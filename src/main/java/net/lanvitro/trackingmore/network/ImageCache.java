package net.lanvitro.trackingmore.network;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.lanvitro.trackingmore.data.DataBaseUser;

/**
 * Carrier icons, downloaded once into the app's own storage beside the database file.
 */
public class ImageCache {

	private static File folder() {
		File folder = new File(new File(DataBaseUser.databasePath).getParentFile(), "icons");
		folder.mkdirs();
		return folder;
	}

	/**
	 * Downloads the icon unless it is stored already, and returns the name it is stored under. A
	 * failed download leaves no file, so the next call tries again.
	 */
	public static String getImagePath(String url) {
		String name = url.replaceAll("[^A-Za-z0-9.]", "_");
		File folder = folder();
		File file = new File(folder, name);
		if (!file.exists()) {
			File part = new File(folder, name + ".part");
			try {
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				out.close();
				in.close();
				part.renameTo(file);
			} catch (IOException e) {
				Log.w("ImageCache", url + ": " + e);
				part.delete();
			}
		}
		return name;
	}

	public static String GetAbsolute(String name) {
		return new File(folder(), name).getAbsolutePath();
	}
}
