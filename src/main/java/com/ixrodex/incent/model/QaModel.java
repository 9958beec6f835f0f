/*
 * Bean for one question and its answer. It implements Parcelable so a screen can pass it as an
 * Intent extra: writeToParcel writes title, content and updated_at in that order and the Parcel
 * constructor reads them back in the same order. BaseResponseModel's fields are not carried
 * across.
 */
package com.ixrodex.incent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question and its answer; updated_at also keys its read mark. Parcelable: the detail screen
 * gets it as an extra.
 */
public class QaModel extends BaseResponseModel implements Parcelable {
	private String title;
	private String content;
	private long updated_at;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
	}

	public QaModel() {
	}

	protected QaModel(Parcel in) {
		title = in.readString();
		content = in.readString();
		// readLong matches writeLong for the same field; reading it as an int would misplace the
		// data.
		updated_at = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
		dest.writeLong(updated_at);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable needs this static CREATOR; unparcelling builds each object through the Parcel
	 * constructor.
	 */
	public static final Creator<QaModel> CREATOR = new Creator<QaModel>() {
		@Override
		public QaModel createFromParcel(Parcel in) {
			return new QaModel(in);
		}

		@Override
		public QaModel[] newArray(int size) {
			return new QaModel[size];
		}
	};
}
