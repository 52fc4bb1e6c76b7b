/*
 * Tablet home screen that reuses the phone home screen unchanged.
 */
package br.com.obnelia.mma.tablet;

import android.os.Bundle;

public class HomeActivity extends br.com.obnelia.mma.phone.HomeActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
