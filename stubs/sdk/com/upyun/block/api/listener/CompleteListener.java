// Stand-in for the UpYun upload SDK (com.upyun.block.api): the end of an upload.
package com.upyun.block.api.listener;

public interface CompleteListener {

	/** @param result the bucket's reply on success; @param error the reason otherwise */
	void result(boolean isComplete, String result, String error);
}
