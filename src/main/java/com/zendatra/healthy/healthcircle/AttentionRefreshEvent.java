/*
 * An empty marker posted on EventBus after a follow or unfollow succeeds.
 */
package com.zendatra.healthy.healthcircle;

public class AttentionRefreshEvent {
}
