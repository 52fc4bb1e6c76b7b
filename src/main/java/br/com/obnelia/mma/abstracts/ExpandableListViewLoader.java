/*
 * Callback an expandable list calls to fetch more items through a request Bundle.
 */
package br.com.obnelia.mma.abstracts;

import android.os.Bundle;

@SuppressWarnings("javadoc")
public interface ExpandableListViewLoader {
	
	public static final String SAVE_STATE_ITEMS = "SaveStateItems";
	
	public void loadItems(Bundle b);
	
}
