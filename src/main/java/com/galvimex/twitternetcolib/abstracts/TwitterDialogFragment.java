/*
 * A DialogFragment that sends requests to TwitterService through WorkerService, with itself as
 * their listener, and maps the int worker type back to a WORKER_TYPE for its subclasses'
 * callbacks.
 */
package com.galvimex.twitternetcolib.abstracts;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.foxykeep.datadroid.service.WorkerService;
import com.galvimex.twitternetcolib.data.TwitterService;

/** A dialog fragment whose requests go to TwitterService, like TwitterDataFragment. */
public abstract class TwitterDialogFragment extends DialogFragment implements WorkerService.RequestListener {

    public void loadRequest(TwitterService.WORKER_TYPE type, Bundle bundle) {
        // Needs an attached activity, since getActivity() supplies the context; the worker type
        // travels as the enum's ordinal, which the callbacks below turn back into the enum.
        WorkerService.request(getActivity(), TwitterService.class, type.ordinal(), bundle, false, this);
    }

    @Override
    public void onRequestFinishedSuccess(int workerType, Bundle data) {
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
