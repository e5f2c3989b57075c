/*
 * The content is a ProgressBar built in code with the default style, so no layout file is needed.
 */
package com.li.game.ten.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载对话框: a spinning progress bar.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
	}
}
