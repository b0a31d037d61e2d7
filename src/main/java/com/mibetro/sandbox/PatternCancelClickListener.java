/*
 * The cancel button's effect depends on the stage. In CREATE and CONFIRM the screen finishes with
 * RESULT_CANCELED. In RETRY the drawing is cleared and the stage returns to CREATE, so the user
 * draws again instead of leaving. Any other stage ignores the click.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

final class PatternCancelClickListener
  implements View.OnClickListener
{
  private CreateLockPattern pattern;

  PatternCancelClickListener(CreateLockPattern pattern)
  {
    this.pattern = pattern;
  }

  @Override
  public final void onClick(View view)
  {
    Intent data = new Intent();
    switch (this.pattern.stage)
    {
    case CREATE:
      this.pattern.setResult(CreateLockPattern.RESULT_CANCELED, data);
      this.pattern.finish();
      break;
    case RETRY:
      // The stored cell list and the view are both cleared, so they agree before refreshState
      // redraws the CREATE stage.
      this.pattern.pattern.clear();
      this.pattern.lockPatternView.clearPattern();
      this.pattern.stage = CreatePatternStage.CREATE;
      this.pattern.refreshState();
      break;
    case CONFIRM:
      this.pattern.setResult(CreateLockPattern.RESULT_CANCELED, data);
      this.pattern.finish();
      break;
    default:
      break;
    }
  }
}
