package com.mibetro.sandbox.dialog;

/**
 * SHARE_MIBETRO has ordinal 0 and SHARE_SANDBOX_APPS ordinal 1.
 */
enum ShareMode
{
    SHARE_MIBETRO, SHARE_SANDBOX_APPS
}
