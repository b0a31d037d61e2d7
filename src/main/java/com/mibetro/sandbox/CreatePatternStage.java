/*
 * The four stages of creating a lock pattern; declaration order fixes their ordinals.
 */
package com.mibetro.sandbox;

/**
 * Stages of the CreateLockPattern screen; these values carry no behavior themselves.
 */
enum CreatePatternStage {
	CREATE, RETRY, CONFIRM, RESET,
}
