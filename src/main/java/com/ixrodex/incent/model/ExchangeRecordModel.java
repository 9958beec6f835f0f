/*
 * Holds one coin exchange record: the coins changed, a money amount with its currency symbol, a
 * config name, two creation-time strings, a trade id and a status. Apart from getMoneyString,
 * which renders money as text, each member is a plain get/set pair.
 */
package com.ixrodex.incent.model;

public class ExchangeRecordModel {
	private int change_coin;
private float money;
private String currency_symbol;
private String config_name;
private String created_at_timezone_full;
private String created_at_timezone_sample;
private String trade_id;

public int getStatus() {
	return status;
}

public void setStatus(int status) {
	this.status = status;
}

private int status;


public String getTrade_id() {
	return trade_id;
}

public void setTrade_id(String trade_id) {
	this.trade_id = trade_id;
}

public int getChange_coin() {
	return change_coin;
}

public void setChange_coin(int change_coin) {
	this.change_coin = change_coin;
}

public float getMoney() {
	return money;
}

public void setMoney(float money) {
	this.money = money;
}

public String getCurrency_symbol() {
	return currency_symbol;
}

public void setCurrency_symbol(String currency_symbol) {
	this.currency_symbol = currency_symbol;
}

public String getConfig_name() {
	return config_name;
}

public void setConfig_name(String config_name) {
	this.config_name = config_name;
}

public String getCreated_at_timezone_full() {
	return created_at_timezone_full;
}

public void setCreated_at_timezone_full(String created_at_timezone_full) {
	this.created_at_timezone_full = created_at_timezone_full;
}

public String getCreated_at_timezone_sample() {
	return created_at_timezone_sample;
}

public void setCreated_at_timezone_sample(String created_at_timezone_sample) {
	this.created_at_timezone_sample = created_at_timezone_sample;
}

/**
 * Builds the display text from String.valueOf(money), then trims the decimal part: 100.0f gives
 * "100.0", then "100.", then "100", while 12.5f stays "12.5".
 */
public String getMoneyString() {
	// Format the number for consistent display
	String displayText = String.valueOf(money);
	
	// Remove unwanted decimal places (like "100.0")
	if (displayText.contains(".")) {
	    // Only runs when a dot is present, so whole-number text such as "100" never loses its own
	    // zeros.
	    while (displayText.endsWith("0")) {
	        displayText = displayText.substring(0, displayText.length() - 1);
	    }
	    // Remove the trailing decimal point if all decimals were zeros
	    if (displayText.endsWith(".")) {
	        // Drops the dot left after every fractional digit was a zero, so "100." becomes "100"
	        // rather than showing a bare point.
	        displayText = displayText.substring(0, displayText.length() - 1);
	    }
	}
	return displayText;
}
}
