package com.calrafen.weizuche;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calrafen.weizuche.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README, `mvn test -Pstart`): starts the server stand-in and the app's launcher activity as
 * Android would, runs the main looper until the home screen is in front, and saves a screenshot of each screen
 * it passes to target/screens/, printing their names. Left out of the ordinary test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		Activity shown = null;
		int n = 0;
		long end = System.currentTimeMillis() + 60000;
		while (!(shown instanceof HomeActivity) && System.currentTimeMillis() < end) {
			host.run(200);
			if (host.current != shown) {
				shown = host.current;
				host.run(500);
				System.out.println("screen " + (++n) + ": " + shot(shown, n));
			}
		}
	}

	/** Draws the activity's window into target/screens/N-Name.png. */
	static String shot(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}
}
