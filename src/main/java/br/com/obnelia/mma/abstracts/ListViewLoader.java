/*
 * Callback that IListView uses to request a page of a given worker type.
 */
package br.com.obnelia.mma.abstracts;

import android.os.Bundle;

import br.com.obnelia.mma.data.DataService;

public interface ListViewLoader {
	
	public static final String SAVE_STATE_ITEMS = "SaveStateItems";
	
	void loadItems(DataService.WORKER_TYPE type, Bundle parameters);
}
