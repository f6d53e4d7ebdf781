/*
 * Abstract base for reflection invocation handlers that keeps the wrapped object in the public
 * field logicObj, which subclasses call through from invoke.
 */
package com.zendatra.healthy.proxy.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 上下文代理基类
 * @param <T>
 */
public abstract class BaseProxy<T> implements InvocationHandler {
	public T logicObj;

	public BaseProxy() {

	}

	public BaseProxy(T logicObj) {
		this.logicObj = logicObj;
	}

	@Override
	public abstract Object invoke(Object proxy, Method method, Object[] args) throws Throwable;
}
