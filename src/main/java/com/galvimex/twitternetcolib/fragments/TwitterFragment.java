/*
 * Shows a list of tweets for a configured name in a TwitterListView and tracks whether the user is
 * logged in. The title and name come from XML attributes in onInflate or from the arguments in
 * onCreate. The list asks loadItems for data, which sends a request with the name attached and
 * shows the progress bar, and the request callbacks hand the result back to the list. Loaded
 * updates outlive a destroyed view in mUpdates and a saved state in the bundle, and onCreateView
 * puts them into a new adapter. Connect and disconnect receivers live from onCreate to onDestroy
 * and switch between login and list, while the refresh receiver is registered only while resumed
 * and logged in.
 */
package com.galvimex.twitternetcolib.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galvimex.twitternetcolib.OnTopReachedListener;
import com.galvimex.twitternetcolib.R;
import com.galvimex.twitternetcolib.TwitterConnexionInterface;
import com.galvimex.twitternetcolib.TwitterUtils;
import com.galvimex.twitternetcolib.abstracts.ListViewLoader;
import com.galvimex.twitternetcolib.abstracts.TwitterDataFragment;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;
import com.galvimex.twitternetcolib.data.TwitterService;
import com.galvimex.twitternetcolib.helper.TwitterFragmentHelper;
import com.galvimex.twitternetcolib.listview.TwitterListAdapter;
import com.galvimex.twitternetcolib.listview.TwitterListView;

import java.util.ArrayList;

public class TwitterFragment extends TwitterDataFragment implements OnTopReachedListener, AdapterView.OnItemClickListener,
        ListViewLoader, View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores the adapter data and onCreateView reads it
     * back.
     */
    private static final String TWITTER_UPDATES = "TWITTER_UPDATES";

    /**
     * Argument keys read in onCreate; when arguments are present, their values replace the title
     * and name taken from XML attributes in onInflate.
     */
    public static final String TWITTER_TITLE = "TWITTER_TITLE";
    public static final String TWITTER_NAME = "TWITTER_NAME";

    /**
     * True from a load or refresh until its request finishes; onRefreshClicked ignores broadcasts
     * while it is set.
     */
    protected boolean mIsLoading = false;
    /**
     * Set when a load brings new items while the list is scrolled away from the top; it keeps the
     * new-items marker visible after loading ends until onTopReached clears it.
     */
    protected boolean mHasNewItems = false;
    /**
     * Passed to the adapter constructor in onCreateView; this class never changes it.
     */
    protected boolean mSingleTweet = false;
    /**
     * Set from the stored preferences in onViewCreated, by the connect and disconnect broadcasts,
     * and by each request result, where code 215 clears it.
     */
    private boolean mIsLogged;

    protected String mTitle;
    protected String mTwitterName;

    protected TwitterListView mListView;
    protected ProgressBar mProgress;
    protected TextView mTitleView;
    protected ImageView mNewItemsNotif;
    protected Button mLoginButton;

    /**
     * Filled from the adapter in onDestroyView so a view rebuilt for the same fragment instance
     * gets its items back even without a saved bundle.
     */
    protected ArrayList<TwitterUpdate> mUpdates;

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.TwitterFragment);
        mTitle = a.getString(R.styleable.TwitterFragment_twitterTitle);
        mTwitterName = a.getString(R.styleable.TwitterFragment_twitterUsername);
        a.recycle();
    }

    public void refresh() {
        if (mListView != null) {
            mListView.reload();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mListView != null && mListView.getAdapter() != null) {
            // Keeps the adapter's data, because the adapter is created anew with the next view.
            mUpdates = ((TwitterListAdapter) mListView.getAdapter()).getData();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mListView != null && mListView.getAdapter() != null) {
            // onCreateView prefers this saved list over mUpdates when the state bundle is present.
            outState.putParcelableArrayList(TWITTER_UPDATES, ((TwitterListAdapter) mListView.getAdapter()).getData());
        }
    }

    /**
     * Guards the unregister calls in onDestroy so the connect and disconnect receivers are removed
     * at most once per registration.
     */
    private boolean registeredTwitterConnectedReceiver = false;
    /**
     * Tracks the refresh receiver, which onResume and the connect broadcast register and onPause
     * and the disconnect broadcast remove.
     */
    private boolean registeredReceiver = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTitle = getArguments().getString(TWITTER_TITLE);
            mTwitterName = getArguments().getString(TWITTER_NAME);
        }
        // Both receivers are registered on the activity here and stay registered until onDestroy,
        // across view recreation.
        getActivity().registerReceiver(twitterUserConnected,
                new IntentFilter("com.galvimex.andcanal.TwitterUserConnected"));
        getActivity().registerReceiver(twitterUserDisconnected,
                new IntentFilter("com.galvimex.andcanal.TwitterUserDisconnected"));
        registeredTwitterConnectedReceiver = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = getView(inflater, container);
        mListView = (TwitterListView) view.findViewById(R.id.list);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mNewItemsNotif = (ImageView) view.findViewById(R.id.is_new);

        if (mTitleView != null) {
            mTitleView.setText(mTitle);
            mTitleView.setOnClickListener(this);
        }
        mListView.setOnItemClickListener(this);
        mListView.setOnTopReachedListener(this);
        @SuppressWarnings({ "rawtypes", "unchecked" })
        final TwitterListAdapter adapter = new TwitterListAdapter(getActivity(), R.layout.list_item_loader, mSingleTweet);
        // Restored bundle data takes priority over mUpdates; if neither exists the adapter starts
        // empty.
        if (savedInstanceState != null) {
            final ArrayList<TwitterUpdate> updates = savedInstanceState.getParcelableArrayList(TWITTER_UPDATES);
            adapter.addAll(updates);
        } else if (mUpdates != null) {
            adapter.addAll(mUpdates);
        }
        mListView.initListView(adapter, TwitterFragment.this, TwitterFragment.this);
        mProgress = (ProgressBar) view.findViewById(R.id.loader_progress);
        mLoginButton = (Button) view.findViewById(R.id.twitter_login);
        // onCreateView uses the list and this button without null checks, so any layout returned
        // by getView must contain R.id.list and R.id.twitter_login; title, is_new and
        // loader_progress may be absent.
        mLoginButton.setOnClickListener(this);
        return view;
    }

    /**
     * Hook that subclasses override to supply a different layout.
     */
    protected View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_twitter, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TwitterFragmentHelper.onItemClick(parent, view, position, id, mListView, getActivity());
    }

    @Override
    public void loadItems(TwitterService.WORKER_TYPE type, Bundle bundle) {
        // Every list request carries the name under "twitterName"; the caller must pass a non-null
        // bundle.
        bundle.putString("twitterName", mTwitterName);
        loadRequest(type, bundle);
        setLoading(true);
    }

    @Override
    public void onRequestFinishedSuccess(TwitterService.WORKER_TYPE workerType, Bundle payload) {
        // Code 215 is treated as not logged in: the list still gets whatever "result" holds, the
        // switcher shows child 0, the side shown when not authenticated, and the login button
        // starts authentication.
        if (payload.containsKey("code") && payload.getInt("code") == 215) {
            mListView.onRequestFinished(payload.<TwitterUpdate> getParcelableArrayList("result"));

            // The request can finish after the view is destroyed, so the view changes are skipped
            // then.
            if (getView() != null) {
                ((ViewSwitcher) findViewById(R.id.viewSwitcher)).setDisplayedChild(0);
                findViewById(R.id.twitter_login).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((TwitterConnexionInterface) getActivity()).startAuthentication();
                    }
                });
            }
            mIsLogged = false;
            setLoading(false);
        } else {
            mIsLogged = true;
            // The list reports whether new items arrived, and the marker is wanted only when the
            // user is scrolled down: new items with first visible position 5 set mHasNewItems,
            // while at position 0 they do not.
            final boolean hasNewItems = mListView.onRequestFinished(payload.<TwitterUpdate> getParcelableArrayList("result"));
            if (hasNewItems && mListView.getFirstVisiblePosition() != 0) {
                mHasNewItems = true;
            }
            setLoading(false);
        }
    }

    @Override
    public void onRequestFinishedError(TwitterService.WORKER_TYPE workerType, Bundle payload) {
        // Null is passed as the result so the list is still told the request ended.
        mListView.onRequestFinished(null);
        setLoading(false);
    }

    private ViewSwitcher mViewSwitch;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When preferences show an authenticated user, child 1 is shown at once; otherwise the
        // layout's default child stays.
        mViewSwitch = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (TwitterUtils.isAuthenticated(prefs)) {
            mViewSwitch.setDisplayedChild(1);
            mIsLogged = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login while already resumed registers the refresh receiver through
        // twitterUserConnected instead.
        if (mIsLogged) {
            getActivity().registerReceiver(onRefreshClicked, new IntentFilter("com.galvimex.andcanal.RefreshClicked"));
            registeredReceiver = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag avoids unregistering a receiver that was never registered, which
        // Context.unregisterReceiver rejects with IllegalArgumentException.
        if (registeredReceiver) {
            getActivity().unregisterReceiver(onRefreshClicked);
            registeredReceiver = false;
        }
    }

    /**
     * On login: registers for refresh, shows the list side and resets both the list and its
     * adapter.
     */
    private BroadcastReceiver twitterUserConnected = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mIsLogged = true;
            getActivity().registerReceiver(onRefreshClicked, new IntentFilter("com.galvimex.andcanal.RefreshClicked"));
            registeredReceiver = true;
            mViewSwitch.setDisplayedChild(1);
            mListView.reset();
            ((TwitterListAdapter) mListView.getAdapter()).reset(true);
        }
    };

    /**
     * On logout: drops the refresh receiver if it is registered, shows child 0 and resets the list
     * and adapter.
     */
    private BroadcastReceiver twitterUserDisconnected = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mIsLogged = false;
            if (registeredReceiver) {
                getActivity().unregisterReceiver(onRefreshClicked);
                registeredReceiver = false;
            }
            mViewSwitch.setDisplayedChild(0);
            mListView.reset();
            ((TwitterListAdapter) mListView.getAdapter()).reset(true);
        }
    };

    private BroadcastReceiver onRefreshClicked = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes are ignored while logged out or loading; setting the loading state first
            // means a second broadcast during the reload is dropped.
            if (mIsLogged && !mIsLoading) {
                setLoading(true);
                mListView.reload();
            }
        }
    };

    /**
     * Starting a load shows the progress bar and hides the new-items marker; ending it hides the
     * bar and shows the marker again only if mHasNewItems is set. Each view is null-checked
     * because layouts may lack them.
     */
    protected void setLoading(boolean isLoading) {
        if (isLoading) {
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (mNewItemsNotif != null) {
                mNewItemsNotif.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mProgress != null) {
                mProgress.setVisibility(View.INVISIBLE);
            }
            if (mHasNewItems && mNewItemsNotif != null) {
                mNewItemsNotif.setVisibility(View.VISIBLE);
            }
        }
        mIsLoading = isLoading;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.twitter_login) {
            ((TwitterConnexionInterface) getActivity()).startAuthentication();
        } else if (v.getId() == R.id.title) {
            // The list is given this fragment as its top-reached listener, so arriving at position
            // 0 ends in onTopReached, which clears the marker.
            mListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onTopReached() {
        if (mNewItemsNotif != null) {
            mNewItemsNotif.setVisibility(View.INVISIBLE);
        }
        mHasNewItems = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only receivers registered in onCreate are removed, and the flag is cleared so a repeat
        // call does nothing.
        if (registeredTwitterConnectedReceiver) {
            getActivity().unregisterReceiver(twitterUserConnected);
            getActivity().unregisterReceiver(twitterUserDisconnected);
            registeredTwitterConnectedReceiver = false;
        }
    }
}
