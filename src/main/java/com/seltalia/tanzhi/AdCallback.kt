/*
 * Being an interface with default bodies, it can be taken on by a class that already extends
 * another; unlike AdResultCallback, it has a cached event for preloading.
 */
package com.seltalia.tanzhi

/**
 * Events of a preloaded ad (reward video, full-screen, interstitial or splash). Each member is one
 * event and does nothing unless overridden.
 */
interface AdCallback {
    /** The preloaded ad was ready and is being shown. */
    fun onAdCached() {}

    fun onAdShown() {}

    /** The ad was watched far enough to earn its reward. */
    fun onAdRewarded() {}

    fun onAdClosed() {}

    /** No ad was ready, or it failed to load or show. */
    fun onAdFailed() {}
}
