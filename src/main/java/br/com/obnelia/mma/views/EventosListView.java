/*
 * List view for events that gives its base class the GET_EVENTOS worker type and the bundle for
 * each load request.
 */
package br.com.obnelia.mma.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import br.com.obnelia.mma.abstracts.IListView;
import br.com.obnelia.mma.data.DataService;
import br.com.obnelia.mma.data.RequestManagerHelper;

public class EventosListView extends IListView {

	@Override
	public Bundle getRequestBundle(Bundle ids) {
		// Requests totalItems plus LIMIT items and ignores ids, so with 20 loaded and a LIMIT of
		// 10 the request covers 30.
		return RequestManagerHelper.getEventosBundle(totalItems + LIMIT);
	}

	@Override
	protected DataService.WORKER_TYPE getWorkerType() {
		return DataService.WORKER_TYPE.GET_EVENTOS;
	}

	public EventosListView(Context context) {
		super(context);
	}
	public EventosListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public EventosListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
