/*
 * Serves pages and the generation job from one request's RequestNfo. It loads a report with its
 * inputs and refuses a template or output format that a report still points at. It also drives one
 * generation, from the engine's document to the saved report. generateReport hands the report to
 * the engine, checks the returned file in, then writes status, duration and an empty message.
 */
package com.dassault_systemes.catrgn.reportNav.services;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.dassault_systemes.catrgn.engine.report.generation.ReportGenerationEnovia;
import com.dassault_systemes.catrgn.exceptions.ReportGenerationException;
import com.dassault_systemes.catrgn.exceptions.ReportServiceException;
import com.dassault_systemes.catrgn.pervasive.log.Logger;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport.GenerationStatus.Status;
import com.dassault_systemes.catrgn.services.util.misc.ReportDataServices;
import com.dassault_systemes.catrgn.services.util.misc.RequestInfo;
import com.dassault_systemes.catrgn.services.util.nls.I18nServerContext;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

// The report services of the pages and of the generation job.
public class CATRgnReportServices {
	/**
	 * Selectables read from each Report by checkUsed: the JSON input information, and the physical
	 * id at the far end of the ReportTemplate relation.
	 */
	public static final String INPUT_INFORMATION = "attribute[ReportInputInformation]";
	public static final String TEMPLATE_RELATION = "from[ReportTemplate].to.physicalid";

	public final I18nServerContext i18nCtx;
	private final RequestNfo nfo;

	public CATRgnReportServices(RequestNfo nfo) {
		this.nfo = nfo;
		// Messages of these services follow the request's language tag.
		i18nCtx = new I18nServerContext(nfo.context, Locale.forLanguageTag(nfo.language));
	}

	public CATRgnReportServices(Context context) {
		// Builds the RequestNfo from the context alone, through RequestInfo.newInstanceForJPO.
		this(RequestInfo.newInstanceForJPO(context, null, null));
	}

	public CATRgnIReport getReportWithInputs(String reportId) throws MatrixException {
		return ReportDataServices.getReportDataObjectFromReference(nfo, reportId);
	}

	public void isTemplateUsed(Context context, String physicalId) throws ReportServiceException, IOException {
		checkUsed(context, physicalId, true);
	}

	public void isOutputFormatUsed(Context context, String physicalId) throws ReportServiceException, IOException {
		checkUsed(context, physicalId, false);
	}

	// Throws ObjectUsedInReportException naming the first report whose input information (or, for a template, its
	// template relation) points at the object.
	private void checkUsed(Context context, String physicalId, boolean template) throws ReportServiceException {
		List<Map> reports;
		try {
			// One search reads every Report with its name and both selectables.
			reports = DomainObject.findObjects(context, "Report", new StringList(List.of("name", INPUT_INFORMATION, TEMPLATE_RELATION)));
		} catch (FrameworkException e) {
			throw new ReportServiceException(e);
		}
		for (Map<?, ?> report : reports) {
			// For a template, the relation counts even when the JSON cannot be parsed; for an
			// output format, only the JSON counts.
			boolean used = template && physicalId.equals(report.get(TEMPLATE_RELATION));
			try {
				// For example, with template true and P1 on the relation, used is already true, so
				// an unreadable JSON only logs at debug level.
				ReportInputInformation information = new ReportInputInformation(context, (String) report.get(INPUT_INFORMATION));
				used |= physicalId.equals(template ? information.getTemplateId() : information.getOutputFormatId());
			} catch (ReportServiceException e) {
				Logger.debug("Report {} has no input information", report.get("name"));
			}
			// The throw lies outside the inner try, whose catch of ReportServiceException would
			// otherwise also catch this subclass.
			if (used) {
				throw new ObjectUsedInReportException(physicalId + " is used in report " + report.get("name"));
			}
		}
	}

	// Has the engine write the report's document, checks it into the report and saves the generation data.
	public void generateReport(String reportDataId, ReportGenerationEnovia enovia) throws MatrixException, ReportGenerationException {
		// The saved duration is in whole seconds by integer division, so 2500 ms gives 2.
		long start = System.currentTimeMillis();
		// Closing the engine, on failure too, deletes a work folder it created; the checkin runs
		// inside the block while the document still exists.
		try (enovia) {
			File document = enovia.generate(getReportWithInputs(reportDataId));
			DomainObject report = new DomainObject(reportDataId);
			report.checkinFile(nfo.context, "generic", document);
			// Without post edition the status is Generated; with it, withChanges chooses
			// NeedPostEditionAndWithChanges over NeedPostEdition.
			Status status = !enovia.postEditionMode ? Status.Generated
					: enovia.withChanges ? Status.NeedPostEditionAndWithChanges : Status.NeedPostEdition;
			report.setAttributeValue(nfo.context, ReportDataServices.STATUS, status.name());
			report.setAttributeValue(nfo.context, ReportDataServices.DURATION, String.valueOf((System.currentTimeMillis() - start) / 1000));
			// Clears any message an earlier generation saved on the report.
			report.setAttributeValue(nfo.context, ReportDataServices.MESSAGE, "");
		}
	}
}
