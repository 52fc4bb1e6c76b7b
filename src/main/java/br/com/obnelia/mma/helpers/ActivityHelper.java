/*
 * Passes request results to a DataInterface after turning the integer worker code back into a
 * DataService.WORKER_TYPE. It also maps ribbon menu item ids to screen intents built by
 * IntentActionHelper. Every menu target starts with flags that reuse an existing instance, drop
 * the activities above it and skip the transition animation.
 */
package br.com.obnelia.mma.helpers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.data.DataInterface;
import br.com.obnelia.mma.data.DataService;

public class ActivityHelper {
	public static void onRequestFinishedError(DataInterface activity, int workerType, Bundle bundle) {
		// The int is used as an ordinal index into values(), so senders must pass
		// worker.ordinal(); any value outside 0 to n-1 throws ArrayIndexOutOfBoundsException.
		DataService.WORKER_TYPE worker = DataService.WORKER_TYPE.values()[workerType];
		activity.onRequestFinishedError(worker, bundle);
	}

	public static void onRequestFinishedSuccess(DataInterface activity, int workerType, Bundle bundle) {
		// Uses the same ordinal lookup as the error path, so both callbacks decode worker codes
		// the same way.
		DataService.WORKER_TYPE worker = DataService.WORKER_TYPE.values()[workerType];
		activity.onRequestFinishedSuccess(worker, bundle);
	}

	/**
	 * Returns true once a known menu id has started its screen, and false for any other id so the
	 * caller can fall back to its own handling.
	 */
	public static boolean RibbonMenuItemClick(FragmentActivity activity, int itemId) {
		Intent goTo;
		switch (itemId) {
		case R.id.ribbon_menu_home:
			goTo = IntentActionHelper.getHomeActionIntent(activity);
			// CLEAR_TOP brings an existing instance to the front and finishes the activities above
			// it, so repeated ribbon taps do not pile up copies of the same screen.
			goTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			break;

		case R.id.ribbon_menu_noticias:
			goTo = IntentActionHelper.getNoticiasListActionIntent(activity);
			goTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			break;

		case R.id.ribbon_menu_photos:
			goTo = IntentActionHelper.getAlbumsListActionIntent(activity);
			goTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			break;

		case R.id.ribbon_menu_videos:
			goTo = IntentActionHelper.getVideosListActionIntent(activity);
			goTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			break;

		case R.id.ribbon_menu_blog:
			goTo = IntentActionHelper.getBlogActionIntent(activity);
			goTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			break;

		case R.id.ribbon_menu_calendar:
			goTo = IntentActionHelper.getCalendarActionIntent(activity);
			goTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			break;

		case R.id.ribbon_menu_credits:
			goTo = IntentActionHelper.getCreditsActionIntent(activity);
			goTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			break;
		default:
			return false;
		}
		if (goTo != null) {
			activity.startActivity(goTo);
		}
		return true;
	}

}
