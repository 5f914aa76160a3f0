/*
 * Checked exception of report generation, with a message, a wrapped cause, or both.
 */
package com.dassault_systemes.catrgn.exceptions;

public class ReportGenerationException extends Exception {
	public ReportGenerationException(String message) {
		super(message);
	}

	public ReportGenerationException(Throwable cause) {
		super(cause);
	}

	public ReportGenerationException(String message, Throwable cause) {
		super(message, cause);
	}
}
