/*
 * Shows the show times for one date, one row per TimeData, and reports taps on rows whose isFlag
 * is 1 to the registered TimePointItemClickListener, along with that date. setData installs the
 * inner adapter and puts an empty-state view into a caller-supplied LinearLayout when the list is
 * null or empty. It also stores the list, date and sell flag that the binding and click paths read
 * later. getView styles each row as active or inactive from isFlag, and only active rows get the
 * shared itemClickListener on their row layout and purchase button. canParchase and sellFlag are
 * read while rows are bound, so a change applies only to rows bound after it.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.TimeData;
import com.daldeto.paiyuanxian.config.Constants;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TimePointListView extends ListView {

    /**
     * The view's own reference to the data, used by the ListView click path to map a position to
     * an item. The adapter keeps a separate reference, and update swaps that one for a fresh empty
     * list when given null or an empty list.
     */
    private ArrayList<TimeData> timeDatas = new ArrayList<TimeData>();
    private TimePointAdapter timePointAdapter;
    private View layoutEmpty;
    private TimePointItemClickListener mTimePointItemClickListener;
    private String date;
    private boolean isUpdate = false;
    /**
     * When false, getView hides the purchase layout of each row it binds. Defaults to true.
     */
    private boolean canParchase = true;
    /**
     * Loaded once in init from the app assets and applied to the time text of every bound row.
     */
    private Typeface paiqiFont;
    /**
     * Picks the purchase button label in getView. Values other than the two Constants cases leave
     * the button text as it was, whether that text came from the layout or from an earlier binding
     * of a recycled row.
     */
    private int sellFlag;

    /**
     * Receives the date last passed to setData and the tapped row's TimeData. Both click paths
     * call it only for rows whose isFlag is 1.
     */
    public interface TimePointItemClickListener {
        public void callback(String date, TimeData data);
    }

    public TimePointListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the adapter, the font and the empty view once per instance. The empty view is never
     * added to this list; setData adds it to the layout it is given.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        timePointAdapter = new TimePointAdapter(getContext());
        paiqiFont = Typeface.createFromAsset(getContext().getAssets(), "font/paiqiFont.ttf");
        // Inflated without a parent, so its size comes from the LayoutParams set on the next line
        // rather than from the root attributes of the layout file.
        layoutEmpty = inflater.inflate(R.layout.layout_paiqi_empty_view, null);
        layoutEmpty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));

        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Header rows come before the data, so they are taken off the position. Taps on a
                // header or footer row are dropped along with taps made while no listener is set.
                position -= getHeaderViewsCount();
                // Example: with one header and three items, a tap at list position 4 becomes 3,
                // which is past the last index 2 and is ignored.
                if (mTimePointItemClickListener == null || position < 0
                        || position > timeDatas.size() - 1) {
                    return;

                } else {
                    TimeData data = timeDatas.get(position);
                    // Inactive rows still receive ListView item clicks, but this check keeps them
                    // from producing a callback.
                    if (data.getIsFlag() == 1) {
                        mTimePointItemClickListener.callback(date,
                                timeDatas.get(position));
                    }
                }
            }
        });
    }

    /**
     * Sets the adapter again on each call and clears layoutExtra, then refills it with the empty
     * view only when there is no data, so an earlier empty state goes away once data arrives. The
     * fields are assigned before update so that rows rebound after notifyDataSetChanged read the
     * new sellFlag, and clicks report the new date.
     */
    public void setData(ArrayList<TimeData> timeDatas, String date,
            int sellFlag, LinearLayout layoutExtra) {
        setAdapter(timePointAdapter);
        layoutExtra.removeAllViews();
        if (timeDatas == null || timeDatas.size() == 0) {
            // layoutEmpty is one view reused across calls. removeAllViews above detaches it from
            // this layout before it is added again.
            layoutExtra.addView(layoutEmpty);
        }
        this.sellFlag = sellFlag;
        this.timeDatas = timeDatas;
        this.date = date;
        timePointAdapter.update(timeDatas);
    }

    /**
     * Does not refresh the adapter, so rows already on screen keep their purchase layout
     * visibility until they are bound again.
     */
    public void setCanParchase(boolean canParchase) {
        this.canParchase = canParchase;
    }

    public void setOnTimePointItemClickListener(TimePointItemClickListener t) {
        this.mTimePointItemClickListener = t;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * Binds rows from its own list reference and uses the position as the item id. Row state comes
     * from the outer view's font, sellFlag and canParchase.
     */
    public class TimePointAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater = null;
        private ArrayList<TimeData> timeDatas = new ArrayList<TimeData>();

        public TimePointAdapter(Context context) {
            super();
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Null and empty input both become a new empty list, so getCount and getView never see
         * null.
         */
        public void update(final ArrayList<TimeData> timeDatas) {
            this.timeDatas = (timeDatas == null || timeDatas.size() == 0) ? new ArrayList<TimeData>()
                    : timeDatas;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return timeDatas.size();
        }

        @Override
        public Object getItem(final int position) {
            return timeDatas.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            // Child views are looked up only when a row is first inflated. Recycled rows reuse the
            // holder stored in the tag, so each branch below sets every property it changes, and
            // nothing from the previous row is left behind.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(
                        R.layout.item_time_point, null);
                final ViewHolder holder = new ViewHolder();
                holder.layoutPurchase = convertView
                        .findViewById(R.id.layoutPurchase);
                holder.layoutItem = (LinearLayout) convertView
                        .findViewById(R.id.layoutItem);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.tvMovieType = (TextView) convertView
                        .findViewById(R.id.tv_movie_type);
                holder.tvMovieFormat = (TextView) convertView
                        .findViewById(R.id.tv_movie_format);
                holder.tvNewPrice = (TextView) convertView
                        .findViewById(R.id.tvNewPrice);
                holder.tvOldPrice = (TextView) convertView
                        .findViewById(R.id.tvOldPrice);
                holder.line = convertView.findViewById(R.id.line);
                holder.btnPurchase = (Button) convertView
                        .findViewById(R.id.btnPurchase);

                convertView.setTag(holder);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            TimeData timeData = timeDatas.get(position);
            String time = timeData.getTimePoint();
            int flag = timeData.getIsFlag();

            holder.tvTime.setTypeface(paiqiFont);
            holder.tvTime.setText(time);
            // Both clickable views carry the row's TimeData in their tag, and itemClickListener
            // reads it back from there instead of using a position.
            holder.layoutItem.setTag(timeData);
            holder.btnPurchase.setTag(timeData);

            if (!TextUtils.isEmpty(timeData.getMovieType())) {
                holder.tvMovieType.setText(timeData.getMovieType());
                holder.tvMovieType.setVisibility(View.VISIBLE);

            } else {
                holder.tvMovieType.setText("");
                holder.tvMovieType.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(timeData.getMovieFormat())) {
                holder.tvMovieFormat.setText(timeData.getMovieFormat());
                holder.tvMovieFormat.setVisibility(View.VISIBLE);

            } else {
                holder.tvMovieFormat.setText("");
                holder.tvMovieFormat.setVisibility(View.GONE);
            }

            // setFlags replaces all paint flags with the strike-through flag alone, rather than
            // adding it to the flags already set.
            holder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // A movie price of exactly 0 hides both prices. Otherwise both are shown, even when
            // the cinema price is 0. With the #.## pattern, 35.5 prints as 35.5, 40.0 as 40 and
            // 12.345 as 12.35 (rounded half-even).
            if (timeData.getMoviePrice() == 0) {
                holder.tvOldPrice.setText("");
                holder.tvNewPrice.setText("");
                holder.tvNewPrice.setVisibility(View.GONE);
                holder.tvOldPrice.setVisibility(View.GONE);
            } else {
                DecimalFormat df = new DecimalFormat("#.##");
                holder.tvNewPrice
                        .setText("\uffe5" + df.format(
                                timeData.getMoviePrice()));
                holder.tvOldPrice.setText("\uffe5"
                        + df.format(timeData.getCinemaPrice()));

                holder.tvNewPrice.setVisibility(View.VISIBLE);
                holder.tvOldPrice.setVisibility(View.VISIBLE);
            }

            switch (sellFlag) {
                case Constants.SELLFLAG_SEAT:
                    holder.btnPurchase.setText("购票");
                    break;
                case Constants.SELLFLAG_COUPON:
                    holder.btnPurchase.setText("购劵");
                    break;
                default:
                    break;
            }
            if (canParchase) {
                holder.layoutPurchase.setVisibility(View.VISIBLE);

            } else {
                holder.layoutPurchase.setVisibility(View.GONE);
            }

            // Active rows get the normal background and colours, an enabled button and both click
            // listeners. Any other isFlag value gets the inactive background, a single colour on
            // every text, a disabled button and null listeners, which clears the listeners a
            // recycled row may still hold.
            if (flag == 1) {
                convertView
                        .setBackgroundResource(R.drawable.item_time_point_able);
                holder.tvTime
                        .setTextColor(getContext().getResources().getColor(
                                R.color.black));
                holder.tvMovieType.setTextColor(0xff666666);
                holder.tvMovieFormat.setTextColor(0xff666666);
                holder.tvNewPrice.setTextColor(0xffff8401);
                holder.tvOldPrice.setTextColor(0xffc5c5c5);
                holder.btnPurchase.setEnabled(true);
                holder.layoutItem.setOnClickListener(itemClickListener);
                holder.btnPurchase.setOnClickListener(itemClickListener);

            } else {
                convertView
                        .setBackgroundResource(R.drawable.item_time_point_unable);
                holder.tvTime.setTextColor(0xffc5c5c5);
                holder.tvMovieType.setTextColor(0xffc5c5c5);
                holder.tvMovieFormat.setTextColor(0xffc5c5c5);
                holder.tvNewPrice.setTextColor(0xffc5c5c5);
                holder.tvOldPrice.setTextColor(0xffc5c5c5);
                holder.btnPurchase.setEnabled(false);
                holder.layoutItem.setOnClickListener(null);
                holder.btnPurchase.setOnClickListener(null);
            }

            // Hides the divider on the last row only. With 3 rows, position 2 has no line and
            // positions 0 and 1 show it.
            if (position == timeDatas.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);

            }

            return convertView;
        }

        class ViewHolder {
            View layoutPurchase;
            LinearLayout layoutItem;
            TextView tvTime;
            TextView tvMovieType;
            TextView tvMovieFormat;
            TextView tvNewPrice;
            TextView tvOldPrice;
            View line;
            Button btnPurchase;
        }

    }

    /**
     * Shared by the row layout and the button of every active row. It reads the TimeData from the
     * tag that getView set and reports it with the date last passed to setData.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mTimePointItemClickListener != null) {
                TimeData timeData = (TimeData) v.getTag();
                mTimePointItemClickListener.callback(date, timeData);
            }
        }
    };

}
