/*
 * Reads a report's saved status and message from an ObjectDataContainer that loaded this id. It
 * renders them as plain text for reports or as HTML for pages.
 */
package com.dassault_systemes.catrgn.reportNav.services.jpo;

import com.dassault_systemes.catrgn.i18n.I18nContext;
import com.dassault_systemes.catrgn.i18n.I18nUtil;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.dassault_systemes.catrgn.services.util.misc.ReportDataServices;

// The generation status of a report.
public class ReportInfoSupplier implements DisplaySupplier {
	private final String id;

	public ReportInfoSupplier(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	private CATRgnIReport.GenerationStatus.Status status(ObjectDataContainer container) {
		// An empty saved status gives NotGenerated, and an unknown name makes Status.valueOf throw
		// IllegalArgumentException.
		return CATRgnIReport.GenerationStatus.of(container.get(id, "attribute[" + ReportDataServices.STATUS + "]")).status();
	}

	// The status image, titled with its label; the label alone with reportFormat.
	public String getDisplay(RequestNfo nfo, I18nContext i18n, boolean reportFormat, ObjectDataContainer container) {
		CATRgnIReport.GenerationStatus.Status status = status(container);
		String label = I18nUtil.getStatusNLS(status).get(i18n);
		// The image name follows the enum name, for example iconStatusGenerated.png; only the
		// title text is HTML-escaped.
		return reportFormat ? label
				: "<img src=\"../CATRgnReport/images/iconStatus" + status + ".png\" title=\"" + DisplayUtil.encodeForHTML(label) + "\"/>";
	}

	// The status label, and the last generation message when there is one.
	public String getInformation(RequestNfo nfo, I18nContext i18n, boolean reportFormat, ObjectDataContainer container) {
		String information = I18nUtil.getStatusNLS(status(container)).get(i18n);
		String message = container.get(id, "attribute[" + ReportDataServices.MESSAGE + "]");
		if (!message.isEmpty()) {
			// For example, Failed with the message Disk full gives the label of status.Failed, a
			// colon, then Disk full.
			information += ": " + message;
		}
		// Only the page form is HTML-escaped, and the whole text at once.
		return reportFormat ? information : DisplayUtil.encodeForHTML(information);
	}
}
