package com.google.android.play.core.review;

/** Stand-in for the Play Store's review request token. */
public class ReviewInfo {
}
