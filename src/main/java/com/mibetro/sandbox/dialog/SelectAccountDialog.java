/*
 * Shows the account names passed in the "accounts" extra as a single-choice list with the first
 * entry pre-checked, and hands confirm and cancel to listeners that hold this activity.
 */
package com.mibetro.sandbox.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mibetro.sandbox.R;

public class SelectAccountDialog extends Activity {
  ListView accountList;
  String[] accounts;
  
  /**
   * The index pre-checked when the list is shown.
   */
  int checkedIndex = 0;
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.select_accounts);
      Intent intent = getIntent();
      accounts = intent.getStringArrayExtra("accounts");
      accountList = (ListView)findViewById(R.id.select_account);
      accountList.setAdapter(new ArrayAdapter(this, R.layout.email_account_listitem, accounts));
      accountList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      // Comes after setChoiceMode, because setItemChecked has no effect while the list's choice
      // mode is none.
      accountList.setItemChecked(checkedIndex, true);
      findViewById(R.id.checkUnlock).setOnClickListener(new AccountSelectClickListener(this));
      findViewById(R.id.cancelUnlock).setOnClickListener(new AccountCancelClickListener(this));
  }
}
