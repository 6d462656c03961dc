// Stand-in for android-wheel (kankan.wheel, not served by any registry): a wheel adapter whose items
// are a text, put in the TextView of an item layout (or in a plain TextView without one).
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;

	/** itemResource: the item layout; itemTextResource: its TextView's id, NO_RESOURCE when the item is the TextView. */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		itemTextResourceId = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// In this stub, an item resource of NO_RESOURCE gives a plain centred TextView. The
			// android-wheel adapter builds no view for NO_RESOURCE and uses its own
			// TEXT_VIEW_ITEM_RESOURCE for a plain TextView.
			if (itemResourceId == NO_RESOURCE) {
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				convertView = text;
			} else {
				convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
			}
		}
		TextView text = (TextView) (itemTextResourceId == NO_RESOURCE ? convertView
				: convertView.findViewById(itemTextResourceId));
		text.setText(getItemText(index));
		return convertView;
	}
}
