package com.galvimex.twitternetcolib;

/** Implemented by the host activity of the Twitter fragments: starts the sign-in. */
public interface TwitterConnexionInterface {
    void startAuthentication();
}
