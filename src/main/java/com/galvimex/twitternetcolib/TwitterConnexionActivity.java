/*
 * Activity that runs the Twitter OAuth 1.0a sign-in in a WebView. It asks for a request token with
 * the callback address and loads the authorization page for it. It then catches the redirect to
 * the callback to pull the verifier, trades the verifier for the account token, saves the login
 * and checks it through TwitterService. Each exchange runs on its own thread and resumes on the UI
 * thread in onOAuthAnswer, where the step name chooses what follows.
 */
package com.galvimex.twitternetcolib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.foxykeep.datadroid.service.WorkerService;
import com.galvimex.twitternetcolib.data.TwitterService;
import com.galvimex.twitternetcolib.workers.BaseTwitterWorker;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Twitter sign-in (OAuth 1.0a): gets a request token, shows Twitter's authorization page, and on
 * its callback trades the verifier for the account's token, checks the account
 * (VERIFY_TWITTER_CREDS), announces com.galvimex.andcanal.TwitterUserConnected and returns
 * RESULT_OK. Any failure returns RESULT_CANCELED.
 */
public class TwitterConnexionActivity extends Activity implements WorkerService.RequestListener {

    public static final String CALLBACK = "twitternetcolib://callback";
    private static final String API = "https://api.twitter.com/oauth/";

    private WebView mWebView;
    /**
     * The request token and secret are kept between the two exchanges, because the access exchange
     * signs with them.
     */
    private String mRequestToken;
    private String mRequestSecret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages other than the callback load normally in the WebView.
                if (!url.startsWith(CALLBACK))
                    return false;
                final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                oauthStep("access_token", "oauth_verifier", verifier, mRequestToken, mRequestSecret);
                // Returning true stops the WebView from loading the callback address itself.
                return true;
            }
        });
        // First step: there is no token or secret yet, and the callback address is sent as
        // oauth_callback.
        oauthStep("request_token", "oauth_callback", CALLBACK, null, null);
    }

    /** Runs one OAuth exchange off the main thread and goes on with its answer on it. */
    private void oauthStep(final String step, final String name, final String value, final String token,
            final String secret) {
        new Thread() {
            public void run() {
                Map<String, String> oauth = new TreeMap<String, String>();
                oauth.put(name, value == null ? "" : value);
                Map<String, String> answer;
                try {
                    answer = TwitterUtils.decodeForm(BaseTwitterWorker.send(TwitterConnexionActivity.this, API + step,
                            new TreeMap<String, String>(), oauth, token, secret));
                } catch (IOException e) {
                    // A network error becomes an empty answer, which onOAuthAnswer handles like a
                    // refused step and ends with fail.
                    answer = new TreeMap<String, String>();
                }
                final Map<String, String> result = answer;
                runOnUiThread(new Runnable() {
                    public void run() {
                        onOAuthAnswer(step, result);
                    }
                });
            }
        }.start();
    }

    private void onOAuthAnswer(String step, Map<String, String> answer) {
        String token = answer.get("oauth_token");
        String secret = answer.get("oauth_token_secret");
        // Both exchanges must return a token and a secret, or the sign-in ends.
        if (token == null || secret == null) {
            fail();
        } else if ("request_token".equals(step)) {
            mRequestToken = token;
            mRequestSecret = secret;
            // The request token is URL-encoded into the authorize address; the user's approval
            // then triggers the callback caught in onCreate.
            mWebView.loadUrl(API + "authorize?oauth_token=" + TwitterUtils.encode(token));
        } else {
            TwitterUtils.saveLogin(this, token, secret, answer.get("screen_name"));
            // The check is forced, so a failed check is not answered from a cached reply; its
            // outcome picks between RESULT_OK and fail.
            WorkerService.request(this, TwitterService.class, TwitterService.WORKER_TYPE.VERIFY_TWITTER_CREDS.ordinal(),
                    null, true, this);
        }
    }

    @Override
    public void onRequestFinishedSuccess(int workerType, Bundle data) {
        sendBroadcast(new Intent("com.galvimex.andcanal.TwitterUserConnected"));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRequestFinishedError(int workerType, Bundle data) {
        fail();
    }

    private void fail() {
        // Whichever step failed, shows the error, sets RESULT_CANCELED and closes.
        Toast.makeText(this, R.string.connexion_error, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
