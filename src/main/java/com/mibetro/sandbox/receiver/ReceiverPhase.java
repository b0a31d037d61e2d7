/*
 * Package-private enum naming three phases, declared in the order INIT, RESOLVER, SELECTED.
 */
package com.mibetro.sandbox.receiver;

enum ReceiverPhase {
	INIT,
	RESOLVER,
	SELECTED,
}
