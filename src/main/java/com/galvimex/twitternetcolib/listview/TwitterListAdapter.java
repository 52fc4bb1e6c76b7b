/*
 * Binds tweets to rows of the item_twitter layout, and can be pinned to report exactly one row for
 * a single-tweet screen. Each row shows the author's name, handle, relative time, HTML text and
 * avatar. Icons mark attached media, the user's own retweet and a favorite. For a retweet, the row
 * shows the retweeted tweet's author and content and names the retweeter in an extra line. Row
 * views are recycled through a ViewHolder kept in each view's tag.
 */
package com.galvimex.twitternetcolib.listview;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.foxykeep.datadroid.helpers.TimeAgoHelper;
import com.galvimex.asyncimageview.AsyncImageView;
import com.galvimex.twitternetcolib.R;
import com.galvimex.twitternetcolib.abstracts.ListAdapterWithLoader;
import com.galvimex.twitternetcolib.bo.TwitterUpdate;

public class TwitterListAdapter extends ListAdapterWithLoader<TwitterUpdate> {

	private static final String AROBASE = "@";
	/**
	 * When true, both count methods report 1 whatever the data holds.
	 */
	private boolean mSingleTweet = false;
    /**
     * Format string that doGetView fills with the retweeter's name.
     */
    private String mRetweetedByString;

	public TwitterListAdapter(Context context, int loaderLayoutId) {
		super(context, loaderLayoutId);
        mRetweetedByString = context.getString(R.string.twitter_item_retweet_par);
	}

	public TwitterListAdapter(Context context, int loaderLayoutId, int noResultLayoutId) {
		super(context, loaderLayoutId, noResultLayoutId);
        mRetweetedByString = context.getString(R.string.twitter_item_retweet_par);
	}
	
	public TwitterListAdapter(Context context, int loaderLayoutId, boolean isSingleTweet) {
		super(context, loaderLayoutId);
        mRetweetedByString = context.getString(R.string.twitter_item_retweet_par);
		mSingleTweet = isSingleTweet;
	}
	
	
	
	@Override
	public int getItemCount() {
		return mSingleTweet ? 1 : super.getCount();
	}
	
	@Override
	public int getCount() {
		return mSingleTweet ? 1 : super.getCount();
	};

	/**
	 * Removes only the first item whose id equals the given tweet's id. The break stops the loop
	 * right after the removal, because the for-each iterator would reject the changed list on its
	 * next step. The view is told to refresh even when no item matched.
	 */
	public void remove(TwitterUpdate twitterUpdate) {
		for (final TwitterUpdate twitterUpdateIter : mData) {
			if (twitterUpdate.id == twitterUpdateIter.id) {
				mData.remove(twitterUpdateIter);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	protected String getTimeString(final Context context, final long ms) {
		return TimeAgoHelper.inWordsMillis(context, ms);	
	}

	@Override
	protected View doGetView(int convertViewType, int position, View convertView, ViewGroup parent) {
		final TwitterUpdate item = getItem(position);
		ViewHolder holder = null;
		// A new row inflates the layout and caches its child views in a holder. A recycled row
		// reuses the holder from its tag, so every field set below must be reset for each
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_twitter, null);
			holder = new ViewHolder();
			holder.image = (AsyncImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.account = (TextView) convertView.findViewById(R.id.account);
			holder.retweetedBy = (TextView) convertView.findViewById(R.id.retweeted_by);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.retweeted = (ImageView) convertView.findViewById(R.id.retweeted);
			holder.favorited = (ImageView) convertView.findViewById(R.id.favorited);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item.retweeted_status != null) {
			holder.account.setText(AROBASE + item.retweeted_status.user.screen_name);
			holder.text.setText(Html.fromHtml(item.retweeted_status.text));
			final String time = getTimeString(parent.getContext(), item.retweeted_status.created_at);
			holder.time.setText(time);
			holder.image.setUrl(item.retweeted_status.user.profile_image_url);
			// When the name is empty the title is not set, so a recycled row keeps the title it
			// showed before.
			if (!TextUtils.isEmpty(item.retweeted_status.user.name)) {
				holder.title.setText(item.retweeted_status.user.name.toUpperCase());
			}
			// The outer item's user is the retweeter, while retweeted_status holds the original
			// tweet shown in the rest of the row.
			holder.retweetedBy.setText(String.format(mRetweetedByString, item.user.name));
		    holder.retweetedBy.setVisibility(View.VISIBLE);
		    // The media icon depends only on whether media_entities is present, not on how many
		    // entries it holds.
		    holder.photo.setVisibility(item.retweeted_status.media_entities != null ? View.VISIBLE : View.GONE);
		} else {
			holder.account.setText(AROBASE + item.user.screen_name);
			holder.text.setText(Html.fromHtml(item.text));
			final String time = getTimeString(parent.getContext(), item.created_at);
			holder.time.setText(time);
			holder.image.setUrl(item.user.profile_image_url);
			holder.retweetedBy.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(item.user.name)) {
				holder.title.setText(item.user.name.toUpperCase());
			}
			holder.photo.setVisibility(item.media_entities != null ? View.VISIBLE : View.GONE);			
		}
		holder.retweeted.setVisibility(item.isRetweetedByUser() ? View.VISIBLE : View.GONE);
		holder.favorited.setVisibility(item.favorited ? View.VISIBLE : View.GONE);
		return convertView;
	};

	private class ViewHolder {

		AsyncImageView image;
		TextView title;
		TextView time;
		TextView text;
		TextView account;
		TextView retweetedBy;
		ImageView photo;
		ImageView retweeted;
		ImageView favorited;

	}

}
