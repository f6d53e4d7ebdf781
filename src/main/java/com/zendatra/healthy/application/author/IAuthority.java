/*
 * Contract for a logged-in user object: reports whether authorization is present.
 */
package com.zendatra.healthy.application.author;

import java.io.Serializable;

/**
 * 
 * 登录授权
 * 
 */
public interface IAuthority extends Serializable {

	public boolean hasAuthor();

}
