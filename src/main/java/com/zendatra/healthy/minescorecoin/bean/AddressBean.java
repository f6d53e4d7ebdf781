package com.zendatra.healthy.minescorecoin.bean;

import java.io.Serializable;

public class AddressBean implements Serializable{
	private static final long serialVersionUID = 1;

}
