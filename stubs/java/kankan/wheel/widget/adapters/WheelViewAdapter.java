// Stand-in for android-wheel (kankan.wheel, not served by any registry): what a WheelView shows.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	/** The view of item index, reusing convertView when given. */
	View getItem(int index, View convertView, ViewGroup parent);
}
