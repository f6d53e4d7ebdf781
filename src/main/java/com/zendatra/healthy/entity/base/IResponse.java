/*
 * Marker interface that makes each implementing response type Serializable; it declares no
 * methods.
 */
package com.zendatra.healthy.entity.base;

import java.io.Serializable;

public interface IResponse extends Serializable{
	
}
