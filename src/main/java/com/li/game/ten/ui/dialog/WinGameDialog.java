/*
 * End-of-game dialog built from a layout holding winScoreText, winTopText, againBtn and menuBtn.
 * The answer it passes tells the screen either to start over or to go back to the menu.
 */
package com.li.game.ten.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.li.game.ten.R;
import com.li.game.ten.domain.Constant;

/**
 * 游戏结束对话框: shows the score and the best. "Again" answers Constant.OP_START_GAME, "Menu"
 * answers Constant.OP_UI_TURN.
 */
public class WinGameDialog extends Dialog implements View.OnClickListener {
	private DialogListener listener;

	public WinGameDialog(Context context, int theme, int layout, DialogListener listener, int score, int top) {
		super(context, theme);
		this.listener = listener;
		setContentView(layout);
		// Only the two buttons close it.
		setCancelable(false);
		((TextView) findViewById(R.id.winScoreText)).setText(context.getString(R.string.nowRecord) + " " + score);
		((TextView) findViewById(R.id.winTopText)).setText(context.getString(R.string.topRecord) + " " + top);
		findViewById(R.id.againBtn).setOnClickListener(this);
		findViewById(R.id.menuBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Any clicked view other than againBtn answers OP_UI_TURN, and only the two buttons carry
		// this listener.
		listener.handlerResult(v.getId() == R.id.againBtn ? Constant.OP_START_GAME : Constant.OP_UI_TURN);
	}
}
