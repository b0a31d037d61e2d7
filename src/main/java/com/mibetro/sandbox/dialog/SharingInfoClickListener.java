/*
 * Shows ShareSandboxDialog's shared description in an alert that carries the app icon and a
 * sharing title; its Back button gets a DismissClickListener built around this listener, and the
 * parent dialog supplies the context for the builder and its resources.
 */
package com.mibetro.sandbox.dialog;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;

import com.mibetro.sandbox.R;

/**
 * A click listener that builds and shows a new alert on every click.
 */
final class SharingInfoClickListener implements View.OnClickListener
{
	private ShareSandboxDialog dialog;

	SharingInfoClickListener(ShareSandboxDialog parent)
	{
	    this.dialog = parent;
	}

	public final void onClick(View v)
	{
		// The description is parsed as HTML, so markup in it is rendered.
		new AlertDialog.Builder(this.dialog.context).setIcon(this.dialog.context.getResources().getDrawable(R.drawable.icon)).setTitle("Sharing Your Sandbox:").setMessage(Html.fromHtml(ShareSandboxDialog.shareDescription)).setPositiveButton("Back", new DismissClickListener(this)).create().show();
	}
}
