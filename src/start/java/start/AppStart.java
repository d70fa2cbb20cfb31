/*
 * Drives the app by polling: each 100 ms pass idles the main looper, reports a toast only when its
 * text differs from the last one seen, and turns any intent the current activity started into a
 * newly built activity. A new screen resets the deadline, so the run ends 5 s after the last
 * screen change, or 20 s after start if none comes. The server is stopped in finally whatever
 * fails.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melletra.AcLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/**
 * Starts the app on this machine (README): the server replacement on loopback, at the address
 * that the setting melletra.base_url gives, then the app from its launcher activity under
 * Robolectric. Prints each screen it reaches and writes a screenshot of the last one to
 * target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// The property must hold a full URL; if it is absent, new URL throws before the try, so no
		// server was started and none needs stopping.
		ApiServer server = ApiServer.start(new URL(System.getProperty("melletra.base_url")).getPort());
		try {
			Activity activity = Robolectric.buildActivity(AcLoading.class).setup().get();
			System.out.println("screen: " + activity.getClass().getSimpleName());
			String toast = null;
			long until = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < until) {
				shadowOf(Looper.getMainLooper()).idle();
				if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
					toast = ShadowToast.getTextOfLatestToast();
					System.out.println("toast: " + toast);
				}
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null) {
					// Only explicit intents can be followed: an implicit one, such as a dial
					// intent, has no component to name a class.
					Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					activity = Robolectric.buildActivity(screen, next).setup().get();
					System.out.println("screen: " + screen.getSimpleName());
					until = System.currentTimeMillis() + 5000;
				}
				Thread.sleep(100);
			}
			// The decor view is measured and laid out by hand at the configured 480x800 size so
			// every view has a size before it is drawn into the bitmap.
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/start.png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + file.getPath());
		} finally {
			server.stop();
		}
	}
}
