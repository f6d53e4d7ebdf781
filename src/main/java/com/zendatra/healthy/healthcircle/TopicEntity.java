/*
 * Record of one forum topic, passed between screens as a serialized intent extra. Every field is a
 * string that defaults to empty, except the image count, which defaults to "0", so a getter
 * returns null only after a setter has stored null. Several accessors have names that differ from
 * the fields they use.
 */
package com.zendatra.healthy.healthcircle;

import com.zendatra.healthy.entity.base.Entity;

public class TopicEntity extends Entity {
	
	/**
	 * A fixed value keeps an instance serialized into an intent readable by the activity that
	 * receives it.
	 */
	private static final long serialVersionUID = 1L;

	String topicid = "";// String 主题编号
	String forumname = "";// String 所属圈子名称
	String forumid = "";// String 所属圈子ID
	String timer = "";// String 时间
	String title = "";// String 标题
	String content = "";// String 内容
	String username = "";// String 用户名称
	String replyCount = "";// String 回复数
	String label = "";// String 标签
	String contenturl = "";// String URL地址
	String userimg = "";// String 用户头像
	String imgCount = "0";// String 图片数量
	String postid = "";// String 最后回复ID
	String labelid = "";// String 分享圈的ID
	String imgurl = "";// String 主题图片

	
	public String getImgCount() {
		return imgCount;
	}

	public void setImgCount(String imgCount) {
		this.imgCount = imgCount;
	}

	public String getPostid() {
		return postid;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public String getLabelid() {
		return labelid;
	}

	public void setLabelid(String labelid) {
		this.labelid = labelid;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getContenturl() {
		return contenturl;
	}

	public void setContenturl(String contenturl) {
		this.contenturl = contenturl;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * The id accessors read and write topicid.
	 */
	public String getId() {
		return topicid;
	}

	public void setId(String id) {
		this.topicid = id;
	}

	/**
	 * The circle name accessors use forumname; the detail screen shows it as its title.
	 */
	public String getCircleName() {
		return forumname;
	}

	public void setCircleName(String circleName) {
		this.forumname = circleName;
	}

	/**
	 * The add time accessors use timer, which the list adapter parses as yyyyMMddHHmmss and shows
	 * unchanged when parsing fails.
	 */
	public String getAddTime() {
		return timer;
	}

	public void setAddTime(String addTime) {
		this.timer = addTime;
	}

	/**
	 * The topic name accessors use title, which the detail screen also uses as the share title.
	 */
	public String getTopicName() {
		return title;
	}

	public void setTopicName(String topicName) {
		this.title = topicName;
	}

	public String getTopicContent() {
		return content;
	}

	public void setTopicContent(String topicContent) {
		this.content = topicContent;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String userName) {
		this.username = userName;
	}

	public String getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public String getForumid() {
		return forumid;
	}

	public void setForumid(String forumid) {
		this.forumid = forumid;
	}
}
