/*
 * Returns the finished pattern to the caller with RESULT_OK: the pattern lock-type string resource
 * goes under lock_type, and the cell list, encoded as JSON by CellJsonCodec, goes under lock_info.
 */
package com.mibetro.sandbox;

import android.content.Intent;
import android.view.View;

import com.mibetro.sandbox.cache.CellJsonCodec;

final class PatternDoneClickListener
  implements View.OnClickListener
{
  private CreateLockPattern pattern;

  PatternDoneClickListener(CreateLockPattern pattern)
  {
    this.pattern = pattern;
  }

  @Override
  public final void onClick(View view)
  {
    Intent data = new Intent();
    data.putExtra("lock_type", this.pattern.getString(R.string.lock_type_pattern));
    CellJsonCodec.toJson(this.pattern.pattern);
    data.putExtra("lock_info", CellJsonCodec.toJson(this.pattern.pattern));
    this.pattern.setResult(CreateLockPattern.RESULT_OK, data);
    this.pattern.finish();
  }
}
