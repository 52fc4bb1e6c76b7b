/*
 * Shows a pushed alert. The alert's own text appears at once, then a GET_NOTIFICATION_DETAILS
 * request fetches fuller text that replaces it if that text is not empty. All text is rendered as
 * HTML in the R.id.text view.
 */
package br.com.obnelia.mma;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import br.com.obnelia.mma.abstracts.NetcoDataActivity;
import br.com.obnelia.mma.data.DataService;

import com.galvimex.andpush.PushAlert;
import com.galvimex.andpush.data.RequestManagerHelper;

@SuppressWarnings("javadoc")
public class NotificationActivity extends NetcoDataActivity {

	private static final String NOTIFICATION = "NotificationDetails";

	public static final String EXTRA_ALERT = "alert";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		PushAlert alert = intent.getParcelableExtra(EXTRA_ALERT);
		if (alert != null) {
			setText(alert.alert);
		}
		// The request is sent even when the intent carries no alert.
		loadRequest(DataService.WORKER_TYPE.GET_NOTIFICATION_DETAILS, RequestManagerHelper.getNotificationDetailsBundle(alert));
	}

	@Override
	public void onRequestFinishedSuccess(DataService.WORKER_TYPE workerType, Bundle b) {
		switch (workerType) {
		case GET_NOTIFICATION_DETAILS:
			// A missing or empty "result" keeps the alert text already on screen.
			String text = b.getString("result");
			if (!TextUtils.isEmpty(text))
				setText(text);
			break;
		default:
			break;
		}
	}

	private void setText(String text) {
		// Any failure here, such as the view not being found, leaves the current text in place.
		try {
			TextView content = (TextView) findViewById(R.id.text);
			content.setText(Html.fromHtml(text));
		} catch (Exception e) {
		}
	}

	/**
	 * On error the alert text from the intent simply stays.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onRequestFinishedError(DataService.WORKER_TYPE workerType, Bundle b) {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.layout_notification);
	}

	@Override
	public int getRibbonMenuId() {
		return 0;
	}

	@Override
	public String getGoogleAnalyticsPageName() {
		return NOTIFICATION;
	}

}
