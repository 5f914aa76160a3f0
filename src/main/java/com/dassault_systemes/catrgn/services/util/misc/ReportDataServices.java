/*
 * Reads and writes the generation attributes of one report object by id, opening a new
 * DomainObject on each call; reads wrap the attribute names in attribute[...]. Read failures
 * propagate as MatrixException, while saveGenerationMessage rewraps its failure as
 * ReportServiceException with the id in the message.
 */
package com.dassault_systemes.catrgn.services.util.misc;

import com.dassault_systemes.catrgn.exceptions.ReportServiceException;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.matrixone.apps.domain.DomainObject;

import matrix.db.Context;
import matrix.util.MatrixException;

// The generation data saved on report objects.
public final class ReportDataServices {
	public static final String STATUS = "ReportGenerationStatus";
	public static final String MESSAGE = "ReportGenerationMessage";
	public static final String DURATION = "ReportGenerationDuration";

	public static void saveGenerationMessage(Context context, String reportDataId, String message) throws ReportServiceException {
		// A null id means there is no report to record on, so the message is dropped and no error
		// is raised.
		if (reportDataId == null) {
			return;
		}
		try {
			new DomainObject(reportDataId).setAttributeValue(context, MESSAGE, message);
		} catch (MatrixException e) {
			throw new ReportServiceException("Cannot save the generation message of " + reportDataId, e);
		}
	}

	// The duration of the last generation in seconds.
	public static String getLastGenerationDuration(Context context, String reportDataId) throws MatrixException {
		String duration = new DomainObject(reportDataId).getInfo(context, "attribute[" + DURATION + "]");
		// An unset attribute reads as "", which is reported as "0" rather than an empty string.
		return duration.isEmpty() ? "0" : duration;
	}

	public static CATRgnIReport.GenerationStatus getGenerationStatus(Context context, String reportDataId) throws MatrixException {
		// The raw attribute text, "" when unset, goes to GenerationStatus.of, which decides the
		// mapping.
		return CATRgnIReport.GenerationStatus.of(new DomainObject(reportDataId).getInfo(context, "attribute[" + STATUS + "]"));
	}

	public static CATRgnIReport getReportDataObjectFromReference(RequestNfo nfo, String physicalId) throws MatrixException {
		// Only the request's context is used, and the physical id is passed as the object id; all
		// of the report's reads happen here.
		return new ReportDataObject(nfo.context, physicalId);
	}
}
