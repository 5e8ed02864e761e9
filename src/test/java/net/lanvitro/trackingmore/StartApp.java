/*
 * Renders the started main screen's decor view into an ARGB bitmap of the view's laid-out size and
 * walks the same view tree to print its visible texts. The screenshot and the printout both read
 * one decor view, taken after startApp returns.
 */
package net.lanvitro.trackingmore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (outside the normal test run): the launcher against the
 * tracking server stand-in, then prints what the main screen shows and saves it to
 * target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		MainActivity main = startApp();
		View screen = main.getWindow().getDecorView();
		print(screen, "");
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/main-screen.png");
	}

	/**
	 * Walks the tree depth first, adding two spaces of indent per level.
	 */
	private static void print(View view, String indent) {
		// isShown is false for a hidden view and for every child of one, so returning here skips
		// the whole subtree.
		if (!view.isShown())
			return;
		// A TextView with empty text is still printed when it has a hint, and the hint follows in
		// brackets.
		if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null))
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
					+ (((TextView) view).getHint() != null ? " [" + ((TextView) view).getHint() + "]" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
