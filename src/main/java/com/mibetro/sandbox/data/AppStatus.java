/*
 * The three status values an app can carry: ACTIVE, BLOCKED or UNDEFINED.
 */
package com.mibetro.sandbox.data;

public enum AppStatus {
	ACTIVE,
	BLOCKED,
	UNDEFINED
}
