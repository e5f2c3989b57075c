/*
 * Builds every text line once in the constructor, so later changes to the list do not reach the
 * dialog.
 */
package com.li.game.ten.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.li.game.ten.R;
import com.li.game.ten.domain.UserRank;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行对话框: one line per user with place, name and best score, then this user's own place when
 * it has one.
 */
public class RankDialog extends Dialog {

	public RankDialog(Context context, int theme, int layout, List<UserRank> list, UserRank userRank) {
		super(context, theme);
		setContentView(layout);
		List<String> lines = new ArrayList<String>(list.size());
		for (int i = 0; i < list.size(); i++) {
			// Places count from 1 in list order, so the list must already be sorted best first, as
			// parseRankList keeps it.
			lines.add(rankLine(i + 1, list.get(i)));
		}
		ListView listView = findViewById(R.id.rankListView);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lines));
		TextView myRank = findViewById(R.id.myRankText);
		if (userRank == null) {
			myRank.setVisibility(View.GONE);
		} else {
			// The user's line uses the rankIndex its caller set, not a position found in list.
			myRank.setText(rankLine(userRank.getRankIndex(), userRank));
		}
	}

	private static String rankLine(int place, UserRank rank) {
		// For place 2 and score 150 this gives "2. ", then the name, two spaces and "150".
		return place + ". " + rank.getName() + "  " + rank.getScore();
	}
}
