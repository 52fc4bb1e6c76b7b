/*
 * Shows the signed-in user's own tweets and switches between a login panel and the tweet list as
 * the authentication state changes. The connect and disconnect receivers stay registered from
 * onCreate to onDestroy. The refresh, tweet-added and tweet-removed receivers are registered only
 * while the fragment is resumed and logged in, and the registeredReceiver flag keeps onResume,
 * onPause and the connect/disconnect receivers from registering or unregistering them twice. Loads
 * go out through loadRequest, and their results come back to onRequestFinishedSuccess or
 * onRequestFinishedError, which pass them to the list and clear the loading indicator. The
 * adapter's data survives recreation through the saved-instance bundle, and survives a destroyed
 * view through mUpdates.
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

public class MyTwitterFragment extends TwitterDataFragment implements OnTopReachedListener, AdapterView.OnItemClickListener, ListViewLoader, View.OnClickListener {

	/**
	 * Bundle key under which the adapter's tweets are saved in onSaveInstanceState and read back
	 * in onCreateView.
	 */
	private static final String TWITTER_UPDATES = "TWITTER_UPDATES";

	public static final String TWITTER_TITLE = "TWITTER_TITLE";

	private ViewSwitcher mViewSwitch;

	/**
	 * Mirrors the last setLoading call, so a refresh broadcast does not start a second reload
	 * while one is running.
	 */
	private boolean mIsLoading = false;
	private boolean mIsLogged = false;

	protected TwitterListView mListView;

	protected String mTitle;

	private TextView mTitleView;

	private Button mLoginButton;

	private ImageView mNewItemsNotif;

	private ProgressBar mProgress;

	/**
	 * Set when a load adds items while the list is scrolled away from the top. setLoading(false)
	 * then shows mNewItemsNotif, and onTopReached clears it.
	 */
	private boolean mHasNewItems = false;

	/**
	 * Adapter data captured in onDestroyView. It refills the new adapter in onCreateView when
	 * there is no saved-instance bundle.
	 */
	private ArrayList<TwitterUpdate> mUpdates;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);

		// Title from the layout XML attribute. When the fragment has arguments, onCreate replaces
		// it with the TWITTER_TITLE argument.
		TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.TwitterFragment);
		mTitle = a.getString(R.styleable.TwitterFragment_twitterTitle);
		a.recycle();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mListView != null) {
			if (mListView.getAdapter() != null) {
				// Only saved when a list and its adapter exist; onCreateView restores it.
				outState.putParcelableArrayList(TWITTER_UPDATES, ((TwitterListAdapter) mListView.getAdapter()).getData());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mTitle = getArguments().getString(TWITTER_TITLE);
		}

		// Registered for the whole fragment life, so login and logout are seen even while paused,
		// for example during the login screen.
		getActivity().registerReceiver(twitterUserConnected, new IntentFilter("com.galvimex.andcanal.TwitterUserConnected"));
		getActivity().registerReceiver(twitterUserDisconnected, new IntentFilter("com.galvimex.andcanal.TwitterUserDisconnected"));
		registeredTwitterConnectedReceiver = true;
	}

	/**
	 * Overridable so a subclass can supply another layout; it must still contain the views looked
	 * up in onCreateView.
	 */
	protected View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_twitter_perso, container, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = getView(inflater, container);

		mViewSwitch = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Child 1 is the logged-in view, the one twitterUserConnected also selects. Child 0 is
		// what twitterUserDisconnected restores.
		if (TwitterUtils.isAuthenticated(prefs)) {
			mViewSwitch.setDisplayedChild(1);
			mIsLogged = true;
		}

		mLoginButton = (Button) view.findViewById(R.id.twitter_login);
		mLoginButton.setOnClickListener(this);

		mListView = (TwitterListView) view.findViewById(R.id.list);

		mTitleView = (TextView) view.findViewById(R.id.title);
		mNewItemsNotif = (ImageView) view.findViewById(R.id.is_new);

		if (mTitleView != null) {
			mTitleView.setText(mTitle);
			mTitleView.setOnClickListener(this);
		}

		mListView.setOnItemClickListener(this);
		mListView.setOnTopReachedListener(this);

		TwitterListAdapter adapter = getTwitterListAdapter();

		// Saved state takes precedence over mUpdates, which is only used when the fragment
		// instance itself survived.
		if (savedInstanceState != null) {
			ArrayList<TwitterUpdate> updates = savedInstanceState.getParcelableArrayList(TWITTER_UPDATES);
			adapter.addAll(updates);
		} else if (mUpdates != null && mUpdates.size() != 0) {
			adapter.addAll(mUpdates);
		}

		// Passes the fragment as the loader, so the list calls back into loadItems when it needs
		// tweets.
		mListView.initListView(adapter, this, this);

		mProgress = (ProgressBar) view.findViewById(R.id.loader_progress);

		return view;
	}

	/**
	 * Overridable hook that lets a subclass supply its own adapter.
	 */
	protected TwitterListAdapter getTwitterListAdapter() {
		return new TwitterListAdapter(getActivity(), R.layout.list_item_loader);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mListView != null) {
			if (mListView.getAdapter() != null) {
				// Keeps the tweets so onCreateView can refill the adapter if the view is rebuilt
				// without a saved bundle.
				mUpdates = ((TwitterListAdapter) mListView.getAdapter()).getData();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TwitterFragmentHelper.onItemClick(parent, view, position, id, mListView, getActivity());
	}

	@Override
	public void loadItems(TwitterService.WORKER_TYPE type, Bundle bundle) {
		// Whatever type the list passes, this fragment always requests GET_MY_TWEETS.
		loadRequest(TwitterService.WORKER_TYPE.GET_MY_TWEETS, bundle);
		setLoading(true);
	}

	@Override
	public void onRequestFinishedSuccess(TwitterService.WORKER_TYPE workerType, Bundle payload) {

		// The flag is raised only when the user is scrolled down and would not see the new rows.
		// For example, with first visible position 5 the flag is set and the indicator appears
		// once loading stops.
		final boolean hasNewItems = mListView.onRequestFinished(payload.<TwitterUpdate> getParcelableArrayList("result"));
		if (hasNewItems) {
			if (mListView.getFirstVisiblePosition() != 0) {
				mHasNewItems = true;
			}
		}

		setLoading(false);
	}

	@Override
	public void onRequestFinishedError(TwitterService.WORKER_TYPE workerType, Bundle payload) {
		// Null tells the list the request ended without data, so it can leave its loading state.
		mListView.onRequestFinished(null);
		setLoading(false);
	}

	@Override
	public void onClick(View v) {
		// Requires the hosting activity to implement TwitterConnexionInterface, otherwise the cast
		// throws.
		if (v.getId() == R.id.twitter_login) {
			((TwitterConnexionInterface) getActivity()).startAuthentication();
		} else if (v.getId() == R.id.title) {
			mListView.smoothScrollToPosition(0);
		}
	}

	private boolean registeredReceiver = false;
	private boolean registeredTwitterConnectedReceiver = false;

	@Override
	public void onResume() {
		super.onResume();

		// Logged-out users get no refresh or tweet broadcasts.
		if (mIsLogged) {
			getActivity().registerReceiver(onRefreshClicked, new IntentFilter("com.galvimex.andcanal.RefreshClicked"));
			getActivity().registerReceiver(tweetAdded, new IntentFilter("com.galvimex.andcanal.TweetAdded"));
			getActivity().registerReceiver(tweetRemoved, new IntentFilter("com.galvimex.andcanal.TweetRemoved"));

			registeredReceiver = true;
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		if (registeredReceiver) {
			// Guarded by the flag because unregisterReceiver throws IllegalArgumentException for a
			// receiver that is not registered.
			getActivity().unregisterReceiver(onRefreshClicked);
			getActivity().unregisterReceiver(tweetAdded);
			getActivity().unregisterReceiver(tweetRemoved);
			registeredReceiver = false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (registeredTwitterConnectedReceiver) {
			getActivity().unregisterReceiver(twitterUserConnected);
			getActivity().unregisterReceiver(twitterUserDisconnected);
			registeredTwitterConnectedReceiver = false;
		}
	}

	private BroadcastReceiver onRefreshClicked = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored when logged out or while a load is already running.
			if (mIsLogged) {
				if (!mIsLoading) {
					setLoading(true);
					mListView.reload();
				}
			}
		}
	};

	private BroadcastReceiver tweetAdded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TwitterUpdate update = intent.getParcelableExtra("status");

			if (mListView != null) {
				if (mListView.getAdapter() != null) {
					((TwitterListAdapter) mListView.getAdapter()).addFirst(update);
				}
			}
		}
	};

	private BroadcastReceiver tweetRemoved = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TwitterUpdate update = intent.getParcelableExtra("status");

			if (mListView != null) {
				if (mListView.getAdapter() != null) {
					((TwitterListAdapter) mListView.getAdapter()).remove(update);
				}
			}
		}
	};

	/**
	 * Starting a load shows the progress bar and hides the new-items indicator. Finishing hides
	 * the progress bar and shows the indicator only if mHasNewItems is set.
	 */
	private void setLoading(boolean loading) {
		if (loading) {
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

			if (mHasNewItems) {
				if (mNewItemsNotif != null) {
					mNewItemsNotif.setVisibility(View.VISIBLE);
				}
			}
		}

		mIsLoading = loading;
	}

	private BroadcastReceiver twitterUserConnected = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mIsLogged = true;

			// While paused, as during the login screen, onResume registers them instead.
			if (isResumed() && !registeredReceiver) {
				getActivity().registerReceiver(onRefreshClicked, new IntentFilter("com.galvimex.andcanal.RefreshClicked"));
				getActivity().registerReceiver(tweetAdded, new IntentFilter("com.galvimex.andcanal.TweetAdded"));
				getActivity().registerReceiver(tweetRemoved, new IntentFilter("com.galvimex.andcanal.TweetRemoved"));
				registeredReceiver = true;
			}

			// Shows the logged-in view, then empties the list and adapter so the new session's
			// tweets load from scratch.
			mViewSwitch.setDisplayedChild(1);

			mListView.reset();
			((TwitterListAdapter) mListView.getAdapter()).reset(true);
		}
	};

	private BroadcastReceiver twitterUserDisconnected = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mIsLogged = false;

			// Only unregisters what is registered, to avoid IllegalArgumentException when the
			// logout arrives while paused.
			if (registeredReceiver) {
				getActivity().unregisterReceiver(onRefreshClicked);
				getActivity().unregisterReceiver(tweetAdded);
				getActivity().unregisterReceiver(tweetRemoved);
				registeredReceiver = false;
			}

			mViewSwitch.setDisplayedChild(0);

			// Clears the previous account's tweets from the list and adapter.
			mListView.reset();
			((TwitterListAdapter) mListView.getAdapter()).reset(true);
		}
	};

	@Override
	public void onTopReached() {
		// Reaching the top means the new items are visible, so the indicator and flag are cleared.
		if (mNewItemsNotif != null) {
			mNewItemsNotif.setVisibility(View.INVISIBLE);
		}

		mHasNewItems = false;
	}
}
