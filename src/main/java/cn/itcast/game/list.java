/*
 * Lists every stored score row, highest first, as score over date in a two-line item, using a
 * cursor from the shared helper's readable database that is handed to the adapter.
 */
package cn.itcast.game;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

/**
 * 成绩列表：按分数从高到低列出存下的成绩和日期
 */
public class list extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// _id is selected because a cursor adapter needs that column.
		Cursor cursor = DatabaseHelper.getInstance(this).getReadableDatabase()
				.query("sql", new String[] { "_id", "score", "dates" }, null, null, null, null, "score DESC");
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { "score", "dates" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}
}
