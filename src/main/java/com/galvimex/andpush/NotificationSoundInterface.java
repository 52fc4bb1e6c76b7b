package com.galvimex.andpush;

import android.content.Context;
import android.net.Uri;

/** Turns the sound name of a push into a sound URI; null keeps the default sound. */
public interface NotificationSoundInterface {
    Uri getSoundFromName(Context context, PushAlert alert);
}
