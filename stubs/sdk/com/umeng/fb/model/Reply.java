// Stand-in for the Umeng feedback SDK: one message of the feedback conversation.
package com.umeng.fb.model;

public class Reply {

	public String content;
	/** "user_reply" or "dev_reply". */
	public String type;
	/** "sending", "sent" or "not_sent". */
	public String status;
	public long created_at;

	public Reply(String content, String replyId, String type, long createdAt) {
		this.content = content;
		this.type = type;
		this.created_at = createdAt;
	}
}
