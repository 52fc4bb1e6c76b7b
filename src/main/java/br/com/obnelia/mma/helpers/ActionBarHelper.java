package br.com.obnelia.mma.helpers;

import com.actionbarsherlock.app.ActionBar;

public class ActionBarHelper {

	/** The home button toggles the sliding menu, so it is shown as "up". */
	public static void initActionBar(ActionBar actionBar) {
		if (actionBar == null)
			return;
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}
}
