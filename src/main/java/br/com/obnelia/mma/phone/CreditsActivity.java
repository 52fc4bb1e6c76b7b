/*
 * Shows the static credits screen and sends one tracking request when the layout is set; the
 * screen acts on no request result, so both result callbacks are empty.
 */
package br.com.obnelia.mma.phone;

import android.os.Bundle;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.data.DataService.WORKER_TYPE;

public class CreditsActivity extends NetcoDataActivity {
	
	/*
	 * Constants
	 */
	private static final String CREDITS = "Credits";
	private static String TRACK_NAME = "creditos-home";

	@Override
	public void onRequestFinishedSuccess(WORKER_TYPE workerType, Bundle payload) {

	}

	@Override
	public void onRequestFinishedError(WORKER_TYPE workerType, Bundle payload) {
			
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_credit);
		Bundle track_b = new Bundle();
		track_b.putString("page_name", TRACK_NAME);
		loadRequest(WORKER_TYPE.GET_TRACK_URL, track_b);
	}
	
	@Override
	public int getRibbonMenuId() {
		return R.id.ribbon_menu_credits;
	}
	
	@Override
	public String getGoogleAnalyticsPageName() {
		// Name reported as the analytics page for this screen.
		return CREDITS;
	}
}
