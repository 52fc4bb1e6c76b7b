/*
 * Expandable list of events, each with its list of matches, filled from the "result" parcelable
 * list of a Bundle. A group row shows the event's date as dd/MM, its name, and the time of its
 * first match. The first child of each group uses a header layout with both fighters' pictures and
 * names. Later children use a collapsed row that marks the winner with "(V)" and a red background.
 * Clicks on fighter pictures or sides go to the adapter's context, cast to CalendarActivity. Each
 * clicked view carries a TagPositions holding its group and child position.
 */
package br.com.obnelia.mma.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.abstracts.ExpandableListAdapterWithLoader;
import br.com.obnelia.mma.bo.Evento;
import br.com.obnelia.mma.bo.Lutador;
import br.com.obnelia.mma.bo.Match;
import br.com.obnelia.mma.bo.TagPositions;
import br.com.obnelia.mma.phone.CalendarActivity;

import com.galvimex.asyncimageview.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class EventosAdapter extends ExpandableListAdapterWithLoader {

	private ArrayList<Evento> mEventos;
	/**
	 * This label is shown beside the winning fighter in collapsed match rows.
	 */
	private static final String WINNER = "(V)";

	/**
	 * LEFT and RIGHT index match.lutadores, so each match needs at least two fighters.
	 */
	private final int LEFT = 0;
	private final int RIGHT = 1;

	/**
	 * Only this child position gets the larger header layout.
	 */
	private final int FIRST_CHILD = 0;

	/**
	 * The context is also the click listener for fighter views, so it must be a CalendarActivity
	 * or the cast throws.
	 */
	private Context mContext;


	public EventosAdapter(Context context) {
		super(context);

		this.mContext = context;

	}

	public void setDatas(ArrayList<Evento> result) {
		this.mEventos = result;
		// The list is refreshed right away, because the data is replaced outright.
		this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		if (mEventos != null) {
			// getChild gives null only when no events are set, and otherwise indexes the event's
			// matches directly.
			ArrayList<Match> matchs = mEventos.get(groupPosition).matches;
			Match match = matchs.get(childPosition);

			return match;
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
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		final Match match = (Match) getChild(groupPosition, childPosition);

		Lutador left_lutador = match.lutadores.get(LEFT);
		Lutador right_lutador = match.lutadores.get(RIGHT);

		// One tag is shared by both sides of the row, so the listener can tell which match was
		// clicked.
		TagPositions tag = new TagPositions();
		tag.groupPosition = groupPosition;
		tag.childPosition = childPosition;

		if (childPosition == FIRST_CHILD) {

			// The list mixes two child layouts. A recycled view is reused only if its id shows
			// that it is the header layout, and otherwise a new one is inflated.
			if (convertView == null || convertView.getId() != R.id.match_header_layout) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_header_match, null, false);
			}

			AsyncImageView av_left = (AsyncImageView) convertView.findViewById(R.id.opponent_left);
			av_left.setOnClickListener((CalendarActivity) mContext);
			av_left.setUrl(left_lutador.image);
			av_left.setTag(tag);

			// Both branches set the background, so a reused view does not keep an earlier winner
			// border.
			if (left_lutador.isWinner) {
				av_left.setBackgroundResource(R.drawable.winner_border);
			}
			else {
				av_left.setBackgroundResource(android.R.color.transparent);
			}

			AsyncImageView av_right = (AsyncImageView) convertView.findViewById(R.id.opponent_right);
			av_right.setOnClickListener((CalendarActivity) mContext);
			av_right.setUrl(right_lutador.image);
			av_right.setTag(tag);

			if (right_lutador.isWinner) {
				av_right.setBackgroundResource(R.drawable.winner_border);
			}
			else {
				av_right.setBackgroundResource(android.R.color.transparent);
			}

			((TextView) convertView.findViewById(R.id.left_first_name)).setText(left_lutador.name);
			((TextView) convertView.findViewById(R.id.left_last_name)).setText(left_lutador.lastname);

			((TextView) convertView.findViewById(R.id.right_first_name)).setText(right_lutador.name);
			((TextView) convertView.findViewById(R.id.right_last_name)).setText(right_lutador.lastname);

		}
		else {

			// Same rule for the collapsed layout: a recycled header view is not reused here.
			if (convertView == null || convertView.getId() != R.id.collapsed_match) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evento_collapsed, null, false);
			}

			RelativeLayout left_lay = (RelativeLayout) convertView.findViewById(R.id.lay_left);
			left_lay.setOnClickListener((CalendarActivity) mContext);
			left_lay.setTag(tag);

			// The colour and the "(V)" label are set or cleared on every bind, so a reused row
			// shows this match's result only.
			if (left_lutador.isWinner) {

				left_lay.setBackgroundColor(mContext.getResources().getColor(R.color.red_vencedor));
				((TextView) convertView.findViewById(R.id.winner_left)).setText(WINNER);
			}
			else {
				left_lay.setBackgroundColor(mContext.getResources().getColor(
						android.R.color.transparent));
				((TextView) convertView.findViewById(R.id.winner_left)).setText("");
			}

			RelativeLayout right_lay = (RelativeLayout) convertView.findViewById(R.id.lay_right);
			right_lay.setOnClickListener((CalendarActivity) mContext);
			right_lay.setTag(tag);

			if (right_lutador.isWinner) {

				((TextView) convertView.findViewById(R.id.winner_right)).setText(WINNER);

				right_lay.setBackgroundColor(mContext.getResources().getColor(R.color.red_vencedor));
			}
			else {

				right_lay.setBackgroundColor(mContext.getResources()
						.getColor(android.R.color.transparent));
				((TextView) convertView.findViewById(R.id.winner_right)).setText("");
			}

			((TextView) convertView.findViewById(R.id.left_name)).setText(left_lutador.name);
			((TextView) convertView.findViewById(R.id.left_lastname)).setText(left_lutador.lastname);

			((TextView) convertView.findViewById(R.id.right_name)).setText(right_lutador.name);
			((TextView) convertView.findViewById(R.id.right_lastname)).setText(right_lutador.lastname);

		}

		return convertView;
	}

	/**
	 * Method called to have how many children inside a group
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// The trailing loader or no-results row has no children.
		if (groupPosition >= getGroupRealCount())
			return 0;
		// Each match of the event is one child row, with the first match as the header.
		return mEventos.get(groupPosition).matches.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// A negative position gives an Integer 0 instead of an event.
		return groupPosition >= 0 ? mEventos.get(groupPosition) : 0;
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
		// Counts only real event groups.
		return mEventos != null ? mEventos.size() : 0;
	}

	@Override
	protected View getGroupView(int type, int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_evento, null, false);
		}
		Evento event = this.mEventos.get(position);

		Calendar cal = Calendar.getInstance();
		// event.date is in seconds and is scaled to ms for Calendar.
		cal.setTimeInMillis(event.date * 1000L);
		Date ddate = cal.getTime();
		String format_date = "dd/MM";
		SimpleDateFormat sdf = new SimpleDateFormat(format_date);
		sdf.setTimeZone(TimeZone.getDefault());
		String formated_date = sdf.format(ddate);
		((TextView) convertView.findViewById(R.id.date)).setText(formated_date);

		// The group's time comes from its first match, the same child that is drawn as the header.
		Match match = (Match) getChild(position, FIRST_CHILD);
		if (match != null) {
			((TextView) convertView.findViewById(R.id.horario)).setText(match.horario);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(event.name);

		return convertView;
	}

	@Override
	protected void clearData() {
		mEventos.clear();
	}

	@Override
	protected void addAll(Bundle result) {

		// The event list is read from the "result" key. isEmpty and getSize read the same key.
		mEventos = result.getParcelableArrayList("result");
	}

	@Override
	protected boolean isEmpty(Bundle result) {
		ArrayList<Evento> res = result.getParcelableArrayList("result");
		// A missing or empty list counts as an empty result.
		return res == null || res.size() == 0 ? true : false;
	}

	@Override
	protected int getSize(Bundle result) {

		ArrayList<Evento> eventos = result.getParcelableArrayList("result");

		// One unit per event, matching getCurrentSize, which also counts events.
		return eventos.size();
	}

	@Override
	protected int getCurrentSize() {
		return this.mEventos != null ? this.mEventos.size() : 0;
	}
}
