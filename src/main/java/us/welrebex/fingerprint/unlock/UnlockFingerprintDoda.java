/*
 * Runs a fingerprint-unlock simulation behind a sequence of full-screen panels: title, two
 * instruction pages, then the scanner screen, with display_layout recording which one is visible.
 * Holding a finger on iv_app starts a 7000 ms countdown that vibrates each tick and animates
 * iv_app2 as a sweeping laser. Lifting the finger, or the countdown ending, passes the last
 * recorded remaining time to fingerprintScan_abort. Only a remaining time between MILLIS_MIN and
 * MILLIS_MAX shows "ACCESS GRANTED" and exits the process a second later; anything else shows
 * "DENIED ACCESS". DodaPub handles the banner, interstitial, rating, cookie and exit-dialog calls
 * spread through the screen changes.
 */
package us.welrebex.fingerprint.unlock;

import android.app.Activity;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;

public class UnlockFingerprintDoda extends Activity {

	public static final String APP_ID = "APP";
	public static final String TITLE_ID = "TITLE";
	public static final String CONFIGURATION_ID = "CONFIGURATION";
	public static final String INSTRUCTIONS1_ID = "INSTRUCTIONS1";
	public static final String INSTRUCTIONS2_ID = "INSTRUCTIONS2";

	DodaPub doda;

	/**
	 * Becomes true only in show_app, so until the scanner screen has been reached once, Back on
	 * either instruction page does nothing.
	 */
	boolean instructions_completed = false;

	/**
	 * Always holds one of the *_ID constants; onBackPressed uses it to pick the previous screen.
	 */
	String display_layout = TITLE_ID;

	RelativeLayout layout_main, layout_title, layout_app,
			layout_configuration, layout_instructions1, layout_instructions2;

	TextView tv_app, tv_app2, tv_app_date;
	Button bt_start, ins1_bt, ins2_bt;
	
	ImageView iv_app, iv_app2;

	int exit_cont = 0;
	int start_cont = 0;
	/**
	 * Written by every scan tick and read on finger lift or timeout, so it carries the remaining
	 * time between the timer and the touch listener.
	 */
	long millis_cont = 0;
	int touch_scan_height = 0;
	
	int layout_color = 0xff00ff00;

	/**
	 * Counts denials across scans so that every third one (the 3rd, 6th, 9th) requests an
	 * interstitial.
	 */
	int cancel_cont = 0;

	/**
	 * Scan length and window are in milliseconds of remaining time: with 7000 ms total, a
	 * remaining 4050 to 3850 ms means the finger was held for about 2950 to 3150 ms.
	 */
	public static final int SCAN_TIME = 7000;
	public static final long MILLIS_MIN = 3850;
	public static final long MILLIS_MAX = 4050;

/**************OVERRIDES******************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fingerprint);

		bt_start = findViewById(R.id.title_bt);

		layout_main = findViewById(R.id.rl_main);
		layout_title = findViewById(R.id.rl_title);
		layout_app = findViewById(R.id.rl_app);
		
		layout_instructions1 = findViewById(R.id.rl_instructions1);
		layout_instructions2 = findViewById(R.id.rl_instructions2);
		
		ins1_bt = findViewById(R.id.instructions1_bt);
		ins2_bt = findViewById(R.id.instructions2_bt);

		tv_app = findViewById(R.id.app_tv);
		tv_app2 = findViewById(R.id.app2_tv);
		tv_app_date = findViewById(R.id.app_tv_date);
		
		iv_app = findViewById(R.id.app_iv);
		iv_app2 = findViewById(R.id.app2_iv);
		iv_app.setOnTouchListener(fingerprintTouchListener);

		// FUENTES
		Typeface tface_aero = Typeface.createFromAsset(getAssets(),
				"app_font/aero.ttf");
		Typeface tface_agencyb = Typeface.createFromAsset(getAssets(),
				"app_font/agencyb.ttf");
		Typeface tface_agencyr = Typeface.createFromAsset(getAssets(),
				"app_font/agencyr.ttf");

		tv_app.setTypeface(tface_agencyb);
		tv_app2.setTypeface(tface_aero);
		tv_app_date.setTypeface(tface_agencyr);
		
		//LIBRERIAS DODA
		doda = new DodaPub(this, R.id.rl_main);
		doda.ads_banner(R.id.banner_admob);
		
		// Fetched here because every scan tick calls vibrate on it.
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Sets the clock text once at creation; nothing here refreshes it afterwards.
		setTime(tv_app);
		
		doda.showCookies();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.boost, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored on the scanner screen, and on any instruction page before
		// instructions_completed is set.
		if(!display_layout.equals(APP_ID)) {
			if(display_layout.equals(INSTRUCTIONS2_ID) && instructions_completed) {
				show_instructions(INSTRUCTIONS1_ID);
			} else if (display_layout.equals(INSTRUCTIONS1_ID) && instructions_completed) {
				show_title(null);
				doda.ads_interstitial(false, 1);
			} else if(display_layout.equals(TITLE_ID)) {
				doda.ads_interstitial(false, 1);
				doda.showExitDialog(500);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		doda.finish();
		// Cancelling both timers stops ticks from vibrating and stops the grant timer from calling
		// System.exit after the activity is gone.
		if(timer_scan != null)
			timer_scan.cancel();
		if(timer_unlocked != null)
			timer_unlocked.cancel();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		AppEventsLogger.deactivateApp(this);
	}
	
	/******* CLICKS *******/
	public void ins_click(View v) {
		
		hide_layouts();
		
		// Tag "1" moves from the first instruction page to the second; tag "2" opens the scanner.
		// Any other tag leaves every panel hidden.
		if(v.getTag().equals("1")) {
			show_instructions(INSTRUCTIONS2_ID);
		} else if(v.getTag().equals("2")){
			show_app(null);
		}
	}
	
	public void start_click(View v) {
	
		doda.ads_interstitial(false, 1);
		show_instructions(INSTRUCTIONS1_ID);
	}
	
	/****** LAYOUTS *****/
	public void show_app(View v) {
		
		if(layout_app != null) {
			
			hide_layouts();
			
			layout_app.setVisibility(View.VISIBLE);
			display_layout = APP_ID;
			
			instructions_completed = true;
			
			doda.ads_interstitial(false, 1);
			doda.rateApp(1);
		}
	}

	public void show_title(View v) {

		if (layout_title != null) {
			
			hide_layouts();
			
			layout_title.setVisibility(View.VISIBLE);
			display_layout = TITLE_ID;
		}
	}

	public void show_configuration(View v) {

		if (layout_configuration != null) {
			
			hide_layouts();
			
			layout_configuration.setVisibility(View.VISIBLE);
			display_layout = CONFIGURATION_ID;
		}
	}
	
	public void show_instructions(String ins_id) {
		
		RelativeLayout rl = null;
		
		hide_layouts();
		
		// An id other than the two instruction ids leaves all panels hidden and display_layout
		// unchanged.
		if(ins_id.equals(INSTRUCTIONS1_ID))
			rl = layout_instructions1;
		else if(ins_id.equals(INSTRUCTIONS2_ID))
			rl = layout_instructions2;
		
		if(rl != null) {
			rl.setVisibility(View.VISIBLE);
			display_layout = ins_id;
		}
	}

	private void hide_layouts() {

		if (layout_title != null)
			layout_title.setVisibility(View.GONE);
		if (layout_app != null)
			layout_app.setVisibility(View.GONE);
		if (layout_configuration != null)
			layout_configuration.setVisibility(View.GONE);
		if(layout_instructions1 != null)
			layout_instructions1.setVisibility(View.GONE);
		if(layout_instructions2 != null)
			layout_instructions2.setVisibility(View.GONE);
	}

	/******* OTROS **********/
	private void setGradient(TextView textView, int color_ini, int color_end) {

		// Vertical gradient from y 0 to 50 px; CLAMP keeps text below 50 px in color_end.
		Shader textShader = new LinearGradient(0, 0, 0, 50, new int[] {
				color_ini, color_end }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
		textView.getPaint().setShader(textShader);
	}
	
	/***** FINGERPRINT ******/
	
	Vibrator vibrator;
	CountDownTimer timer_scan;
	CountDownTimer timer_unlocked;
	
	private void fingerprintScan_start() {
		
		iv_app2.setVisibility(View.VISIBLE);
		animate_xray_laser(iv_app2);
		iv_app.setImageResource(R.drawable.sp3);
		
		// Ticks every 50 ms; a 17 ms buzz on each tick gives a pulsing vibration for as long as
		// the scan runs.
		timer_scan = new CountDownTimer(SCAN_TIME, 50) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				
				vibrator.vibrate(17);
				millis_cont = millisUntilFinished;
				Log.d("DODA", millis_cont+"");
			}
			
			@Override
			public void onFinish() {
				
			    // A scan that runs out reaches abort with the last tick's value, well under
			    // MILLIS_MIN, so it is denied.
			    fingerprintScan_completed();
			    timer_scan.cancel();
			}
		}.start();
		
	}
	
	private void fingerprintScan_abort(long millis) {
		
		iv_app2.setVisibility(View.GONE);
		iv_app.setImageResource(R.drawable.sp2);
		
		iv_app2.clearAnimation();
		iv_app2.setVisibility(View.GONE);
		
		// Stops ticks and vibration whether the finger was lifted early or the scan ran out.
		timer_scan.cancel();
		
		Log.d("SL", "time: " + millis);
		
		// Unlocks only when the finger is lifted with a remaining scan time inside the window
		if(millis >= MILLIS_MIN && millis <= MILLIS_MAX) {
			tv_app2.setText("ACCESS GRANTED");
			
			// A single 1000 ms delay lets "ACCESS GRANTED" show before System.exit(0) ends the
			// whole process.
			timer_unlocked = new CountDownTimer(1000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
				}
				
				@Override
				public void onFinish() {
					System.exit(0);
				}
			}.start();
			
		} else {
			tv_app2.setText("DENIED ACCESS");
			
			cancel_cont++;
			if(cancel_cont % 3 == 0) {
				doda.ads_interstitial(false, 1);
			}
		}
		
		// Fades the result text from full to invisible in 200 ms, played four times (one run plus
		// three repeats), about 800 ms of blinking.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setRepeatCount(3);
		alphaAnimation.setDuration(200);
		alphaAnimation.setRepeatMode(Animation.RESTART);
		tv_app2.clearAnimation();
		tv_app2.setAnimation(alphaAnimation);
	}
	
	private void fingerprintScan_completed() {
		fingerprintScan_abort(millis_cont);
	}

	/**** ANIMACIONES *****/
	public void animate_xray_laser(View v) {

		AnimationSet set = new AnimationSet(true);
		set.setFillEnabled(true);
		set.setInterpolator(new AccelerateDecelerateInterpolator());

		Log.d("SL", "hieght: "+ touch_scan_height);
		// The laser moves down half of iv_app's height plus 25 px and back, for example 225 px for
		// a 400 px tall image.
		Animation anim = new TranslateAnimation(0, 0, 0, ((iv_app.getHeight()/2))+25);
		anim.setDuration(500);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		set.addAnimation(anim);

		// The fast 85 ms fade to 70% opacity makes the laser flicker while it moves.
		AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.7f);
	    anim2.setDuration(85);
	    anim2.setRepeatCount(Animation.INFINITE);
	    set.addAnimation(anim2);
	    
		v.clearAnimation();
		v.startAnimation(set);
	}

	public void animate_fingerprint_scan_panel(View v) {

		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
		anim.setDuration(50);
		anim.setRepeatCount(Animation.INFINITE);

		v.clearAnimation();
		v.startAnimation(anim);
	}

	/******** CELL PHONE UTILITIES ********/
	private void setTime(TextView tv) {
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		// %k gives the hour 0 to 23 without a leading zero and %M two-digit minutes, so 9:05 shows
		// as " 9:05".
		tv.setText(now.format("%k:%M"));
	}

	/********** TOUCH *****/
	View.OnTouchListener fingerprintTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Clearing the old blink first keeps a previous "ACCESS GRANTED" or "DENIED ACCESS"
			// from fading during the new scan.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				tv_app2.clearAnimation();
				fingerprintScan_start();
			} else if (event.getAction() == MotionEvent.ACTION_UP && iv_app2.getVisibility() == View.VISIBLE) {
				// Only a scan still running, with its laser shown, is aborted: one that ran out
				// has already been denied.
				// millis_cont holds the value from the latest tick, so it can lag the true
				// remaining time by up to one 50 ms interval. A lift before the first tick passes
				// 0 or the previous scan's leftover value.
				fingerprintScan_abort(millis_cont);
			}
			// Returning true keeps the touch stream, so the ACTION_UP for the same finger reaches
			// this listener.
			return true;
		}
	};
}
