/*
 * Response body of a shipping address query, holding the list of addresses that were returned.
 */
package com.zendatra.healthy.minescorecoin;

import com.zendatra.healthy.entity.base.ResponseEntity;

import java.util.ArrayList;

public class QueryAddressResponse extends ResponseEntity {

	/**
	 * Starts as an empty list, so the getter returns null only if the setter was given null.
	 */
	ArrayList<AddressEntity> ShippingAddress = new ArrayList<AddressEntity>();

	public ArrayList<AddressEntity> getShippingAddress() {
		return ShippingAddress;
	}

	public void setShippingAddress(ArrayList<AddressEntity> shippingAddress) {
		ShippingAddress = shippingAddress;
	}

}
