/*
 * Runs the Twitter library end to end under Robolectric by opening the example activity with a
 * SHOW mode and a NAME extra, signing in through the login activity's web page, then checking list
 * contents, detail and compose dialogs and direct WorkerService requests. Every helper follows one
 * pattern: trigger an action, then call AppDriver.idle or AppDriver.services to run the looper and
 * queued service work before asserting. A later activity in the same test, such as the "mine" or
 * "compose" host, is opened without signing in again and relies on the sign-in done by the first.
 */
package com.galvimex.twitternetcolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import br.com.obnelia.mma.AppDriver;

import com.foxykeep.datadroid.helpers.TimeAgoHelper;
import com.foxykeep.datadroid.service.WorkerService;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;
import com.galvimex.twitternetcolib.data.TwitterService;
import com.galvimex.twitternetcolib.example.TwitterExampleActivity;
import com.galvimex.twitternetcolib.helper.TwitterFragmentHelper;
import com.galvimex.twitternetcolib.image.TwitterAsyncImageView;
import com.galvimex.twitternetcolib.listview.TwitterListAdapter;
import com.galvimex.utils.CheckableImageButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Twitter library through its example host, against the Twitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    /**
     * Builds the launch intent from the display mode and the account or query name, and lets
     * AppDriver.open create the activity; a null name goes through as a null extra.
     */
    private static TwitterExampleActivity host(String show, String name) {
        return AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), TwitterExampleActivity.class)
                .putExtra(TwitterExampleActivity.SHOW, show).putExtra(TwitterExampleActivity.NAME, name));
    }

    /**
     * Polls the condition up to 200 times, passing 25 to AppDriver.settle and running pending
     * services between tries, then asserts once more so a condition still false fails the test;
     * any exception from the condition is rethrown as an AssertionError.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200 && !condition.call(); i++) {
                AppDriver.settle(25);
                AppDriver.services();
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in through the login activity: request token, authorization page, access token. */
    private static void signIn(Activity host) {
        ((TwitterConnexionInterface) host).startAuthentication();
        // The host starts login for a result, so the recorded intent is opened here as a separate
        // activity rather than launched by Robolectric.
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        final TwitterConnexionActivity activity = AppDriver.open(login);
        final WebView page = findWebView(activity);
        // Waits until the WebView records a loaded URL before reading it.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The shadow WebView records URLs but renders nothing, so the page HTML is fetched
        // directly and its first single-quoted href is taken as the allow link.
        String html = AppDriver.fetch(shadowOf(page).getLastLoadedUrl());
        Matcher allow = Pattern.compile("href='([^']+)'").matcher(html);
        assertTrue(allow.find());
        // Passing that link to the WebViewClient stands for the user following it; the client must
        // claim the URL by returning true, and the activity is then expected to finish with
        // RESULT_OK and the session to count as authenticated.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, allow.group(1)));
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(TwitterUtils.isAuthenticated(activity));
    }

    /**
     * Takes the first child of the content frame, which works only while the login activity sets a
     * WebView as its sole content view.
     */
    private static WebView findWebView(Activity activity) {
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ListView list(Activity host) {
        return (ListView) host.findViewById(R.id.list);
    }

    private static TwitterListAdapter adapter(Activity host) {
        return (TwitterListAdapter) list(host).getAdapter();
    }

    /**
     * Calls onScroll directly with the last visible item at the list's end, which tells the list
     * to fetch its next page; the cast needs the ListView itself to implement OnScrollListener.
     * With 15 rows the call passes first 0, visible 15, total 15.
     */
    private static void scrollToEnd(Activity host) {
        ListView list = list(host);
        ((android.widget.AbsListView.OnScrollListener) list).onScroll(list, 0, list.getCount(), list.getCount());
        AppDriver.services();
    }

    @Test
    public void signInFromTheLoginPageThenTheTimelineLoadsAndPages() {
        TwitterExampleActivity host = host("timeline", "mma_noticias");
        ViewSwitcher switcher = (ViewSwitcher) host.findViewById(R.id.viewSwitcher);
        // Child 0 of the ViewSwitcher shows before sign-in and child 1 after it.
        assertEquals(0, switcher.getDisplayedChild());
        signIn(host);
        AppDriver.idle();
        assertEquals(1, switcher.getDisplayedChild());
        scrollToEnd(host);
        List<TwitterUpdate> tweets = adapter(host).getData();
        // The first page is expected to hold 15 tweets, newest first by id.
        assertEquals(15, tweets.size());
        assertTrue(tweets.get(0).id > tweets.get(1).id);
        assertEquals("mma_noticias", tweets.get(0).user.screen_name);
        View row = adapter(host).getView(0, null, list(host));
        assertEquals("@mma_noticias", ((TextView) row.findViewById(R.id.account)).getText().toString());
        assertEquals("MMA NOTÍCIAS", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // A second scroll at the end still leaves 15 items, so no further tweets are appended for
        // this account.
        scrollToEnd(host);
        assertEquals(15, adapter(host).getData().size());
    }

    @Test
    public void reloadPutsNewerTweetsOnTopAndFlagsThem() {
        TwitterExampleActivity host = host("timeline", "torcedor_mma");
        signIn(host);
        AppDriver.idle();
        scrollToEnd(host);
        int before = adapter(host).getData().size();
        // The timestamp keeps each tweet text distinct between runs.
        Bundle b = TwitterRequestManagerHelper.sendTweetBundle("Chegando para o evento #MMA " + System.nanoTime());
        WorkerService.request(host, TwitterService.class, TwitterService.WORKER_TYPE.SEND_TWEET.ordinal(), b, false,
                new Recorder());
        AppDriver.services();
        // The refresh broadcast makes the host reload; idle delivers it and services runs the
        // resulting request, after which the new tweet sits first in the adapter.
        host.sendBroadcast(new Intent("com.galvimex.andcanal.RefreshClicked"));
        AppDriver.idle();
        AppDriver.services();
        assertEquals(before + 1, adapter(host).getData().size());
        assertTrue(adapter(host).getFirstItem().text.startsWith("Chegando para o evento"));
    }

    @Test
    public void hashtagSearchAndMyTimeline() {
        // The "hashtag" mode searches the given tag, and every result's text must contain it.
        TwitterExampleActivity search = host("hashtag", "#FightNight");
        signIn(search);
        AppDriver.idle();
        scrollToEnd(search);
        List<TwitterUpdate> found = adapter(search).getData();
        assertFalse(found.isEmpty());
        for (TwitterUpdate t : found)
            assertTrue(t.text, t.text.contains("#FightNight"));

        // The "mine" mode shows the home timeline, which is expected to hold no tweets from the
        // one account checked below.
        TwitterExampleActivity mine = host("mine", null);
        scrollToEnd(mine);
        List<TwitterUpdate> home = adapter(mine).getData();
        assertFalse(home.isEmpty());
        for (TwitterUpdate t : home)
            assertFalse(t.user.screen_name.equals("rafa_albuquerque"));
    }

    /**
     * A row click is expected to show the details DialogFragment; executePendingTransactions
     * commits it at once so findFragmentByTag can return it.
     */
    private static DialogFragment details(TwitterExampleActivity host, int position) {
        list(host).performItemClick(null, position, position);
        host.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(TwitterFragmentHelper.TWITTER_DETAILS);
    }

    /**
     * Presses the positive button of the latest alert, the confirmation each details action asks
     * for, then runs the looper and services so the request finishes before the caller asserts.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        AppDriver.services();
    }

    @Test
    public void detailsRetweetStarUnstarUndoAndReply() {
        TwitterExampleActivity host = host("timeline", "canal_luta");
        signIn(host);
        AppDriver.idle();
        scrollToEnd(host);
        DialogFragment dialog = details(host, 0);
        View view = dialog.getView();
        // The adapter item is kept so the test can check that the details actions change that same
        // object.
        TwitterUpdate tweet = adapter(host).getItem(0);
        assertEquals("@canal_luta", ((TextView) view.findViewById(R.id.account)).getText().toString());

        CheckableImageButton retweet = (CheckableImageButton) view.findViewById(R.id.retweet_btn);
        retweet.performClick();
        confirm();
        assertTrue(retweet.isChecked());
        // After one retweet the counter reads "1 retweet", and the adapter's item is flagged as
        // retweeted too.
        assertEquals("1 retweet", ((TextView) view.findViewById(R.id.retweets)).getText().toString());
        assertTrue(adapter(host).getItem(0).retweeted);

        CheckableImageButton star = (CheckableImageButton) view.findViewById(R.id.star_btn);
        star.performClick();
        confirm();
        assertTrue(star.isChecked());
        assertTrue(tweet.favorited);
        star.performClick();
        confirm();
        assertFalse(star.isChecked());

        // A second click on retweet undoes it, clearing both the button and isRetweetedByUser.
        retweet.performClick();
        confirm();
        assertFalse(retweet.isChecked());
        assertFalse(tweet.isRetweetedByUser());

        view.findViewById(R.id.reply_btn).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        DialogFragment reply = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(TwitterFragmentHelper.TWEET);
        // Reply opens the compose dialog prefilled with the author's handle and a trailing space.
        assertEquals("@canal_luta ", ((EditText) reply.getView().findViewById(R.id.edittext)).getText().toString());
    }

    @Test
    public void embeddedDetailsShowThePhotoAndTheLinkPreviewWithTheirSpans() throws Exception {
        // A tweet with one photo media entity whose short url also appears in the text.
        JSONObject photo = new JSONObject("{id:7,text:'Foto do treino http://t.co/p7',created_at:'Mon Dec 14 12:00:00 +0000 2026',"
                + "user:{id:4,name:'Rafa',screen_name:'rafa'},entities:{urls:[],media:[{url:'http://t.co/p7',"
                + "expanded_url:'http://m.app.portal.example/fotos/t7',display_url:'pic.twitter.com/t7',"
                + "media_url:'http://m.app.portal.example/img/t7.png',type:'photo'}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterExampleActivity.class)
                .putExtra(TwitterExampleActivity.SHOW, "details").putExtra(TwitterExampleActivity.TWEET, new TwitterUpdate(photo));
        TwitterExampleActivity host = AppDriver.open(intent);
        TextView text = (TextView) host.findViewById(R.id.text);
        // The short url in the text is replaced by the media display_url, and the media image is
        // visible.
        assertEquals("Foto do treino pic.twitter.com/t7", text.getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.media_image).getVisibility());

        // Renaming the media keys hides the photo entity; the urls entity then supplies a link
        // whose display_url replaces the short url in the text, while the preview WebView loads
        // the short url itself.
        JSONObject link = new JSONObject(photo.toString().replace("media", "nomedia")).put("entities",
                new JSONObject("{urls:[{url:'http://t.co/p7',expanded_url:'http://m.app.portal.example/fotos/a3',display_url:'m.app.portal.example/fotos/a3'}]}"));
        // The same intent with a new TWEET extra opens a second activity for the link case.
        host = AppDriver.open(intent.putExtra(TwitterExampleActivity.TWEET, new TwitterUpdate(link)));
        assertEquals("Foto do treino m.app.portal.example/fotos/a3", ((TextView) host.findViewById(R.id.text)).getText().toString());
        assertEquals("http://t.co/p7", shadowOf((WebView) host.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void sendATweetWithHashAndMentionSearch() {
        TwitterExampleActivity timeline = host("timeline", "torcedor_mma");
        signIn(timeline);
        TwitterExampleActivity host = host("compose", null);
        host.getSupportFragmentManager().executePendingTransactions();
        DialogFragment compose = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(TwitterFragmentHelper.TWEET);
        View view = compose.getView();
        EditText edit = (EditText) view.findViewById(R.id.edittext);
        edit.append("Vamos ");
        // btn_diese inserts "#" and btn_at inserts "@" at the cursor, so the typed words become a
        // hashtag and a mention.
        view.findViewById(R.id.btn_diese).performClick();
        edit.append("MMA ");
        view.findViewById(R.id.btn_at).performClick();
        edit.append("rafa");
        // Typing after "@" starts a user search; services runs it, the matches appear in an alert
        // list, and choosing item 0 completes the mention and adds a space.
        AppDriver.services();
        AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, choices.getListView().getAdapter().getCount());
        shadowOf(choices).clickOnItem(0);
        assertEquals("Vamos #MMA @rafa_albuquerque ", edit.getText().toString());
        // The counter shows length minus 140, negative while under the limit: this 29-character
        // text reads -111.
        assertEquals(String.valueOf(edit.length() - 140), ((TextView) view.findViewById(R.id.car_count)).getText().toString());

        view.findViewById(R.id.btn_send).performClick();
        AppDriver.services();
        // Sending runs through services, and success is reported by this toast text.
        assertEquals("Tweet enviado", ShadowToast.getTextOfLatestToast());

        Recorder found = new Recorder();
        Bundle search = new Bundle();
        search.putString("query", "Rafaela Souza");
        search.putInt("limit", 5);
        // A direct SEARCH_USERS request with a query and a limit of 5; its "result" list is
        // expected to hold one user.
        WorkerService.request(host, TwitterService.class, TwitterService.WORKER_TYPE.SEARCH_USERS.ordinal(), search, false, found);
        AppDriver.services();
        assertEquals(1, found.results.get(0).getParcelableArrayList("result").size());
    }

    @Test
    public void anAvatarAsWideAsItsParentGetsTheDefaultSize() {
        // The attribute set gives layout_width match_parent with no parent, the case in which the
        // bitmap width is expected to fall back to twitter_image_height.
        TwitterAsyncImageView avatar = new TwitterAsyncImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "match_parent").build());
        // A unique URL on each run keeps any earlier cached image from being reused.
        avatar.setUrl("http://m.app.portal.example/img/avatar-" + System.nanoTime() + ".png");
        waitFor(() -> avatar.isLoaded());
        int size = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.twitter_image_height);
        assertEquals(size, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void followAndUnfollowChangeTheHomeTimeline() {
        // The four requests are queued in order and run together by one services call; the indexes
        // below assume results arrive in that same order.
        TwitterExampleActivity host = host("timeline", "rafa_albuquerque");
        signIn(host);
        Recorder recorder = new Recorder();
        Bundle who = new Bundle();
        who.putString("screen_name", "rafa_albuquerque");
        WorkerService.request(host, TwitterService.class, TwitterService.WORKER_TYPE.TWITTER_FOLLOW.ordinal(), who, false, recorder);
        Bundle page = new Bundle();
        page.putInt("limit", 40);
        WorkerService.request(host, TwitterService.class, TwitterService.WORKER_TYPE.GET_MY_TWEETS.ordinal(), page, false, recorder);
        WorkerService.request(host, TwitterService.class, TwitterService.WORKER_TYPE.TWITTER_UNFOLLOW.ordinal(), who, false, recorder);
        WorkerService.request(host, TwitterService.class, TwitterService.WORKER_TYPE.GET_MY_TWEETS.ordinal(), page, false, recorder);
        AppDriver.services();
        assertEquals(4, recorder.results.size());
        assertTrue(recorder.results.get(0).getBoolean("result"));
        assertTrue(authors(recorder.results.get(1)).contains("rafa_albuquerque"));
        assertTrue(recorder.results.get(2).getBoolean("result"));
        assertFalse(authors(recorder.results.get(3)).contains("rafa_albuquerque"));
    }

    /**
     * Reads the "result" list of a timeline bundle and collects each tweet's author screen name.
     */
    private static List<String> authors(Bundle timeline) {
        List<String> names = new ArrayList<String>();
        for (Object t : timeline.getParcelableArrayList("result"))
            names.add(((TwitterUpdate) t).user.screen_name);
        return names;
    }

    /**
     * Keeps success and error bundles in one list in arrival order, so a failed request still
     * takes its slot and the assertions on its content fail instead of the indexes shifting.
     */
    private static class Recorder implements WorkerService.RequestListener {
        final List<Bundle> results = new ArrayList<Bundle>();

        public void onRequestFinishedSuccess(int workerType, Bundle data) {
            results.add(data);
        }

        public void onRequestFinishedError(int workerType, Bundle data) {
            results.add(data);
        }
    }

    @Test
    public void tweetsAreParsedWithRetweetsEntitiesAndTimeAgo() throws Exception {
        // A retweet whose current_user_retweet id makes isRetweetedByUser true and whose nested
        // retweeted_status is parsed as a TwitterUpdate of its own.
        TwitterUpdate t = new TwitterUpdate(new JSONObject("{id:9,text:'RT',created_at:'Mon Dec 14 12:00:00 +0000 2026',"
                + "user:{screen_name:'a'},retweet_count:3,current_user_retweet:{id:77},"
                + "retweeted_status:{id:8,text:'orig',user:{screen_name:'b'},entities:{urls:[]}}}"));
        // created_at is parsed from the text format, with its +0000 offset, into epoch
        // milliseconds.
        assertEquals(1797249600000L, t.created_at);
        assertTrue(t.isRetweetedByUser());
        assertEquals(77, t.current_user_retweet);
        assertEquals("b", t.retweeted_status.user.screen_name);
        // An empty urls array and a missing media key both leave the entity fields null.
        assertEquals(null, t.retweeted_status.url_entities);
        assertEquals(null, t.media_entities);
        // A time three hours ago should read as three hours in words; checking only for "3" and
        // "hour" keeps the test independent of the exact phrasing.
        String ago = TimeAgoHelper.inWordsMillis(RuntimeEnvironment.getApplication(),
                System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
        assertTrue(ago, ago.contains("3"));
        assertTrue(ago, ago.contains("hour"));
    }
}
