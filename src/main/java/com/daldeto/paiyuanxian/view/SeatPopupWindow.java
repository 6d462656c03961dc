/*
 * Builds a bottom popup that lists a film's showtimes under three date tabs: today, tomorrow and
 * the day after. A tab click loads entry 0, 1 or 2 of the list handed to show into the shared
 * TimePointListView, then reapplies the purchase flag given at construction. show pads that list
 * to three entries so those lookups stay in range. It also toggles: called while the popup is
 * open, it dismisses it instead.
 */
package com.daldeto.paiyuanxian.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.bean.FilmTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SeatPopupWindow {

  private DynamicTabLayout layoutTabButton;
  public PopupWindow pop;
  private String[] showTitle = new String[3];
  private Context context;
  private ImageView ivClose;
  private TextView tvPopTitle;
  private LinearLayout layoutExtra;
  private TimePointListView listView;
  private ArrayList<FilmTime> currentFilmTimes;
  private boolean canParchase;

  /**
   * context must be an Activity, since init casts it to read the display size.
   */
  public SeatPopupWindow(Context context, boolean canParchase,
      TimePointListView.TimePointItemClickListener mTimePointItemClickListener) {
    this.context = context;
    this.canParchase = canParchase;
    this.init(mTimePointItemClickListener);
  }

  private void init(TimePointListView.TimePointItemClickListener mTimePointItemClickListener) {
    View view = LayoutInflater.from(context).inflate(R.layout.pop_seat_schedule, null);

    // Tab titles are fixed at construction, so they reflect the date on which this popup was
    // built.
    for (int i = 0; i < 3; i++) {
      showTitle[i] = this.getShowDate(i);
    }

    layoutTabButton = (DynamicTabLayout) view.findViewById(R.id.layoutTabButton);
    ivClose = (ImageView) view.findViewById(R.id.ivClose);
    tvPopTitle = (TextView) view.findViewById(R.id.tvPopTitle);
    layoutExtra = (LinearLayout) view.findViewById(R.id.layoutExtra);
    ivClose.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        pop.dismiss();
      }
    });

    listView = (TimePointListView) view.findViewById(R.id.listView);
    listView.setOnTimePointItemClickListener(mTimePointItemClickListener);


    // currentFilmTimes is set only by show, so these clicks rely on show having run first.
    layoutTabButton.addPaiqiTab(showTitle[0], new DynamicTabLayout.TabOnClickListener() {

      @Override
      public void onClick() {
        listView.setData(currentFilmTimes.get(0).getValue(), currentFilmTimes.get(0).getKey(), 1, layoutExtra);
        listView.setCanParchase(canParchase);
      }
    });

    layoutTabButton.addPaiqiTab(showTitle[1], new DynamicTabLayout.TabOnClickListener() {

      @Override
      public void onClick() {
        listView.setData(currentFilmTimes.get(1).getValue(), currentFilmTimes.get(1).getKey(), 1, layoutExtra);
        listView.setCanParchase(canParchase);
      }
    });

    layoutTabButton.addPaiqiTab(showTitle[2], new DynamicTabLayout.TabOnClickListener() {

      @Override
      public void onClick() {
        listView.setData(currentFilmTimes.get(2).getValue(), currentFilmTimes.get(2).getKey(), 1, layoutExtra);
        listView.setCanParchase(canParchase);
      }
    });

    int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
    int h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

    // Full width and as tall as its content; focusable so it takes key input while open.
    pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    pop.setOutsideTouchable(false);
    pop.setBackgroundDrawable(new BitmapDrawable());

    pop.setFocusable(true);

    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
      }
    });
    pop.setAnimationStyle(R.style.PopupAnimation);
  }

  /**
   * Example: differDay 1 yields 明天, a space, then tomorrow's date in (MM.dd) form; any value
   * outside 0 to 2 gets no label, so the result starts with the space.
   */
  private String getShowDate(int differDay) {
    SimpleDateFormat sdf = new SimpleDateFormat("(MM.dd)");
    Calendar c = Calendar.getInstance();
    // add carries into the next month or year when needed; the negative branch uses roll, which
    // changes only the day field.
    if (differDay > 0) {
      c.add(Calendar.DATE, differDay);
    } else if (differDay < 0) {
      c.roll(Calendar.DATE, differDay);
    }

    String result = "";
    switch (differDay) {
      case 0:
        result = "今天";
        break;

      case 1:
        result = "明天";
        break;

      case 2:
        result = "后天";
        break;
    }

    return result + " " + sdf.format(c.getTime());
  }

  public void show(View content, ArrayList<FilmTime> currentFilmTimes, String popTitle) {

    // A null list becomes an empty one, then empty FilmTime entries fill it up to three; a list
    // passed in by the caller gains these entries itself.
    if (!pop.isShowing()) {
      if (currentFilmTimes == null) {
        currentFilmTimes = new ArrayList<FilmTime>();
      }

      if (currentFilmTimes != null) {
        int filmDataSize = currentFilmTimes.size();
        if (filmDataSize < 3) {
          for (int i = filmDataSize; i < 3; i++) {
            currentFilmTimes.add(new FilmTime());
          }
        }
      }
      this.currentFilmTimes = currentFilmTimes;

      tvPopTitle.setText(popTitle);
      pop.showAtLocation(content, Gravity.BOTTOM, 0, 0);
      // Runs on every open, after the popup has been placed on screen.
      layoutTabButton.init();
    } else {
      pop.dismiss();
    }
  }

  /**
   * Unlike show, this never opens the popup; it only dismisses one that is open.
   */
  public void hide() {
    if (pop.isShowing()) {
      pop.dismiss();
    }
  }
}
