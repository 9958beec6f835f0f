/*
 * Bean for a payout option filled from the server, plus paymentName, which the app sets itself.
 * The Parcel constructor and writeToParcel must handle the same fields in the same order: four
 * strings, then coin as an int, then five more strings. Adding a field means adding it at the same
 * place in both. Only this class's fields are written, so a parcelled copy loses anything held by
 * BaseResponseModel.
 */
package com.ixrodex.incent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payout option. paymentName is the title of its group, set by the app; display_mode says which
 * name fields the bind form asks for. Parcelable: the bind screen gets it as an extra.
 */
public class PaymentModel extends BaseResponseModel implements Parcelable {
	private String id;
	private String type;
	private String title;
	private String icon;
	private int coin;
	/**
	 * The amount stays the string the server sent, with no number parsing or rounding here.
	 */
	private String money;
	private String currency_symbol;
	private String display_mode;
	private String copywriter;
	private String paymentName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCurrency_symbol() {
		return currency_symbol;
	}

	public void setCurrency_symbol(String currency_symbol) {
		this.currency_symbol = currency_symbol;
	}

	public String getDisplay_mode() {
		return display_mode;
	}

	public void setDisplay_mode(String display_mode) {
		this.display_mode = display_mode;
	}

	public String getCopywriter() {
		return copywriter;
	}

	public void setCopywriter(String copywriter) {
		this.copywriter = copywriter;
	}

	public String getPaymentName() {
		return paymentName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}

	/**
	 * Declaring the Parcel constructor removes Java's default one, so the no-arg constructor has
	 * to be written out.
	 */
	public PaymentModel() {
	}

	protected PaymentModel(Parcel in) {
		id = in.readString();
		type = in.readString();
		title = in.readString();
		icon = in.readString();
		// readInt sits at the same position where writeToParcel wrote coin; swapping any two reads
		// would shift every later field.
		coin = in.readInt();
		money = in.readString();
		currency_symbol = in.readString();
		display_mode = in.readString();
		copywriter = in.readString();
		paymentName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(icon);
		dest.writeInt(coin);
		dest.writeString(money);
		dest.writeString(currency_symbol);
		dest.writeString(display_mode);
		dest.writeString(copywriter);
		dest.writeString(paymentName);
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Parcelable needs this static CREATOR; unparcelling calls createFromParcel, and newArray
	 * gives typed arrays of the given size.
	 */
	public static final Creator<PaymentModel> CREATOR = new Creator<PaymentModel>() {
		@Override
		public PaymentModel createFromParcel(Parcel in) {
			return new PaymentModel(in);
		}

		@Override
		public PaymentModel[] newArray(int size) {
			return new PaymentModel[size];
		}
	};
}
