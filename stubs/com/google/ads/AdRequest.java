/*
 * Stand-in for the legacy AdMob SDK's com.google.ads.AdRequest: a request for an ad.
 */
package com.google.ads;

public class AdRequest {
	/** why an ad was not received; the stand-in always receives one */
	public enum ErrorCode {
	}
}
