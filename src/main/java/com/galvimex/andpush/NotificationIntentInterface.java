package com.galvimex.andpush;

import android.content.Context;
import android.content.Intent;

/** Chooses the screen a push notification opens; null keeps the fallback intent. */
public interface NotificationIntentInterface {
    Intent getintentFromPushAlert(Context context, PushAlert fromAlert);
}
