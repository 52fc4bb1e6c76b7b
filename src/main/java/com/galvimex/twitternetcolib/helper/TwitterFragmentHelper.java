/*
 * Static helpers drive a tweet list and its tweet details view: tapping a row, acting on a tweet,
 * handling the service's answer, and filling the details layout. onItemClick opens a
 * TweetDetailsFragment for the tapped row and hands it callbacks that flip the row item's
 * retweeted or favorited flag and refresh the list. onClick sends button taps to a confirmation
 * dialog, the reply composer or a share intent, or to the authentication dialog when the user is
 * not signed in. When a retweet, delete, star or unstar request ends, onRequestFinishedSuccess or
 * onRequestFinishedError updates the tweet object, the button states and the retweet count, sends
 * a broadcast and dismisses the progress dialog. afterViewCreated fills the layout, replacing
 * short links with clickable display links and showing at most one photo or web preview.
 */
package com.galvimex.twitternetcolib.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.foxykeep.datadroid.helpers.TimeAgoHelper;
import com.galvimex.asyncimageview.AsyncImageView;
import com.galvimex.asyncimageview.AsyncImageViewWithLoader;
import com.galvimex.twitternetcolib.R;
import com.galvimex.twitternetcolib.TwitterConnexionActivity;
import com.galvimex.twitternetcolib.TwitterConnexionInterface;
import com.galvimex.twitternetcolib.TwitterUtils;
import com.galvimex.twitternetcolib.bo.MediaEntity;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;
import com.galvimex.twitternetcolib.bo.UrlEntity;
import com.galvimex.twitternetcolib.data.TwitterService;
import com.galvimex.twitternetcolib.fragments.SendTweetFragment;
import com.galvimex.twitternetcolib.fragments.TweetDetailsFragment;
import com.galvimex.twitternetcolib.listview.TwitterListAdapter;
import com.galvimex.utils.CheckableImageButton;
import com.galvimex.utils.OnPageFinishedInterface;
import com.galvimex.utils.Utils;

public class TwitterFragmentHelper {

    /**
     * Request code for launching TwitterConnexionActivity with startActivityForResult; the calling
     * activity's onActivityResult has to compare against this value to see the authentication
     * result.
     */
    public static final int REQUEST_CODE_TWITTER = 42;

    public static final String AROBASE = "@";
    public static final String HTTP = "http";
    public static final String TWEET = "TWEET";
    /**
     * One tag is used both to look up the previous details fragment and to show the new one, so an
     * open details fragment is removed in the same transaction that adds its replacement.
     */
    public static final String TWITTER_DETAILS = "TwitterDetails";

    /**
     * Rows past the adapter's count are ignored, which covers clicks on footer or header rows and
     * taps that arrive after the list has shrunk.
     */
    public static void onItemClick(AdapterView<?> parent, View view, final int position, long id, final ListView mListView, FragmentActivity activity) {
        if (mListView == null || mListView.getAdapter() == null || position >= mListView.getAdapter().getCount()) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(TWITTER_DETAILS);
        if (prev != null) {
            ft.remove(prev);
        }
        // The back stack entry covers the whole transaction, so pressing back reverses both the
        // removal and the add.
        ft.addToBackStack(null);
        // The adapter must be a TwitterListAdapter; any other adapter makes this cast throw.
        final TwitterUpdate update = ((TwitterListAdapter) mListView.getAdapter()).getItem(position);
        TweetDetailsFragment fragment = TweetDetailsFragment.newInstance(update);
        // Each callback captures the row position and checks the list again when it runs, because
        // the adapter can be replaced or emptied while the details fragment is open.
        fragment.setOnRetweetRunnable(new Runnable() {
            @Override
            public void run() {
                if (mListView == null || mListView.getAdapter() == null || position >= mListView.getAdapter().getCount()) {
                    return;
                }
                TwitterListAdapter adapter = ((TwitterListAdapter) mListView.getAdapter());
                adapter.getItem(position).retweeted = true;
                adapter.notifyDataSetChanged();
            }
        });

        fragment.setOnFavoriteRunnable(new Runnable() {
            @Override
            public void run() {
                if (mListView == null || mListView.getAdapter() == null || position >= mListView.getAdapter().getCount()) {
                    return;
                }
                TwitterListAdapter adapter = ((TwitterListAdapter) mListView.getAdapter());
                adapter.getItem(position).favorited = true;
                adapter.notifyDataSetChanged();
            }
        });

        fragment.setUnFavoriteRunnable(new Runnable() {
            @Override
            public void run() {
                if (mListView == null || mListView.getAdapter() == null || position >= mListView.getAdapter().getCount()) {
                    return;
                }
                TwitterListAdapter adapter = ((TwitterListAdapter) mListView.getAdapter());
                adapter.getItem(position).favorited = false;
                adapter.notifyDataSetChanged();
            }
        });

        fragment.setUnRetweetRunnable(new Runnable() {
            @Override
            public void run() {
                if (mListView == null || mListView.getAdapter() == null || position >= mListView.getAdapter().getCount()) {
                    return;
                }
                TwitterListAdapter adapter = ((TwitterListAdapter) mListView.getAdapter());
                adapter.getItem(position).retweeted = false;
                adapter.notifyDataSetChanged();
            }
        });
        // show adds the fragment to ft under the tag and commits it, which also runs the earlier
        // remove.
        fragment.show(ft, TWITTER_DETAILS);
    }

    /**
     * Every case reads the "result" boolean from resultData. When it is true, the tweet object and
     * the button are updated and the matching callback runs. When it is false, a connection-error
     * toast is shown. In both cases the progress dialog is dismissed. Only the star and unstar
     * cases ignore exceptions thrown by dismiss. Worker types outside these four change nothing.
     */
    public static void onRequestFinishedSuccess(TwitterService.WORKER_TYPE workerType, Bundle resultData, Activity activity, View view, TwitterUpdate tweet, final Runnable run, ProgressDialog progression, Runnable unRetweetRunnable, Runnable favoriteRunnable, Runnable unFavoriteRunnable) {
        switch (workerType) {
            case RETWEET_TWEET:
                if (resultData.getBoolean("result")) {
                    tweet.retweeted = true;
                    ((CheckableImageButton) view.findViewById(R.id.retweet_btn)).setChecked(true);
                    // The bundle's "status" is the newly created retweet, and its retweet_count
                    // feeds the count label.
                    TwitterUpdate status = resultData.getParcelable("status");
                    // The new retweet is the one a later un-retweet deletes.
                    tweet.current_user_retweet = status.id;
                    setRetweetCount(status, activity, view);
                    // Receivers registered for this action get the new retweet under the "status"
                    // extra.
                    Intent intent = new Intent("com.galvimex.andcanal.TweetAdded");
                    intent.putExtra("status", status);
                    activity.sendBroadcast(intent);
                    // run is the caller's retweet callback. When it comes from onItemClick it
                    // marks the list row as retweeted.
                    if (run != null) {
                        run.run();
                    }
                } else {
                    Toast.makeText(activity, R.string.connexion_error, Toast.LENGTH_LONG).show();
                }
                progression.dismiss();
                break;
            case DESTROY_TWEET:
                if (resultData.getBoolean("result")) {
                    tweet.retweeted = false;
                    // Clears the retweet id stored on success, so the next retweet tap starts from
                    // a tweet with no recorded retweet by the user.
                    tweet.current_user_retweet = 0;
                    ((CheckableImageButton) view.findViewById(R.id.retweet_btn)).setChecked(false);
                    TwitterUpdate status = resultData.getParcelable("status");
                    // The count here is read from the stored tweet, whose retweet_count this
                    // method does not change. Because setRetweetCount never hides the label, a
                    // count already on screen stays visible.
                    setRetweetCount(tweet, activity, view);
                    // Receivers of this action get the status that the service returned for the
                    // deletion.
                    Intent intent = new Intent("com.galvimex.andcanal.TweetRemoved");
                    intent.putExtra("status", status);
                    activity.sendBroadcast(intent);
                    if (unRetweetRunnable != null) {
                        unRetweetRunnable.run();
                    }
                } else {
                    Toast.makeText(activity, R.string.connexion_error, Toast.LENGTH_LONG).show();
                }
                progression.dismiss();
                break;
            case STAR_TWEET:
                if (resultData.getBoolean("result")) {
                    ((CheckableImageButton) view.findViewById(R.id.star_btn)).setChecked(true);
                    tweet.favorited = true;
                    if (favoriteRunnable != null) {
                        favoriteRunnable.run();
                    }
                } else {
                    Toast.makeText(activity, R.string.connexion_error, Toast.LENGTH_LONG).show();
                }
                // A failure to dismiss, for example once the dialog's window is gone, is ignored
                // so that the case still ends normally.
                try {
                    progression.dismiss();
                } catch (Exception e) {
                }
                break;
            case UNSTAR_TWEET:
                if (resultData.getBoolean("result")) {
                    ((CheckableImageButton) view.findViewById(R.id.star_btn)).setChecked(false);
                    tweet.favorited = false;
                    if (unFavoriteRunnable != null) {
                        unFavoriteRunnable.run();
                    }
                } else {
                    Toast.makeText(activity, R.string.connexion_error, Toast.LENGTH_LONG).show();
                }
                try {
                    progression.dismiss();
                } catch (Exception e) {
                }
                break;

            default:
                break;

        }
    }

    /**
     * Only counts above zero change the view. For example, 3 picks the plural form of
     * twitter_dialog_details_retweets with 3 filled in and shows the label and its separator. A
     * count of 0 or less leaves both views as they are, because nothing here ever hides them.
     */
    public static void setRetweetCount(TwitterUpdate update, Activity activity, View view) {
        if (update.retweet_count > 0) {
            TextView tv = (TextView) view.findViewById(R.id.retweets);
            tv.setText(activity.getResources().getQuantityString(R.plurals.twitter_dialog_details_retweets,
                    update.retweet_count, update.retweet_count));
            tv.setVisibility(View.VISIBLE);
            view.findViewById(R.id.separator_retweets).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each of the four handled request types dismisses the progress dialog, ignoring errors, and
     * shows the same connection-error toast. Other types leave the dialog open and show nothing.
     */
    public static void onRequestFinishedError(TwitterService.WORKER_TYPE workerType, Bundle resultData, ProgressDialog progression, Activity activity) {

        switch (workerType) {
            case RETWEET_TWEET:
                try {
                    progression.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(activity, R.string.connexion_error, Toast.LENGTH_LONG).show();
                break;
            case DESTROY_TWEET:
                try {
                    progression.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(activity, R.string.connexion_error, Toast.LENGTH_LONG).show();
                break;
            case STAR_TWEET:
                try {
                    progression.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(activity, R.string.connexion_error, Toast.LENGTH_LONG).show();
                break;
            case UNSTAR_TWEET:
                try {
                    progression.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(activity, R.string.connexion_error, Toast.LENGTH_LONG).show();
                break;

            default:
                break;

        }
    }

    /**
     * The caller's listener runs only for the positive button, and the negative button just closes
     * the dialog. Each call builds and shows a new dialog.
     */
    public static void showAlertDialog(Context c, String message, String positiveText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder annexeDialog = new AlertDialog.Builder(c);
        annexeDialog.setMessage(message);
        annexeDialog.setPositiveButton(positiveText, listener);
        annexeDialog.setNegativeButton(R.string.dialog_annuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        annexeDialog.show();
    }

    /**
     * The positive button starts sign-in. An activity that implements TwitterConnexionInterface
     * handles it itself; any other activity launches TwitterConnexionActivity for a result with
     * REQUEST_CODE_TWITTER. The dialog is dismissed after either path.
     */
    public static void showAuthenticationDialog(final Activity activity) {
        AlertDialog.Builder annexeDialog = new AlertDialog.Builder(activity);
        annexeDialog.setMessage(R.string.dialog_connection_needed);
        annexeDialog.setPositiveButton(
                R.string.twitter_s_identifier,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (activity instanceof TwitterConnexionInterface) {
                            ((TwitterConnexionInterface) activity).startAuthentication();
                        } else {
                            Intent myIntent = new Intent(activity,
                                    TwitterConnexionActivity.class);
                            activity.startActivityForResult(myIntent,
                                    REQUEST_CODE_TWITTER);
                        }
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }

                    }
                }
        ).setNegativeButton(R.string.dialog_annuler,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }
        );
        annexeDialog.show();
    }

    /**
     * Dispatch is by the tapped view's id. Star, reply and retweet require
     * TwitterUtils.isAuthenticated and otherwise show the authentication dialog; share works
     * without signing in. Ids not listed are ignored.
     */
    public static void onClick(View v, final FragmentActivity activity, final TwitterUpdate tweet, final ProgressDialog progression, DialogInterface.OnClickListener star, DialogInterface.OnClickListener retweet) {
        if (v.getId() == R.id.star_btn) {

            if (TwitterUtils.isAuthenticated(activity)) {
                // The star listener stars a tweet not yet favorited and unstars a favorited one.
                showAlertDialog(activity, activity.getString(R.string.dialog_star_confirmation), activity.getString(R.string.dialog_button_star),
                        star);
            } else {
                // Without a session the star action is not offered; the user is sent to sign in
                // instead.
                showAuthenticationDialog(activity);
            }

        } else if (v.getId() == R.id.reply_btn) {
            if (TwitterUtils.isAuthenticated(activity)) {
                // A retweet is answered to the original author. For example, if A retweets B's
                // tweet, the composer opens with "@B ". The trailing space lets the user type the
                // message straight away.
                if (tweet.retweeted_status != null) {
                    SendTweetFragment.newInstance(AROBASE + tweet.retweeted_status.user.screen_name + " ").show(activity.getSupportFragmentManager(), TWEET);
                } else {
                    SendTweetFragment.newInstance(AROBASE + tweet.user.screen_name + " ").show(activity.getSupportFragmentManager(), TWEET);
                }
            } else {
                showAuthenticationDialog(activity);
            }
        } else if (v.getId() == R.id.retweet_btn) {
            // The retweet listener retweets, or deletes the user's own retweet of a tweet already
            // retweeted.
            if (TwitterUtils.isAuthenticated(activity)) {
                showAlertDialog(activity, activity.getString(R.string.dialog_retweet_confirmation),
                        activity.getString(R.string.dialog_button_retweet),
                        retweet);
            } else {
                showAuthenticationDialog(activity);
            }
        } else if (v.getId() == R.id.plus_btn) {
            // The shared text is the tweet's text followed by the signature string formatted with
            // the app's package name. The title uses the name and screen name of tweet.user, which
            // for a retweet is the retweeter, not the original author.
            activity.startActivity(Utils.getShareIntent(tweet.text + activity.getString(R.string.twitter_share_signature, activity.getPackageName()), activity.getString(R.string.twitter_share_title, tweet.user.name, tweet.user.screen_name), activity.getString(R.string.twitter_dialog_partager)));
        }
    }

    /**
     * Returns skip unchanged unless a web preview is started, in which case it returns false. A
     * null tweet leaves the view untouched and returns skip as passed.
     */
    public static boolean afterViewCreated(TwitterUpdate tweet, final Activity activity, View view, OnPageFinishedInterface onPageFinished, boolean skip) {
        if (tweet != null) {
            TwitterUpdate status = tweet;
            // For a retweet, content comes from the original status. Each button is checked if
            // either the wrapper or the original carries the flag, and the "retweeted by" label
            // names the wrapper's user.
            if (tweet.retweeted_status != null) {
                status = tweet.retweeted_status;
                ((CheckableImageButton) view.findViewById(R.id.retweet_btn)).setChecked(tweet.retweeted || tweet.retweeted_status.retweeted || tweet.isRetweetedByUser());
                ((CheckableImageButton) view.findViewById(R.id.star_btn)).setChecked(tweet.favorited || tweet.retweeted_status.favorited);
                TextView retweeted_by = (TextView) view.findViewById(R.id.retweeted_by);
                retweeted_by.setText(activity.getString(R.string.twitter_item_retweet_par, tweet.user.name));
                retweeted_by.setVisibility(View.VISIBLE);
            } else {
                ((CheckableImageButton) view.findViewById(R.id.retweet_btn)).setChecked(tweet.isRetweetedByUser());
                ((CheckableImageButton) view.findViewById(R.id.star_btn)).setChecked(tweet.favorited);
            }


            ((TextView) view.findViewById(R.id.account)).setText(AROBASE + status.user.screen_name);
            // Html.fromHtml turns entities such as "&amp;" into "&", and toString drops any
            // styling, so text is plain and its character positions line up with content.
            String text = "";
            if (!TextUtils.isEmpty(status.text)) {
                text = Html.fromHtml(status.text).toString();
            }
            SpannableStringBuilder content = new SpannableStringBuilder();
            content.append(text);
            // done limits the view to one preview. Once a photo is shown, the URL loop below skips
            // the web preview and only makes its links clickable.
            boolean done = false;
            if (status.media_entities != null && status.media_entities.size() != 0) {
                for (MediaEntity urlentity : status.media_entities) {
                    if (urlentity.isPhoto()) {
                        final String url = urlentity.expanded_url;
                        if (!done) {
                            AsyncImageViewWithLoader image = (AsyncImageViewWithLoader) view.findViewById(R.id.media_image);
                            image.setUrl(urlentity.media_url);
                            image.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.separator_image).setVisibility(View.VISIBLE);
                            done = true;
                        }
                        int position = text.indexOf(urlentity.url);
                        if (position != -1) {
                            ClickableSpan spanlink = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    activity.startActivity(i);
                                }
                            };
                            // Mirrors the replacement in text, as the web links below do.
                            text = text.replaceFirst(urlentity.url, urlentity.display_url);
                            content.replace(position, position + urlentity.url.length(), urlentity.display_url);
                            content.setSpan(spanlink, position, position + urlentity.display_url.length(), 0);
                            // The loop stops after the first photo whose short url appears in the
                            // text, so later media entities are neither previewed nor linked.
                            break;
                        }
                    }
                }
            }
            if (status.url_entities != null && status.url_entities.size() != 0) {
                for (UrlEntity urlentity : status.url_entities) {
                    // The prefix test accepts both http and https expanded URLs. Others are
                    // neither previewed nor linked.
                    if (urlentity.expanded_url.startsWith(HTTP)) {
                        final String url = urlentity.expanded_url;

                        if (!done) {
                            // A web preview is loaded, so the caller is told not to skip it.
                            skip = false;
                            ViewSwitcher viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
                            viewSwitcher.setVisibility(View.VISIBLE);
                            WebView webview = (WebView) view.findViewById(R.id.webview);
                            Utils.initWebView(webview, true, onPageFinished);
                            // The preview loads the short url, while the fullscreen button and the
                            // text link open expanded_url.
                            webview.loadUrl(urlentity.url);
                            view.findViewById(R.id.separator_image).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.label_apercu).setVisibility(View.VISIBLE);
                            View fullscreen = view.findViewById(R.id.fullscreen);
                            fullscreen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    activity.startActivity(i);
                                }
                            });
                            done = true;
                        }
                        // Unlike the media loop, every matching url entity is linked, each one
                        // replacing its first occurrence in the text.
                        int position = text.indexOf(urlentity.url);
                        if (position != -1) {
                            ClickableSpan spanlink = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    activity.startActivity(i);
                                }
                            };
                            // The text is kept in step with content so that later indexOf lookups
                            // point at positions that still match the spans already placed.
                            text = text.replaceFirst(urlentity.url, urlentity.display_url);
                            content.replace(position, position + urlentity.url.length(), urlentity.display_url);
                            content.setSpan(spanlink, position, position + urlentity.display_url.length(), 0);
                        }
                    }
                }
            }
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(content);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            tv.setMovementMethod(LinkMovementMethod.getInstance());

            ((TextView) view.findViewById(R.id.time)).setText(TimeAgoHelper.inWordsMillis(activity, status.created_at));
            ((AsyncImageView) view.findViewById(R.id.image)).setUrl(status.user.profile_image_url);
            // An empty name leaves the title as it was, and any other name is shown upper-cased.
            if (!TextUtils.isEmpty(status.user.name)) {
                ((TextView) view.findViewById(R.id.title)).setText(status.user.name.toUpperCase());
            }
            // For a retweet this uses the original status's count, matching the content shown.
            setRetweetCount(status, activity, view);
        }
        // The value comes back with the preview decision applied, so the caller can use it to
        // decide what to do next.
        return skip;
    }
}
