package com.mibetro.sandbox;

/**
 * Steps of the account flow; these values carry no behavior themselves.
 */
enum AccountAction {
	CREATE, RETRY, CONFIRM, RESET,
}
