/*
 * Dialog for writing and sending a tweet, with a live count against 140 characters and @-mention
 * suggestions. Each edit goes through onTextChanged, which updates the counter and, when the last
 * word starts with "@", sends a SEARCH_USERS request. Search results are shown only while their
 * query still equals mCurrentQuery, and picking one replaces the partial name in the text. Sending
 * runs SEND_TWEET behind a progress dialog; on success it broadcasts TweetAdded with the posted
 * status, which MyTwitterFragment inserts at the top of its list, and closes the dialog. Draft
 * text survives recreation through the saved-instance bundle.
 */
package com.galvimex.twitternetcolib.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvimex.twitternetcolib.R;
import com.galvimex.twitternetcolib.TwitterRequestManagerHelper;
import com.galvimex.twitternetcolib.TwitterUtils;
import com.galvimex.twitternetcolib.abstracts.TwitterDialogFragment;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;
import com.galvimex.twitternetcolib.bo.TwitterUser;
import com.galvimex.twitternetcolib.data.TwitterService;

import java.util.ArrayList;

public class SendTweetFragment extends TwitterDialogFragment implements View.OnClickListener, TextWatcher {

	/**
	 * One key serves both the newInstance argument and the saved draft.
	 */
	private static final String TEXT = "Text";
	private static final String SPACE = " ";
	private static final String AT = "@";
	private static final String DIESE = "#";

	private TextView mCarCount;
	private EditText mEdit;
	private String mText;
	private String mCurrentQuery;
	private ProgressDialog mDialog;

	public static SendTweetFragment newInstance(String text) {

		SendTweetFragment f = new SendTweetFragment();

		Bundle args = new Bundle();
		args.putString(TEXT, text);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_FRAME, R.style.DialogFragmentCustom);

		// Starts from the argument, then any saved draft replaces it.
		mText = getArguments().getString(TEXT);

		if (savedInstanceState != null) {
			mText = savedInstanceState.getString(TEXT);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// mEdit is already set because onCreateView runs before onViewCreated. The cursor is
		// placed after the restored text.
		if (!TextUtils.isEmpty(mText)) {

			if (getView() != null) {
				mEdit.setText(mText);
				mEdit.setSelection(mText.length());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_send_tweet, null, false);

		v.findViewById(R.id.close_btn).setOnClickListener(this);
		v.findViewById(R.id.btn_send).setOnClickListener(this);
		v.findViewById(R.id.btn_diese).setOnClickListener(this);
		v.findViewById(R.id.btn_at).setOnClickListener(this);
		mCarCount = (TextView) v.findViewById(R.id.car_count);
		mEdit = (EditText) v.findViewById(R.id.edittext);

		mEdit.addTextChangedListener(this);

		mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && getDialog() != null) {
					// Forces the soft keyboard to show once the text field gains focus.
					getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		EditText editText = (EditText) findViewById(R.id.edittext);
		String text = editText.getText().toString();

		// Saved so onCreate can restore the draft after recreation.
		outState.putString(TEXT, text);
	}

	@Override
	public void onRequestFinishedSuccess(TwitterService.WORKER_TYPE workerType, Bundle payload) {
		switch (workerType) {

			case SEND_TWEET:
				// A false result means the tweet was not posted; the dialog stays open with its
				// text.
				if (payload.getBoolean("result")) {
					Toast.makeText(getActivity(), R.string.toast_tweet_poste, Toast.LENGTH_LONG).show();

					TwitterUpdate status = payload.getParcelable("status");

					// Carries the posted status to any listening list;
					// MyTwitterFragment.tweetAdded adds it as the first row.
					Intent intent = new Intent("com.galvimex.andcanal.TweetAdded");
					intent.putExtra("status", status);

					if (getActivity() != null) {
						getActivity().sendBroadcast(intent);
					}

					// Any exception from dismissing the progress dialog, including mDialog being
					// null, is ignored so the compose dialog still closes.
					try {
						mDialog.dismiss();
					} catch (Exception e) {
					}

					dismiss();

				} else {
					Toast.makeText(getActivity(), R.string.toast_tweet_non_poste, Toast.LENGTH_LONG).show();

					try {
						mDialog.dismiss();
					} catch (Exception e) {
					}
				}
				break;

			case SEARCH_USERS:
				// retour d'une recherche d'utilisateurs, alors on commence par
				// verifier que la string de recherche ne s'est pas deja
				// effacee,
				// puis on la compare pour voir qui est encore d'actualite
				// avant d'afficher la boite de dialog

				if (payload.getString("query") != null && payload.getString("query").equals(mCurrentQuery)) {

					// Builds "@name" entries from at most as many users as the search returned,
					// which onTextChanged limits to 5.
					final ArrayList<TwitterUser> result = payload.getParcelableArrayList("result");
					if (result != null && result.size() > 0) {

						final String[] items = new String[result.size()];
						for (int i = 0; i < result.size(); i++) {
							TwitterUser user = result.get(i);
							items[i] = AT + user.screen_name;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								String text = mEdit.getText().toString();

								// Removes the partial name typed after "@". For example, "hi @jo"
								// with query "jo" becomes "hi @", then "john " is appended without
								// its "@" to give "hi @john ".
								text = text.substring(0, (text.length() - mCurrentQuery.length()));

								mEdit.setText(text + items[which].subSequence(1, items[which].length()) + SPACE);
								mEdit.setSelection(mEdit.length());

								dialog.dismiss();
							}
						});

						builder.show();
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onRequestFinishedError(TwitterService.WORKER_TYPE workerType, Bundle payload) {
		switch (workerType) {
			case SEND_TWEET:
				Toast.makeText(getActivity(), R.string.toast_tweet_non_poste, Toast.LENGTH_LONG).show();

				try {
					mDialog.dismiss();
				} catch (Exception e) {
				}

				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_btn) {
			dismiss();
		}

		else if (v.getId() == R.id.btn_send) {
			mText = mEdit.getText().toString();

			// The progress dialog is kept in mDialog so both result callbacks can dismiss it.
			loadRequest(TwitterService.WORKER_TYPE.SEND_TWEET, TwitterRequestManagerHelper.sendTweetBundle(mText));
			mDialog = TwitterUtils.showLoadingDialog(getActivity());
		}

		else if (v.getId() == R.id.btn_diese) {
			mEdit.append(DIESE);
		}

		else if (v.getId() == R.id.btn_at) {
			mEdit.append(AT);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = mEdit.getText().toString();

		// Negative while under the limit. For example, 120 characters shows -20 in white, and 150
		// shows 10 in red.
		int size = text.length() - 140;

		mCarCount.setText(String.valueOf(size));
		if (size > 0) {
			mCarCount.setTextColor(getResources().getColor(R.color.red_error_text));
		} else {
			mCarCount.setTextColor(Color.WHITE);
		}
		// A word being typed after "@" looks for the matching accounts.
		int wordStart = text.lastIndexOf(SPACE) + 1;
		// Example: for "hi @jo" the last space is at 2, so wordStart is 3, the word starts with
		// "@" and is longer than "@" alone, and the query is "jo". With no space wordStart is 0,
		// and a lone "@" triggers no search.
		if (text.startsWith(AT, wordStart) && text.length() > wordStart + 1) {
			mCurrentQuery = text.substring(wordStart + 1);
			Bundle search = new Bundle();
			search.putString("query", mCurrentQuery);
			// Asks for at most five matching accounts.
			search.putInt("limit", 5);
			loadRequest(TwitterService.WORKER_TYPE.SEARCH_USERS, search);
		}
	}
}
