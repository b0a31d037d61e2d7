/*
 * Ends the pattern screen with RESULT_OK and a back_pressed extra set to true. This lets the
 * caller tell a back press apart from a finished pattern, which also returns RESULT_OK.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

final class PatternBackClickListener
  implements View.OnClickListener
{
  private CreateLockPattern pattern;

  PatternBackClickListener(CreateLockPattern pattern)
  {
    this.pattern = pattern;
  }

  @Override
  public final void onClick(View view)
  {
    this.pattern.setResult(CreateLockPattern.RESULT_OK, new Intent().putExtra("back_pressed", true));
    this.pattern.finish();
  }
}
