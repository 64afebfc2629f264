/*
 * The start: does the host's part. Launches UnlockFingerprintDoda in Robolectric, hands it the
 * steps named in -Dactions (a view's id name to tap, hold:N to hold a finger on app_iv for N ms,
 * back), prints the screen shown after each, then saves target/screenshot.png.
 */
package us.welrebex.fingerprint.unlock;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Frames run only when the main looper is idled, so each step idles 20 ms to get exactly
		// one.
		ShadowChoreographer.setPaused(true);
		UnlockFingerprintDoda app = Robolectric.buildActivity(UnlockFingerprintDoda.class).setup().get();
		// Empty or absent -Dactions still gives one empty step, which taps nothing but idles a
		// frame and prints.
		for (String step : System.getProperty("actions", "").split("\\s+")) {
			if (step.startsWith("hold:")) {
				app.iv_app.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
				// The hold length comes from the text after "hold:", so "hold:3000" holds for 3000
				// ms; a non-number ends the run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
				app.iv_app.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			} else if (step.equals("back")) {
				app.onBackPressed();
			} else if (!step.isEmpty()) {
				// The step must be the id name of a view in this activity.
				app.findViewById(app.getResources().getIdentifier(step, "id", app.getPackageName())).performClick();
			}
			// one frame, so the paused Choreographer lays the views out and lifts its sync barrier
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			System.out.println(step + ": " + app.display_layout + " " + app.tv_app2.getText());
		}
		View window = app.getWindow().getDecorView();
		// This needs a laid-out decor view, which the idled frames provide; a zero width or height
		// makes createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// The target folder must already exist under the working directory.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
