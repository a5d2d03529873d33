/*
 * Lists the push log files and opens one in LogApp when tapped. init first removes the logs
 * FileManager treats as useless, then loads the files under the app's files directory plus the log
 * folder. The same array backs both the adapter and the item-click handler, so a list position
 * indexes it directly.
 */
package com.calvilia.qiji.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectItemClick;
import com.calvilia.inject.annotation.InjectView;
import com.calvilia.qiji.R;
import com.calvilia.qiji.utils.FileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@InjectContentView(layout = R.layout.app_log_list)
public class LogListApp extends BaseApp {

	@InjectView(id = R.id.head_title)
	private TextView titleView;
	@InjectView(id = R.id.list_log)
	private ListView listLog;

	private File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.push_log);
		init();
	}

	private void init() {
		FileManager.getInstance().deleteUselessLog(this);
		files = FileManager.getInstance().getFiles(getFilesDir().getAbsolutePath() + FileManager.getInstance().getLogFolder());
		// A null array leaves the list without an adapter, so it shows nothing.
		if (files != null) {
			LogAdapter adapter = new LogAdapter(this, files);
			listLog.setAdapter(adapter);
		}
	}

	@InjectClick(id = R.id.head_left)
	public void actionBack(View v) {
		onBackPressed();
	}

	@InjectItemClick(id = 2131558533)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, LogApp.class);
		// Passes the absolute path that LogApp reads back from the "path" extra.
		intent.putExtra("path", files[position].getAbsolutePath());
		startActivity(intent);
	}

	/**
	 * Adapter over a fixed File array; each item id is simply its position.
	 */
	class LogAdapter extends BaseAdapter {

		private File[] files;
		private LayoutInflater layoutInflater;
		private SimpleDateFormat format;

		public LogAdapter(Context context, File[] files) {
			this.files = files;
			layoutInflater = LayoutInflater.from(context);
			format = new SimpleDateFormat("yyyy-MM-dd HH时");
		}

		public int getCount() {
			return files.length;
		}

		public Object getItem(int position) {
			return files[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is passed in and caches its TextView in a
			// ViewHolder tag, so recycled rows skip findViewById.
			if (view == null) {
				view = layoutInflater.inflate(R.layout.list_item_log, null,	true);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Log files are named by their save time in milliseconds
			File file = files[position];
			String name = file.getName();
			try {
				// A numeric name is shown as date and hour in the device's default time zone; a
				// name that fails to parse, such as "abc", throws here and is shown as-is.
				long time = Long.parseLong(name);
				viewHolder.name.setText(format.format(new Date(time)));
			} catch (Exception e) {
				e.printStackTrace();
				viewHolder.name.setText(name);
			}

			return view;
		}

		private class ViewHolder {
			TextView name;
		}
	}

}
