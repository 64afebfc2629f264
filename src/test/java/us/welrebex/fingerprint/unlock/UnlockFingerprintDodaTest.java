/*
 * Drives UnlockFingerprintDoda under Robolectric and checks which of its four layouts is visible,
 * what the scan screen reports after a finger is held on iv_app for a given time, and how often
 * the DodaPub stub was asked for each request. launch builds a fresh activity before each test,
 * and a test may call it again. Time passes only through idle, so each hold lasts exactly the
 * milliseconds given, and delayed work on the main looper runs only while idle advances the clock.
 */
package us.welrebex.fingerprint.unlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnlockFingerprintDodaTest {

	/**
	 * Kept so a test can destroy the activity mid-test; launch replaces both fields with a new
	 * activity.
	 */
	ActivityController<UnlockFingerprintDoda> controller;
	UnlockFingerprintDoda app;

	@Before
	public void launch() {
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(UnlockFingerprintDoda.class).setup();
		app = controller.get();
	}

	/**
	 * Advances the main looper's clock by ms and runs every task due by then, in order.
	 */
	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void touch(int action) {
		app.iv_app.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/**
	 * The result text is read right after the finger lifts; in these tests 2950 to 3150 ms gives
	 * "ACCESS GRANTED", while 2900 and 3200 give "DENIED ACCESS".
	 */
	String hold(long ms) {
		touch(MotionEvent.ACTION_DOWN);
		idle(ms);
		touch(MotionEvent.ACTION_UP);
		return app.tv_app2.getText().toString();
	}

	/** How often DodaPub was asked for a request. */
	long asked(String request) {
		// Counts exact message matches logged during the current test, so counts add up across
		// steps, such as 1 and then 2 for "ads_interstitial" in walkThroughReachesAppScreen.
		return ShadowLog.getLogsForTag("DodaPub").stream().filter(item -> item.msg.equals(request)).count();
	}

	/**
	 * Passing null expects all four layouts to be GONE.
	 */
	void assertShown(RelativeLayout shown) {
		for (RelativeLayout layout : new RelativeLayout[] { app.layout_title, app.layout_instructions1,
				app.layout_instructions2, app.layout_app })
			assertEquals(layout == shown ? View.VISIBLE : View.GONE, layout.getVisibility());
	}

	@Test
	public void launchShowsTitleAndClock() {
		assertShown(app.layout_title);
		// Accepts clock text such as " 9:05" or "12:30": the first character is a space, 1 or 2.
		assertTrue(app.tv_app.getText().toString().matches("[ 12]\\d:[0-5]\\d"));
		assertEquals(1, asked("ads_banner"));
		assertEquals(1, asked("showCookies"));
	}

	@Test
	public void optionsMenuIsInflated() {
		assertTrue(app.onCreateOptionsMenu(new RoboMenu(app)));
	}

	@Test
	public void walkThroughReachesAppScreen() {
		app.bt_start.performClick();
		assertShown(app.layout_instructions1);
		assertEquals(1, asked("ads_interstitial"));
		app.ins1_bt.performClick();
		assertShown(app.layout_instructions2);
		app.ins2_bt.performClick();
		assertShown(app.layout_app);
		assertEquals(UnlockFingerprintDoda.APP_ID, app.display_layout);
		assertEquals(2, asked("ads_interstitial"));
		assertEquals(1, asked("rateApp"));
	}

	@Test
	public void unknownInstructionTagHidesEveryScreen() {
		View button = new View(app);
		button.setTag("3");
		app.ins_click(button);
		assertShown(null);
	}

	@Test
	public void scanHeldAboutThreeSecondsGrants() {
		touch(MotionEvent.ACTION_DOWN);
		idle(50);
		// 50 ms into a press, the image has already switched to sp3 and a 17 ms vibration has been
		// requested.
		assertEquals(R.drawable.sp3, shadowOf(app.iv_app.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, app.iv_app2.getVisibility());
		assertNotNull(app.iv_app2.getAnimation());
		assertEquals(17, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		idle(2950);
		touch(MotionEvent.ACTION_UP);
		assertEquals("ACCESS GRANTED", app.tv_app2.getText().toString());
		assertEquals(View.GONE, app.iv_app2.getVisibility());
		assertEquals(R.drawable.sp2, shadowOf(app.iv_app.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void grantWindowIncludesBothEnds() {
		assertEquals("DENIED ACCESS", hold(2900));
		assertEquals("DENIED ACCESS", hold(3200));
		assertEquals("ACCESS GRANTED", hold(3150));
		controller.destroy();
		// The 2950 ms check runs on a freshly launched activity, not after the three earlier
		// holds.
		launch();
		assertEquals("ACCESS GRANTED", hold(2950));
	}

	@Test
	public void scanDeniesEarlyLateAndTimedOutAndEveryThirdDenialAsksInterstitial() {
		assertEquals("DENIED ACCESS", hold(1000));
		// Holding for 7000 ms without lifting ends the scan on its own: this is the second denial
		// after the 1000 ms one. Only the third denial, the 5000 ms hold, asks for an
		// interstitial.
		touch(MotionEvent.ACTION_DOWN);
		idle(7000);
		assertEquals(View.GONE, app.iv_app2.getVisibility());
		assertEquals(0, asked("ads_interstitial"));
		assertEquals("DENIED ACCESS", hold(5000));
		assertEquals(1, asked("ads_interstitial"));
	}

	@Test
	public void backOnTitleAsksToExit() {
		app.onBackPressed();
		assertEquals(1, asked("ads_interstitial"));
		// Gives the delayed post from showExitDialog time to build and show the dialog.
		idle(500);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(20); // a frame: the dialog's click waits behind its layout's sync barrier
		assertTrue(app.isFinishing());
	}

	@Test
	public void backStepsThroughInstructionsOnlyAfterAppScreen() {
		app.bt_start.performClick();
		app.onBackPressed();
		assertShown(app.layout_instructions1);
		app.ins1_bt.performClick();
		app.ins2_bt.performClick();
		app.onBackPressed();
		assertShown(app.layout_app);
		// Jumps straight to instructions2; back from there leads to instructions1 and then to the
		// title.
		app.show_instructions(UnlockFingerprintDoda.INSTRUCTIONS2_ID);
		app.onBackPressed();
		assertShown(app.layout_instructions1);
		app.onBackPressed();
		assertShown(app.layout_title);
	}

	@Test
	public void destroyCancelsTimersAndReleasesDodaPub() {
		assertEquals("ACCESS GRANTED", hold(3000));
		touch(MotionEvent.ACTION_DOWN);
		// Destroying while a press is still down: the 8000 ms of idle leaves the earlier result
		// unchanged, and DodaPub.finish is logged once.
		controller.destroy();
		idle(8000);
		assertEquals("ACCESS GRANTED", app.tv_app2.getText().toString());
		assertEquals(1, asked("finish"));
	}
}
