package com.galvimex.twitternetcolib.workers;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * A Twitter write: a POST to an API address (its %d, if any, takes the bundle's "id") with one
 * form parameter taken from the bundle ("id" as a number, other keys as text), answered by a
 * tweet under "status" or an account under "user", with "result" true, or false on an error.
 */
public abstract class BaseTwitterPostWorker extends BaseTwitterWorker {

    private final String mUrl;
    private final String mParam;
    private final boolean mAnswersUser;

    protected BaseTwitterPostWorker(Context context, String url, String param, boolean answersUser) {
        super(context);
        mUrl = url;
        mParam = param;
        mAnswersUser = answersUser;
    }

    @Override
    public String getUrl(Bundle bundle) {
        return mUrl.contains("%d") ? String.format(mUrl, bundle.getLong("id")) : mUrl;
    }

    @Override
    protected Map<String, String> getPostParams(Bundle bundle) {
        if (mParam == null)
            return form(null, null);
        return form(mParam, "id".equals(mParam) ? String.valueOf(bundle.getLong(mParam)) : bundle.getString(mParam));
    }

    @Override
    public Bundle parseJson(String json, Bundle bundle) {
        return mAnswersUser ? userResult(json) : statusResult(json);
    }
}
