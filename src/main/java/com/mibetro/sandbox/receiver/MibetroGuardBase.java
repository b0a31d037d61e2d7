package com.mibetro.sandbox.receiver;

import android.content.BroadcastReceiver;

/**
 * Base class of the AlarmManager based guard receivers.
 */
public abstract class MibetroGuardBase extends BroadcastReceiver {
}
