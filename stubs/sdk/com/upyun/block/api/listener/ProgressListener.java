// Stand-in for the UpYun upload SDK (com.upyun.block.api): upload progress.
package com.upyun.block.api.listener;

public interface ProgressListener {

	void transferred(long transferedBytes, long totalBytes);
}
