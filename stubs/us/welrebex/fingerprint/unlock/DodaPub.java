/*
 * Stand-in for DodaPub, the maker's ad library, which can't be had here. It does no ad, consent or
 * store work: banner, interstitial, cookie notice and rating prompt are only logged under the tag
 * "DodaPub". showExitDialog asks whether to exit and, on yes, finishes the activity.
 */
package us.welrebex.fingerprint.unlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

public class DodaPub {

	private final Activity activity;
	private final Handler handler = new Handler();
	private AlertDialog exit_dialog;

	public DodaPub(Activity activity, int layout_id) {
		this.activity = activity;
	}

	public void ads_banner(int banner_id) {
		Log.i("DodaPub", "ads_banner");
	}

	public void ads_interstitial(boolean force, int frequency) {
		Log.i("DodaPub", "ads_interstitial");
	}

	public void showCookies() {
		Log.i("DodaPub", "showCookies");
	}

	public void rateApp(int frequency) {
		Log.i("DodaPub", "rateApp");
	}

	public void showExitDialog(int delay_ms) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				exit_dialog = new AlertDialog.Builder(activity)
						.setMessage("Exit?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						})
						.setNegativeButton("No", null)
						.show();
			}
		}, delay_ms);
	}

	public void finish() {
		handler.removeCallbacksAndMessages(null);
		if (exit_dialog != null)
			exit_dialog.dismiss();
		Log.i("DodaPub", "finish");
	}
}
