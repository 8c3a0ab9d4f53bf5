/*
 * An abstract class, so a listener is a subclass or object expression that overrides only what it
 * needs; compare AdCallback, which is an interface.
 */
package com.seltalia.tanzhi

/**
 * Events of an ad loaded and shown at once, with no preload. Each member is one event and does
 * nothing unless overridden.
 */
abstract class AdResultCallback {
    open fun onAdShow() {}

    /** The ad was watched far enough to earn its reward. */
    open fun onAdReward() {}

    open fun onAdClose() {}

    /** The ad failed to load or show. */
    open fun onAdFail() {}
}
