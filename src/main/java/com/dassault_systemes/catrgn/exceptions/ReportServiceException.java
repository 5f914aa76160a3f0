/*
 * Checked exception of the report services; because ObjectUsedInReportException extends it,
 * catching this also catches that.
 */
package com.dassault_systemes.catrgn.exceptions;

public class ReportServiceException extends Exception {
	public ReportServiceException(String message) {
		super(message);
	}

	public ReportServiceException(Throwable cause) {
		super(cause);
	}

	public ReportServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
