/*
 * Told once an upload pass over all cached files has ended.
 */
package com.cm.base.infoc.callback;

public interface UploadCallback {
	void onDone();
}
