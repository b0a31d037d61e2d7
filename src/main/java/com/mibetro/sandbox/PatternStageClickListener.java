/*
 * Moves the pattern screen to its next stage when the stage button is pressed. CREATE and RETRY
 * both advance to CONFIRM; RETRY also clears the drawing and hides and disables the right button.
 * RESET returns to CREATE, clears the drawing, hides the right button and fades out the next
 * button. Other stages ignore the click.
 */
package com.mibetro.sandbox;

import android.view.View;

final class PatternStageClickListener
  implements View.OnClickListener
{
  private CreateLockPattern pattern;

  PatternStageClickListener(CreateLockPattern pattern)
  {
    this.pattern = pattern;
  }

  @Override
  public final void onClick(View view)
  {
    switch (this.pattern.stage)
    {
    case CREATE:
      this.pattern.stage = CreatePatternStage.CONFIRM;
      this.pattern.refreshState();
      break;
    case RETRY:
      this.pattern.stage = CreatePatternStage.CONFIRM;
      this.pattern.refreshState();
      this.pattern.lockPatternView.clearPattern();
      this.pattern.rightButton.setVisibility(View.INVISIBLE);
      this.pattern.rightButton.setEnabled(false);
      break;
    case RESET:
      this.pattern.stage = CreatePatternStage.CREATE;
      this.pattern.lockPatternView.clearPattern();
      this.pattern.rightButton.setVisibility(View.INVISIBLE);
      this.pattern.rightButton.setEnabled(false);
      CreateLockPattern.fadeOut(this.pattern.nextButton);
      // In RESET, refreshState runs after the button and view changes, so the redraw starts from
      // the cleared state.
      this.pattern.refreshState();
      break;
    default:
      break;
    }
  }
}
