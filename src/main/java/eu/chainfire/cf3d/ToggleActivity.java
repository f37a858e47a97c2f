/*
 * Runs a night-mode change with no title bar and no transition animation: it reads an optional
 * "force" string extra, then an AsyncTask either toggles through CF3D or sets the forced value off
 * the UI thread. When the task completes or the activity stops, it finishes, and without force it
 * first moves its task to the back.
 */
package eu.chainfire.cf3d;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class ToggleActivity extends Activity {
	public Context _this = null;
	public String force = null;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	overridePendingTransition(0, 0);

		_this = this;
		
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				force = getIntent().getExtras().getString("force");
			}
		}
		
		new AsyncToggle().execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing here too means leaving the screen before the task completes still ends the
		// activity.
		if(force == null) {
			moveTaskToBack(true);
		}
		finish();
		overridePendingTransition(0, 0);
	}

	private class AsyncToggle extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// A null force means no extra was given, so the mode is toggled; otherwise the string
			// is passed unchanged.
			if (force == null) {
				CF3D.toggleNightMode(_this);
			} else {
				CF3D.setNightMode(force);
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(force == null) {
				moveTaskToBack(true);
			}
			finish();
			overridePendingTransition(0, 0);
		}
	}
}
