/*
 * Response shape carrying one circle's information alongside the base response fields, starting
 * with an empty CircleEntity.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.ResponseEntity;

public class CircleResponse extends ResponseEntity {

    CircleEntity forumInfos = new CircleEntity();

    public CircleEntity getForumInfos() {
        return forumInfos;
    }

    public void setForumInfos(CircleEntity forumInfos) {
        this.forumInfos = forumInfos;
    }
}
