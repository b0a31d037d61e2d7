/*
 * Hands a click on its button to showPreviousStep on the shared SetupAccount and keeps no state
 * beyond that reference.
 */
package com.mibetro.sandbox;

import android.view.View;

final class SetupAccountPrevClickListener
  implements View.OnClickListener
{
  private SetupAccount account;

  SetupAccountPrevClickListener(SetupAccount account)
  {
    this.account = account;
  }

  @Override
  public final void onClick(View view)
  {
    this.account.showPreviousStep();
  }
}
