/*
 * Shows the localized unreachable label, and on pages adds the exception's reason as an escaped
 * tooltip.
 */
package com.dassault_systemes.catrgn.reportNav.services.jpo;

import com.dassault_systemes.catrgn.i18n.I18nContext;
import com.dassault_systemes.catrgn.i18n.I18nUtil;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;

// The cell of a report whose template cannot be reached: the unreachable label, titled with why.
public class UnreachableReportInfo implements DisplaySupplier {
	private final String reason;

	public UnreachableReportInfo(String physicalId, Exception e) {
		// The cause's message wins when there is a cause; a null message is shown as the text
		// null.
		reason = (e.getCause() != null ? e.getCause() : e).getMessage();
	}

	public String getId() {
		// With no id, ObjectDataContainer loads no row for this cell.
		return null;
	}

	public String getDisplay(RequestNfo nfo, I18nContext i18n, boolean reportFormat, ObjectDataContainer container) {
		String label = I18nUtil.STR_UNREACHABLE.get(i18n);
		return reportFormat ? label : "<span title=\"" + DisplayUtil.encodeForHTML(String.valueOf(reason)) + "\">" + label + "</span>";
	}
}
