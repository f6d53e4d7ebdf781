/*
 * A Throwable subclass that carries only a message string.
 */
package com.zendatra.healthy.http;

public class ServerError extends Throwable {

	public ServerError(String message) {
		super(message);
	}

}
