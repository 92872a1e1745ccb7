package com.pridevio.view.dialog;

import android.app.Dialog;

/**
 * Dialog factory class
 * 
 * 
 */
public abstract class DialogFactory {

	/**
	 * Create dialog
	 * 
	 * @return Dialog
	 */
	public abstract Dialog createDialog();
}
