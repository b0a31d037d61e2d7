/*
 * When run, starts account setup again through the app, passing the setup activity's own handler.
 */
package com.mibetro.sandbox;

final class RetryInitRunnable implements Runnable {
   private SetupAccountHandler owner;

   RetryInitRunnable(SetupAccountHandler owner) {
       this.owner = owner;
   }

   @Override
   public final void run() {
	   owner.setupAccount.app.setupAccountAsync(owner.setupAccount.handler);
   }
}
