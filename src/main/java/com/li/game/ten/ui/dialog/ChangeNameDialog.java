/*
 * Dialog with one text field and one OK button, built from the given theme and layout; the
 * listener gets the name only through the click.
 */
package com.li.game.ten.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.li.game.ten.R;

/**
 * 修改名称对话框: shows the user's name for editing; OK answers the trimmed text.
 */
public class ChangeNameDialog extends Dialog implements View.OnClickListener {
	private DialogListener listener;
	private EditText nameEdit;

	/**
	 * @param flag kept for its caller, which passes 0; it changes nothing
	 */
	public ChangeNameDialog(Context context, int theme, int layout, String name, int flag, DialogListener listener) {
		super(context, theme);
		this.listener = listener;
		setContentView(layout);
		nameEdit = findViewById(R.id.nameEdit);
		nameEdit.setText(name);
		findViewById(R.id.nameOkBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Closes first, then reads the field and calls the listener, so the dialog is already gone
		// when the listener runs; leading and trailing spaces never reach it.
		dismiss();
		listener.handlerResult(nameEdit.getText().toString().trim());
	}
}
