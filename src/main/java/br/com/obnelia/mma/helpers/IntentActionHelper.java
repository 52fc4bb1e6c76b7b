/*
 * Builds explicit intents for the app's screens, each bound to the given Context. Callers add
 * their own extras and flags, except for the fighters screen, which can copy a bundle in directly.
 * The home screen is the only one that depends on the device: a boolean resource selects the
 * tablet or the phone activity class.
 */
package br.com.obnelia.mma.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.phone.AlbumsListActivity;
import br.com.obnelia.mma.phone.BlogListActivity;
import br.com.obnelia.mma.phone.CalendarActivity;
import br.com.obnelia.mma.phone.CreditsActivity;
import br.com.obnelia.mma.phone.FightersActivity;
import br.com.obnelia.mma.phone.LiveActivity;
import br.com.obnelia.mma.phone.NoticiaActivity;
import br.com.obnelia.mma.phone.NoticiasListActivity;
import br.com.obnelia.mma.phone.PhotoActivity;
import br.com.obnelia.mma.phone.SplashPubActivity;
import br.com.obnelia.mma.phone.VideoActivity;
import br.com.obnelia.mma.phone.VideoDetailActivity;
import br.com.obnelia.mma.phone.VideosListActivity;
import br.com.obnelia.mma.tablet.HomeActivity;

public class IntentActionHelper {

	public static Intent getHomeActionIntent(Context context) {
		// The flag is read from resources, so alternate resource values can switch tablet and
		// phone behaviour without changing code.
		boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);
		// The tablet HomeActivity is imported, so the phone class with the same simple name has to
		// be written with its full package.
		return isTablet ? new Intent(context, HomeActivity.class) : new Intent(context, br.com.obnelia.mma.phone.HomeActivity.class);
	}

	public static Intent getLiveActionIntent(Context context) {
		return new Intent(context, LiveActivity.class);
	}

	public static Intent getCalendarActionIntent(Context context) {
		return new Intent(context, CalendarActivity.class);
	}

	public static Intent getAlbumsListActionIntent(Context context) {
		return new Intent(context, AlbumsListActivity.class);
	}

	public static Intent getVideosListActionIntent(Context context) {
		return new Intent(context, VideosListActivity.class);
	}

	public static Intent getSplashPubActionIntent(Context context) {
		return new Intent(context, SplashPubActivity.class);
	}

	public static Intent getPhotoActionIntent(Context context) {
		return new Intent(context, PhotoActivity.class);
	}

	public static Intent getVideoActionIntent(Context context) {
		return new Intent(context, VideoActivity.class);
	}

	public static Intent getNoticiasListActionIntent(Context context) {
		return new Intent(context, NoticiasListActivity.class);
	}

	public static Intent getNoticiaActionIntent(Context context) {
		return new Intent(context, NoticiaActivity.class);
	}

	public static Intent getFightersActionIntent(Context context, Bundle bundle) {
		// A null bundle gives a plain intent. A non-null bundle has all its entries copied in as
		// extras, for example the arguments the fighters screen reads.
		return bundle != null ? new Intent(context, FightersActivity.class).putExtras(bundle) : new Intent(context, FightersActivity.class);
	}

	public static Intent getCreditsActionIntent(Context context) {
		return new Intent(context, CreditsActivity.class);
	}

	public static Intent getBlogActionIntent(Context context) {
		return new Intent(context, BlogListActivity.class);
	}

	public static Intent getVideoDetailActionIntent(Context context) {
		// Like most builders here, this one adds no extras, so the caller must put whatever the
		// detail screen expects into the intent.
		return new Intent(context, VideoDetailActivity.class);
	}
}
