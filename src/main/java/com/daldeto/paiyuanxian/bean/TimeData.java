/*
 * Holds one cinema schedule entry and implements Parcelable so it can be written to a Parcel and
 * rebuilt. writeToParcel and the Parcel constructor handle the nine fields in one fixed order that
 * differs from the declaration order. FilmTime relies on CREATOR to read lists of these entries.
 */
package com.daldeto.paiyuanxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 影院排期信息
 */

public class TimeData implements Parcelable {

    // 开始售票时间
    private String timePoint;
    // 电影播放的语言
    private String movieFormat;
    // 加密show_id
    private String showId;
    // 是否被选中
    private int isFlag;
    // 电影类型
    private String movieType;
    // 影院价格
    private double cinemaPrice;
    // 售价
    private double moviePrice;
    //电影结束时间
    private String endDate;
    //判断这个场次是售票还是兑换券 0 为售票  1 为兑换券
    private int isExchange;


    public String getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(String timePoint) {
        this.timePoint = timePoint;
    }

    public String getMovieFormat() {
        return movieFormat;
    }

    public void setMovieFormat(String movieFormat) {
        this.movieFormat = movieFormat;
    }

    public int getIsFlag() {
        return isFlag;
    }

    public void setIsFlag(int isFlag) {
        this.isFlag = isFlag;
    }

    public String getMovieType() {
        return movieType;
    }

    public void setMovieType(String movieType) {
        this.movieType = movieType;
    }

    public double getCinemaPrice() {
        return cinemaPrice;
    }

    public void setCinemaPrice(double cinemaPrice) {
        this.cinemaPrice = cinemaPrice;
    }

    public double getMoviePrice() {
        return moviePrice;
    }

    public void setMoviePrice(double moviePrice) {
        this.moviePrice = moviePrice;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public int getIsExchange() {
        return isExchange;
    }

    public void setIsExchange(int isExchange) {
        this.isExchange = isExchange;
    }

    /**
     * Returns 0 because the written data holds only strings, ints and doubles, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timePoint);
        dest.writeString(movieFormat);
        dest.writeInt(isFlag);
        dest.writeString(movieType);
        dest.writeDouble(cinemaPrice);
        dest.writeDouble(moviePrice);
        // Any new field must be written and read at the same position in both methods.
        dest.writeString(endDate);
        dest.writeString(showId);
        dest.writeInt(isExchange);

    }

    /**
     * Used by Parcel readers, such as FilmTime's readTypedList, to rebuild entries through the
     * Parcel constructor.
     */
    public static final Creator<TimeData> CREATOR = new Creator<TimeData>() {
        @Override
        public TimeData[] newArray(int size) {
            return new TimeData[size];
        }

        @Override
        public TimeData createFromParcel(Parcel source) {
            return new TimeData(source);
        }
    };

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public TimeData() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; with a mismatched order, a readInt against a
     * string slot yields wrong values with no error.
     */
    public TimeData(Parcel source) {
        timePoint = source.readString();
        movieFormat = source.readString();
        isFlag = source.readInt();
        movieType =source.readString();
        cinemaPrice = source.readDouble();
        moviePrice =source.readDouble();
        endDate = source.readString();
        showId = source.readString();
        isExchange = source.readInt();

    }
}
