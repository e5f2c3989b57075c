/*
 * Called by ChangeNameDialog with the trimmed name and by WinGameDialog with an op constant.
 */
package com.li.game.ten.ui.dialog;

/**
 * 对话框结果接口: a dialog hands its answer to its screen through this.
 */
public interface DialogListener {

	void handlerResult(String msg);
}
