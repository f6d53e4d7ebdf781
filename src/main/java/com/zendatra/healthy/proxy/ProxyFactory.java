/*
 * getInterfaces lists only the interfaces the target's own class declares, not those of its
 * superclasses, so casting to any other type fails.
 */
package com.zendatra.healthy.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * 动态代理: 返回实现 target 全部接口的代理, 调用交给 handler
 */
public class ProxyFactory {

	public static Object create(Object target, InvocationHandler handler) {
		return Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(), handler);
	}
}
