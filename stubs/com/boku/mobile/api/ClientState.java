/*
 * Stand-in for the carrier-billing library's payment states (the library is
 * not available): the states the project's code names, and FAILED for a
 * payment that is not paid.
 */
package com.boku.mobile.api;

public enum ClientState
{
	NOTSTARTED, INPROGRESS, SUCCESS, FAILED
}
