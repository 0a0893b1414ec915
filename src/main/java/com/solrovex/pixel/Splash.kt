/*
 * Compile-time switch choosing an ad-driven splash over a fixed timer.
 */
package com.solrovex.pixel

const val usingAds = true
