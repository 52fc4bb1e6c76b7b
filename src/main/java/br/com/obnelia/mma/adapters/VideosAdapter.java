/*
 * Supplies an expandable list of videos grouped by day, with one group per key in an index list
 * and one child row per video stored under that key. Data arrives either through setDatas or
 * through the loader hooks, where a single Bundle holds both the "indexes" string list and, under
 * each key, that day's ArrayList of Video. Group headers parse the key as epoch seconds and show
 * the day in the device's zone. Child rows reuse the news row layout to show the time, title,
 * image and duration. The counting hooks sum the per-day list sizes for the base class.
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
import br.com.obnelia.mma.bo.Video;

import com.galvimex.asyncimageview.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Expandable list adapter displaying {@link Video}'s grouped by day
 */
public class VideosAdapter extends ExpandableListAdapterWithLoader {

    /** {@link Bundle} that includes the list of {@link Video}'s grouped by date */
    private Bundle			mVideosByDay;

    /** Indexes corresponding to the group position and date */
    private ArrayList<String>	mIndexes;

    public VideosAdapter(Context context) {
        super(context);
    }

    /**
     * Sets both fields directly; the loader path sets them through addAll instead.
     */
    public void setDatas(Bundle videos, ArrayList<String> indexes) {
        mVideosByDay = videos;
        mIndexes = indexes;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mVideosByDay != null && mIndexes != null) {
            // The value is cast back from the Bundle, so every index key must have a list of Video
            // stored under it.
            return ((ArrayList<Video>) mVideosByDay.get(mIndexes.get(groupPosition))).get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Reuses the news row layout, so its image and duration views are filled here for
            // every row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noticia, null, false);
        }
        Video video = (Video) getChild(groupPosition, childPosition);

        // create date from timestamp
        TextView horaire = (TextView) convertView.findViewById(R.id.horario);

        Calendar cal = Calendar.getInstance();
        // date is in seconds, and multiplying by 1000L as a long gives milliseconds, so 60 becomes
        // 60000.
        cal.setTimeInMillis(video.date * 1000L);
        Date date = cal.getTime();

        // Shows hours, a literal h, then minutes in the device's zone, so 09:30 appears as
        // "09h30".
        String format = "HH'h'mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getDefault());

        String formated_date = sdf.format(date);
        horaire.setText(formated_date);

        // set title
        TextView text = (TextView) convertView.findViewById(R.id.content);

        text.setText(video.title);

        // set image
        AsyncImageView img = (AsyncImageView) convertView.findViewById(R.id.news_img);
        // No branch hides the image here, so every video row loads its image.
        img.setUrl(video.image);

        // set duration
        TextView duration = (TextView) convertView.findViewById(R.id.duration);
        duration.setText(video.duration);
        // Set visible on every row; NoticiasAdapter never touches this view in the same layout.
        duration.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires data to be set first. The trailing loader or no-results row has no children.
        if (groupPosition >= getGroupRealCount())
            return 0;
        return ((ArrayList<Video>) mVideosByDay.get(mIndexes.get(groupPosition))).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A null index list or a negative position returns 0 instead of a key.
        if (mIndexes == null || groupPosition < 0) return 0;
        return mIndexes.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so expanded groups are kept by position.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupRealCount() {
        // Counts only the day groups, so the base class's extra trailing row sits at position
        // getGroupRealCount().
        return mIndexes != null ? mIndexes.size() : 0;
    }

    @Override
    protected View getGroupView(int type, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_date, null, false);
        }

        String date = mIndexes.get(position);

        Calendar cal = Calendar.getInstance();
        // The key is parsed as epoch seconds, so "86400" becomes 86400000 ms; a non-numeric key
        // throws NumberFormatException.
        cal.setTimeInMillis(Long.valueOf(date) * 1000L);
        Date ddate = cal.getTime();

        String format = "dd/MM";
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        // Uses the device zone, unlike the news headers in GMT, so "86400" shows "02/01" at zero
        // offset but "01/01" in any zone behind GMT.
        sdf.setTimeZone(TimeZone.getDefault());

        String formated_date = sdf.format(ddate);
        ((TextView) convertView.findViewById(R.id.date)).setText(formated_date);

        return convertView;
    }

    @Override
    protected void clearData() {
        // Removes every entry of the held Bundle, the day lists and any "indexes" entry alike.
        mVideosByDay.clear();
    }

    @Override
    protected void addAll(Bundle data) {
        // Replaces the data rather than appending to it: the new Bundle becomes the whole data set
        // and is read through its own "indexes" list.
        mIndexes = data.getStringArrayList("indexes");
        mVideosByDay = data;
    }

    @Override
    protected boolean isEmpty(Bundle data) {
        // A missing or empty "indexes" list counts as empty, whatever else the Bundle holds.
        ArrayList<String> indexes = data.getStringArrayList("indexes");
        if (indexes == null || indexes.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    protected int getSize(Bundle data) {
        ArrayList<String> indexes = data.getStringArrayList("indexes");

        int addedSize = 0;

        // Sums the lists under each listed key, so days of 4 and 1 videos give 5. The "indexes"
        // list must be present.
        for (String index : indexes) {
            addedSize += ((ArrayList<Video>) data.get(index)).size();
        }
        return addedSize;
    }

    @Override
    protected int getCurrentSize() {
        if (mIndexes == null || mIndexes.size() == 0) {
            return 0;
        }

        // Computes the same sum as getSize, but over the held data, so right after addAll both
        // return the same number.
        int currentsize = 0;
        for (String index : mIndexes) {
            currentsize += ((ArrayList<Video>) mVideosByDay.get(index)).size();
        }

        return currentsize;
    }
}
