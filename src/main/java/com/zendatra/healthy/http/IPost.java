/*
 * Untagged and tagged post methods, implemented by BaseRequest and exposed by the proxy.
 */
package com.zendatra.healthy.http;

import java.util.Map;

public interface IPost {

    void post(Map<String, String> params);

    void post(Object tag, Map<String, String> params);
}
