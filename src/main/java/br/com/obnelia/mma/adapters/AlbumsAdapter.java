/*
 * Expandable list of Album items grouped by day. Each group key is a timestamp string in seconds,
 * held in mIndexes. mPhotosByDay maps each key to an ArrayList<Album>. addAll uses the whole
 * result Bundle as that map and reads its "indexes" list as the keys. Group rows show the day as
 * dd/MM, and child rows show the album's time, title and image. getSize and getCurrentSize count
 * albums across all days, not days.
 */
package br.com.obnelia.mma.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.ExpandableListAdapterWithLoader;
import br.com.obnelia.mma.bo.Album;

import com.galvimex.asyncimageview.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AlbumsAdapter extends ExpandableListAdapterWithLoader {

	/**
	 * After addAll this is the result Bundle itself, so besides the per-day lists it also holds
	 * the "indexes" entry.
	 */
	private Bundle mPhotosByDay;
	private ArrayList<String> mIndexes;

	public AlbumsAdapter(Context context) {
		super(context);

	}

	public void setDatas(Bundle photosByDay, ArrayList<String> indexes) {
		this.mPhotosByDay = photosByDay;
		this.mIndexes = indexes;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {


		if(mPhotosByDay != null && mIndexes != null) {
			// The group position selects the day key, and that key selects the list of albums for
			// that day.
			String timestamp = mIndexes.get(groupPosition);

			@SuppressWarnings("unchecked")
			ArrayList<Album> photosOfTheDay = (ArrayList<Album>) this.mPhotosByDay.get(timestamp);

			return photosOfTheDay.get(childPosition);
		}

		return null;

	}

	/**
	 * Method called to have children ID
	 * This implementation return 0 every time
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition,
			boolean isLastChild,
			View convertView,
			ViewGroup parent) {

		// The row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noticia, null, false);
		}

		final Album photo = (Album) getChild(groupPosition, childPosition);

		TextView horaire = (TextView) convertView.findViewById(R.id.horario);
		Calendar cal = Calendar.getInstance();
		// updated is in seconds. The long literal keeps the multiplication to ms in long
		// arithmetic.
		cal.setTimeInMillis(photo.updated * 1000L);
		Date date = cal.getTime();
		// The quoted h is printed as a literal letter, so 14:07 shows as "14h07".
		String format = "HH'h'mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getDefault());
		String formated_date = sdf.format(date);
		horaire.setText(formated_date);


		TextView text = (TextView) convertView.findViewById(R.id.content);
		text.setText(photo.title);
		AsyncImageView img = (AsyncImageView) convertView.findViewById(R.id.news_img);
		img.setUrl(photo.image_src);

		return convertView;
	}

	/**
	 * Method called to have how many children inside a group
	 */
	@Override
	public int getChildrenCount(int groupPosition) {

		// Requires setDatas or addAll to have run first, since neither field is null-checked here.
		// The trailing loader or no-results row has no children.
		if (groupPosition >= getGroupRealCount())
			return 0;
		// Counts the albums stored under this group's day key.
		return ((ArrayList<Album>) this.mPhotosByDay
				.get((mIndexes.get(groupPosition)))).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Gives the day key string, or an Integer 0 when there are no keys or the position is
		// negative.
		return mIndexes != null && groupPosition >= 0 ? mIndexes.get(groupPosition) : 0;
	}

	/**
	 * Method called to have the group ID
	 * This implementation return 0 every time
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Indicates whether the child and group IDs are stable
	 * They are all 0, so this implementation returns false
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Method called when we'd like to know if a child is selectable
	 * This implementation return true every time
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/* Start of ExpandableListAdapterWithLoader code */
	@Override
	public int getGroupRealCount() {
		// Counts only the day groups, one per key in mIndexes.
		return mIndexes != null ? mIndexes.size() : 0;
	}

	@Override
	protected View getGroupView(int type, int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_date, null, false);
		}

		String date = this.mIndexes.get(position);

		Calendar cal = Calendar.getInstance();
		// The key string is parsed as seconds and then scaled to ms.
		cal.setTimeInMillis(Long.valueOf(date) * 1000L);
		Date ddate = cal.getTime();
		// Day 5 of month 3 shows as "05/03".
		String format = "dd/MM";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getDefault());
		String formated_date = sdf.format(ddate);
		((TextView) convertView.findViewById(R.id.date)).setText(formated_date);

		return convertView;
	}

	@Override
	protected void clearData() {
		this.mPhotosByDay.clear();
	}

	@Override
	protected void addAll(Bundle result) {

		// The key order comes from "indexes", and the same bundle then serves as the day-to-albums
		// map.
		mIndexes = result.getStringArrayList("indexes");
		mPhotosByDay = result;
	}

	@Override
	protected boolean isEmpty(Bundle result) {
		ArrayList<String> res = result.getStringArrayList("indexes");
		// A missing or empty key list counts as an empty result.
		return res == null || res.size() == 0 ? true : false;
	}

	@Override
	protected int getSize(Bundle result) {
		ArrayList<String> indexes = result.getStringArrayList("indexes");

		// This sums the list sizes for every day, so two days holding 3 and 2 albums give 5.
		int i = 0;
		for (String id : indexes) {
			i += ((ArrayList<Album>) result
					.get(id)).size();
		}
		return i;
	}

	@Override
	protected int getCurrentSize() {
		// This counts the same way over the data already held, and gives 0 when there are no keys
		// yet.
		if (this.mIndexes != null && this.mIndexes.size() != 0) {
			int i = 0;
			for (String id : mIndexes) {
				i += ((ArrayList<Album>) this.mPhotosByDay
						.get(id)).size();
			}
			return i;
		} else {
			return 0;
		}
	}
}
