/*
 * Enumerates four pattern actions; ordinal order is CREATE, RETRY, CONFIRM, RESET.
 */
package com.mibetro.sandbox;

enum PatternAction {
	CREATE, RETRY, CONFIRM, RESET
}
