/*
 * Stand-in for the legacy AdMob SDK's com.google.ads.Ad: what an AdListener is handed.
 */
package com.google.ads;

public interface Ad {
}
