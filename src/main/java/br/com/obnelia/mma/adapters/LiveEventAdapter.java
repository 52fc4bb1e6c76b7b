/*
 * List rows for live-event entries. Each row shows the entry's time with ':' shown as 'h', its
 * name, its text, and an image that is hidden when the entry has no image URL.
 */
package br.com.obnelia.mma.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.obnelia.mma.R;
import br.com.obnelia.mma.bo.LiveEvent;

import com.foxykeep.datadroid.adapter.ArrayListAdapter;
import com.galvimex.asyncimageview.AsyncImageView;

import java.util.ArrayList;

public class LiveEventAdapter extends ArrayListAdapter<LiveEvent> {

	/**
	 * The first string is replaced by the second, so "14:05" shows as "14h05".
	 */
	private final String DOUBLE_POINTS = ":";
	private final String H = "h";

	public LiveEventAdapter(ArrayList<LiveEvent> mData) {
		super(mData);
	}

	@Override
	public View doGetView(int position, View inflatedView, ViewGroup parent, LiveEvent item) {

		// With no item or no view, the view is returned without being filled.
		if (item != null && inflatedView != null) {

			TextView time = (TextView) inflatedView.findViewById(R.id.minuto_event);
			TextView title = (TextView) inflatedView.findViewById(R.id.title_event);
			TextView content = (TextView) inflatedView.findViewById(R.id.content_event);
			AsyncImageView pic = (AsyncImageView) inflatedView.findViewById(R.id.img_event);

			time.setText(item.horario.replace(DOUBLE_POINTS, H));
			title.setText(item.name);
			content.setText(item.text);

			// Visibility is set in both branches, so the image state always matches the current
			// item.
			if (item.img != null) {
				pic.setUrl(item.img);
				pic.setVisibility(View.VISIBLE);
			}
			else {
				pic.setVisibility(View.GONE);
			}
		}

		return inflatedView;
	}

	@Override
	public int getLayoutId() {
		// Every row uses this single layout.
		return R.layout.item_live_event;
	}
}
