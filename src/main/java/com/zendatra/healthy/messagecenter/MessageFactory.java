/*
 * Builds a Message from a JPush extras Bundle by passing the Bundle to the Message constructor.
 */
package com.zendatra.healthy.messagecenter;

import android.os.Bundle;

public class MessageFactory {
	public static Message build(Bundle bundle) {
		Message msg = new Message(bundle);
		return msg;
	}
}
