package com.mibetro.sandbox;

import android.view.View;

/**
 * Calls advanceStep; the button this is set on decides which way it moves.
 */
final class SetupAccountNextClickListener
  implements View.OnClickListener
{
  private SetupAccount account;

  SetupAccountNextClickListener(SetupAccount account)
  {
    this.account = account;
  }

  @Override
  public final void onClick(View view)
  {
    this.account.advanceStep();
  }
}
