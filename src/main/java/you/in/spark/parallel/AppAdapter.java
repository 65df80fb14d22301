/*
 * Adapts a list of RecentApp records for a grid. getView inflates the app_item layout only when no
 * recycled cell is handed in, and fills the label and the icon on every call. Counts and items
 * come straight from the held list, so they always match its current contents.
 */
package you.in.spark.parallel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each app of the list as its icon above its label.
 */
final class AppAdapter extends BaseAdapter {
	final Context context;

	final List<RecentApp> items;

	AppAdapter(Context contextArg, List<RecentApp> list) {
		context = contextArg;
		items = list;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// The id is simply the position, so it names a cell only while the list keeps its order.
		return i;
	}

	@Override
	public final View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
		}
		RecentApp app = items.get(i);
		((TextView) view.findViewById(R.id.appLabel)).setText(app.label);
		// The icon is a resource of the app's own package.
		((ImageView) view.findViewById(R.id.appIcon)).setImageDrawable(context.getPackageManager().getDrawable(app.packageName, app.icon, null));
		return view;
	}
}
