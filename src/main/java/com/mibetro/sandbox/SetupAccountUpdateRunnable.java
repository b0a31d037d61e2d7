/*
 * Wraps SetupAccount.updateStepViews in a Runnable so the step views can be redrawn from a posted
 * task.
 */
package com.mibetro.sandbox;

final class SetupAccountUpdateRunnable
  implements Runnable
{
  private SetupAccount account;

  SetupAccountUpdateRunnable(SetupAccount account)
  {
    this.account = account;
  }

  @Override
  public final void run()
  {
    SetupAccount.updateStepViews(this.account);
  }
}
