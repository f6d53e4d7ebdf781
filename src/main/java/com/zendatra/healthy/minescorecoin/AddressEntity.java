/*
 * Holds one shipping address as strings with getters only, plus chosen, the one field with a
 * setter. None of the fields has a default value. Being Serializable, an instance can be put into
 * an Intent or a Bundle.
 */
package com.zendatra.healthy.minescorecoin;

import java.io.Serializable;

/**
 * 收货地址 (QueryShippingAddress 的 ShippingAddress). chosen 只在本地记录列表里选中的一项.
 */
public class AddressEntity implements Serializable{
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1;

	private String id;
	private String name;
	private String telephone;
	private String province;
	private String city;
	private String county;
	private String address;
	private String zipcode;
	private boolean chosen;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getAddress() {
		return address;
	}

	public String getZipcode() {
		return zipcode;
	}

	public boolean isChosen() {
		return chosen;
	}

	public void setChosen(boolean chosen) {
		this.chosen = chosen;
	}
}
