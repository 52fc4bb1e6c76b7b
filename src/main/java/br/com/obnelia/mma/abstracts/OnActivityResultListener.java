/*
 * Callback for passing on an activity's request code, result code and data Intent.
 */
package br.com.obnelia.mma.abstracts;

import android.content.Intent;

public interface OnActivityResultListener {

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data);
}
