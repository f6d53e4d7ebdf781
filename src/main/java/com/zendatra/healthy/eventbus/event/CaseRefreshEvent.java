package com.zendatra.healthy.eventbus.event;

/**
 * ClassName：CaseRefreshEvent
 */
public class CaseRefreshEvent {
}
