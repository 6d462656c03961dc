// Stand-in for PinnedHeaderListView's SectionedBaseAdapter (za.co.immedia, not served by any
// registry): lays sections out flat, each as its header row followed by its rows, and maps a flat
// position back to (section, row). PinnedHeaderListView calls onOver when the next section's header
// starts pushing the pinned header up, and onEndOver when it no longer does.
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {
	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/** 下一分组头开始顶起置顶的分组头 */
	public void onOver(PinnedHeaderListView listView) {
	}

	/** 不再顶起 */
	public void onEndOver(PinnedHeaderListView listView) {
	}

	/** Flat position of section's header row; getCount() past the last section. */
	int getSectionStart(int section) {
		int start = 0;
		for (int i = 0; i < section; i++) {
			start += getCountForSection(i) + 1;
		}
		return start;
	}

	/**
	 * This is package-private here, while the library makes getSectionForPosition public, so
	 * callers outside this package will not compile.
	 */
	int getSectionForPosition(int position) {
		int start = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			start += getCountForSection(i) + 1;
			if (position < start) {
				return i;
			}
		}
		return getSectionCount() - 1;
	}

	/** Row within its section, -1 for the section's header. */
	private int getRowForPosition(int position) {
		return position - getSectionStart(getSectionForPosition(position)) - 1;
	}

	@Override
	public int getCount() {
		return getSectionStart(getSectionCount());
	}

	@Override
	public Object getItem(int position) {
		int row = getRowForPosition(position);
		return row < 0 ? null : getItem(getSectionForPosition(position), row);
	}

	@Override
	public long getItemId(int position) {
		int row = getRowForPosition(position);
		return row < 0 ? 0 : getItemId(getSectionForPosition(position), row);
	}

	@Override
	public int getViewTypeCount() {
		// This is fixed at two, for one header type and one row type; the library sums the
		// overridable getItemViewTypeCount and getSectionHeaderViewTypeCount.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getRowForPosition(position) < 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		int row = getRowForPosition(position);
		return row < 0 ? getSectionHeaderView(section, convertView, parent)
				: getItemView(section, row, convertView, parent);
	}
}
