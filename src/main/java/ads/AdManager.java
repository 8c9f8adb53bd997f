/*
 * Creates a banner AdView inside the activity's llAdView layout, requests an ad, and forwards the
 * activity's pause, resume and destroy calls to it.
 */
package ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorrilix.yourthailandstock.R;

/**
 * The banner of a screen, shown in its llAdView.
 */
public class AdManager {

	private final Activity activity;
	private AdView adView;

	public AdManager(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		load();
	}

	/**
	 * Each call adds one more AdView to the layout; pause, resume and destroy act on the last one
	 * and need load or init to have run first.
	 */
	public void load() {
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.llAdView);
		adView = new AdView(activity);
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void pause() {
		adView.pause();
	}

	public void resume() {
		adView.resume();
	}

	public void destroy() {
		adView.destroy();
	}
}
