package com.mibetro.sandbox;

import com.mibetro.sandbox.fun.SoundBoardSandbox;

/**
 * Provides lists of constant values for use throughout the app.
 */
public final class AppConstants {

    /** Number of MS in a standard week. */
    public static final Long WEEK_MILLIS = 7L * 24L * 60L * 60L * 1000L;

    /** Package names of known Twitter clients. */
    public static final String[] TWITTER_PACKAGES = new String[] {
        "com.hootsuite.droid.full", "com.twidroid",
        "com.thedeck.android.app", "jp.r246.twicca", "com.twitter.android",
        "com.handmark.tweetcaster", "com.handmark.tweetcaster.premium",
        "com.levelup.touiteur", "com.seesmic" };

    /**
     * Not final, so the array or the field can be replaced at runtime. The current values are 15,
     * 45 and 75.
     */
    public static int[] SCREENCAP_DELAYS = new int[] { 15, 45, 75 };

    /** Class names of the built-in sandbox activities. */
    public static final String[] SANDBOX_CLASS_NAMES = new String[] {
        SoundBoardSandbox.class.getCanonicalName() };

}
