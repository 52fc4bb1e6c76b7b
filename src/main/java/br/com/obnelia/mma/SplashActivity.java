package br.com.obnelia.mma;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import br.com.obnelia.mma.helpers.IntentActionHelper;

@SuppressWarnings("javadoc")
public class SplashActivity extends FragmentActivity
{
	private final String LOG_TAG = "Splash";
	/**
	 * Splash delay in milliseconds, 1.7 seconds.
	 */
	private final long SPLASHTIME = 1700; // Time to sleep splash screen on UI
											// thread
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must stay before setContentView, or Android throws.
		super.onCreate(savedInstanceState);
		// Show splash layout
		setContentView(R.layout.layout_splash);

		// Use Handler to delay time for splash screen
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Intent i = IntentActionHelper.getSplashPubActionIntent(SplashActivity.this);
				startActivity(i);
				// Finishing removes the splash, so Back does not return to it.
				finish();
			}
		}, SPLASHTIME); 
	}

	@Override
	protected void onDestroy()
	{
		// Leaving the splash, such as with Back, cancels the pending start of the next screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
