/*
 * Base serializable type with no members; serialVersionUID fixes its serialized form version at 1.
 */
package com.zendatra.healthy.entity.base;

import java.io.Serializable;

public class Entity implements Serializable {
	private static final long serialVersionUID = 1L;
}
