package com.meltevio.android;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * Lets the user reorder the rows of the extra "json" (a list of maps, each shown by its "title")
 * by dragging a row by its handle onto another row. Save returns the rows in the new order as
 * the extra "json"; cancel and back return no result.
 */
public class DragNDropListActivity extends ListActivity
{
	List<HashMap<String, String>> rows;
	ArrayAdapter<HashMap<String, String>> adapter;
	int dragFrom = AdapterView.INVALID_POSITION;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dragndroplistview);

		rows = new Gson().fromJson(getIntent().getStringExtra("json"), CoupleDday.listType);
		adapter = new ArrayAdapter<HashMap<String, String>>(this, R.layout.dragitem, rows)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View row = (convertView != null) ? convertView : getLayoutInflater().inflate(R.layout.dragitem, parent, false);
				((TextView)row.findViewById(R.id.TextView01)).setText(getItem(position).get("title"));
				return row;
			}
		};
		setListAdapter(adapter);

		getListView().setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				ListView list = (ListView)v;
				int x = (int)event.getX();
				int y = (int)event.getY();
				int position = list.pointToPosition(x, y);
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						if(position == AdapterView.INVALID_POSITION) return false;
						View row = list.getChildAt(position - list.getFirstVisiblePosition());
						// only the handle at the row's end starts a drag
						if(x < row.getLeft() + row.findViewById(R.id.ImageView01).getLeft()) return false;
						dragFrom = position;
						return true;
					case MotionEvent.ACTION_MOVE:
						return dragFrom != AdapterView.INVALID_POSITION;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if(dragFrom == AdapterView.INVALID_POSITION) return false;
						if(event.getAction() == MotionEvent.ACTION_UP && position != AdapterView.INVALID_POSITION && position != dragFrom)
						{
							rows.add(position, rows.remove(dragFrom));
							adapter.notifyDataSetChanged();
						}
						dragFrom = AdapterView.INVALID_POSITION;
						return true;
				}
				return false;
			}
		});

		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setResult(RESULT_OK, new Intent().putExtra("json", new Gson().toJson(rows, CoupleDday.listType)));
				finish();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
