/*
 * Groups a key with a list of TimeData entries and implements Parcelable so the group can be
 * written to and rebuilt from a Parcel.
 */
package com.daldeto.paiyuanxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FilmTime implements Parcelable {

	private String key;
	/**
	 * Initialised to an empty list so the Parcel constructor can fill it with readTypedList.
	 */
	private ArrayList<TimeData> value = new ArrayList<TimeData>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public ArrayList<TimeData> getValue() {
		return value;
	}

	public void setValue(ArrayList<TimeData> value) {
		// A null argument is replaced with a new empty list, so getValue never returns null.
		this.value = value==null?new ArrayList<TimeData>():value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		// Written after key; the Parcel constructor must read in this same order.
		dest.writeTypedList(value);
	}

	public static final Creator<FilmTime> CREATOR = new Creator<FilmTime>() {
		@Override
		public FilmTime[] newArray(int size) {
			return new FilmTime[size];
		}

		@Override
		public FilmTime createFromParcel(Parcel source) {
			return new FilmTime(source);
		}
	};

	public FilmTime() {
	}

	public FilmTime(Parcel source) {
		key = source.readString();
		// Fills the existing list in place, which relies on the field initialiser having run
		// first.
		source.readTypedList(value, TimeData.CREATOR);
	}
}
