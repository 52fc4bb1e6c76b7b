/*
 * Reveals a screen's content once loading is done, and shows or hides its no-results view. It
 * serves screens whose ViewSwitcher has the loading view first and the content second.
 */
package com.foxykeep.datadroid.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.ViewSwitcher;

import com.foxykeep.datadroid.R;

/**
 * Switches a screen's loading / content ViewSwitcher (R.id.viewSwitcher, child 0 loading, child 1
 * content) and its no-results view (R.id.no_results).
 */
public class Util {

	public static void switchViewSwitcher(Activity activity) {
		showContent(activity, false);
	}

	public static void setNoResults(Activity activity) {
		showContent(activity, true);
	}

	private static void showContent(Activity activity, boolean noResults) {
		ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.viewSwitcher);
		// Switches only when another child is shown, so repeated calls redo nothing; a screen
		// missing either view is left alone for that view.
		if (switcher != null && switcher.getDisplayedChild() != 1)
			switcher.setDisplayedChild(1);
		View empty = activity.findViewById(R.id.no_results);
		if (empty != null)
			empty.setVisibility(noResults ? View.VISIBLE : View.GONE);
	}
}
