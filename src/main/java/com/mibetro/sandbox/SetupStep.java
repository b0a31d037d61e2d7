/*
 * Six setup step constants; ordinals run from 0 for WELCOME to 5 for TUTORIAL_COMPLETED.
 */
package com.mibetro.sandbox;

enum SetupStep {
    WELCOME,
    MODE_OVERVIEW,
    SET_DEFAULT_MODE,
    SET_LOCK_PATTERN,
    SET_HOME_ACTION,
    TUTORIAL_COMPLETED
}
