/*
 * Thrown by CATRgnReportServices.checkUsed with the object's id and the name of the first report
 * found using it.
 */
package com.dassault_systemes.catrgn.reportNav.services;

import com.dassault_systemes.catrgn.exceptions.ReportServiceException;

public class ObjectUsedInReportException extends ReportServiceException {
	public ObjectUsedInReportException(String message) {
		super(message);
	}
}
