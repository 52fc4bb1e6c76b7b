/*
 * Makes DataFragment send its requests to TwitterService and turns its int worker types into
 * WORKER_TYPE values both ways. loadRequest passes the enum's ordinal, and the finished callbacks
 * map it back, so subclasses handle only the enum form.
 */
package com.galvimex.twitternetcolib.abstracts;

import android.os.Bundle;
import android.view.View;

import com.foxykeep.datadroid.activity.DataFragment;
import com.foxykeep.datadroid.service.WorkerService;
import com.galvimex.twitternetcolib.data.TwitterService;

/** A fragment whose requests go to TwitterService, with callbacks keyed by its worker types. */
public abstract class TwitterDataFragment extends DataFragment {

    @Override
    protected Class<? extends WorkerService> getServiceClass() {
        return TwitterService.class;
    }

    public void loadRequest(TwitterService.WORKER_TYPE type, Bundle bundle) {
        loadRequest(type.ordinal(), bundle);
    }

    @Override
    public void onRequestFinishedSuccess(int workerType, Bundle data) {
        // values()[workerType] relies on the int being an ordinal sent by loadRequest; an int
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        onRequestFinishedSuccess(TwitterService.WORKER_TYPE.values()[workerType], data);
    }

    @Override
    public void onRequestFinishedError(int workerType, Bundle data) {
        onRequestFinishedError(TwitterService.WORKER_TYPE.values()[workerType], data);
    }

    public abstract void onRequestFinishedSuccess(TwitterService.WORKER_TYPE workerType, Bundle data);

    public abstract void onRequestFinishedError(TwitterService.WORKER_TYPE workerType, Bundle data);

    /** Only valid while the fragment has a view. */
    public View findViewById(int id) {
        return getView().findViewById(id);
    }
}
