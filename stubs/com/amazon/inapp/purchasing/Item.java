/*
 * Stand-in for the Amazon In-App Purchasing SDK (not served by any registry here): an item and its price.
 */
package com.amazon.inapp.purchasing;

public class Item {
	private final String price;

	public Item(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
