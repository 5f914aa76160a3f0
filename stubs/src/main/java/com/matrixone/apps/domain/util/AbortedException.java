// Stand-in for the host platform: the error that ends an aborted job.
package com.matrixone.apps.domain.util;

public class AbortedException extends FrameworkException {
	public AbortedException(String message) {
		super(message);
	}
}
