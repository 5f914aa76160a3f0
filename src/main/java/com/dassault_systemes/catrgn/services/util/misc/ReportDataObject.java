/*
 * Gives a report object as a CATRgnIReport: the constructor makes every database read once, from
 * the report and then from its template, and the getters only return the fields it filled.
 * ReportDataServices hands instances out by physical id, and a failed read surfaces as
 * MatrixException from the constructor.
 */
package com.dassault_systemes.catrgn.services.util.misc;

import java.util.List;

import com.dassault_systemes.catrgn.exceptions.ReportServiceException;
import com.dassault_systemes.catrgn.reportNav.services.CATRgnReportServices;
import com.dassault_systemes.catrgn.reportNav.services.ReportInputInformation;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.matrixone.apps.domain.DomainObject;

import matrix.db.Context;
import matrix.util.MatrixException;

// A report as loaded from its object: the template comes from the input information when it parses, else from the
// semantic relation of older reports.
public class ReportDataObject implements CATRgnIReport {
	private final String name;
	private String templateId;
	private String templateName;
	private String templateTitle;
	private String outputFormatId;
	/**
	 * Starts as an empty immutable list, so getInputs never gives null, even when the template id
	 * comes from the relation.
	 */
	private List<String> inputs = List.of();

	public ReportDataObject(Context context, String id) throws MatrixException {
		DomainObject report = new DomainObject(id);
		name = report.getInfo(context, "name");
		try {
			ReportInputInformation information = new ReportInputInformation(context, report.getInfo(context, CATRgnReportServices.INPUT_INFORMATION));
			templateId = information.getTemplateId();
			outputFormatId = information.getOutputFormatId();
			inputs = information.getInputs();
		} catch (ReportServiceException e) {
			// On this fallback only the template id is set: outputFormatId stays null and inputs
			// stays empty.
			templateId = report.getInfo(context, CATRgnReportServices.TEMPLATE_RELATION);
		}
		// An empty id from either source becomes null, so getTemplateId is either null or
		// non-empty; returning early leaves templateName and templateTitle null without opening a
		// template object.
		if (templateId == null || templateId.isEmpty()) {
			templateId = null;
			return;
		}
		DomainObject template = new DomainObject(templateId);
		templateName = template.getInfo(context, "format.file.name");
		templateTitle = template.getInfo(context, "attribute[Title]");
		// An empty Title attribute is kept as null, so getTemplateTitle gives null rather than ""
		// for a template without a title.
		if (templateTitle.isEmpty()) {
			templateTitle = null;
		}
	}

	public String getName() {
		return name;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public String getTemplateTitle() {
		return templateTitle;
	}

	public String getOutputFormatId() {
		return outputFormatId;
	}

	public List<String> getInputs() {
		return inputs;
	}
}
