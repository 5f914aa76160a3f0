/*
 * Makes one ReportInfoSupplier per report id and loads their data through the parent constructor.
 */
package com.dassault_systemes.catrgn.reportNav.services.jpo;

import java.util.Arrays;
import java.util.List;

import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;

import matrix.util.MatrixException;

// The data of the listed reports, one ReportInfoSupplier a report.
public class ReportDataContainer extends ObjectDataContainer {
	private final List<ReportInfoSupplier> reports;

	public ReportDataContainer(RequestNfo nfo, String[] ids) throws MatrixException {
		this(nfo, Arrays.stream(ids).map(ReportInfoSupplier::new).toList());
	}

	/**
	 * The public constructor builds the list once and passes it here, so super loads the same
	 * suppliers that reports keeps.
	 */
	private ReportDataContainer(RequestNfo nfo, List<ReportInfoSupplier> reports) throws MatrixException {
		super(nfo, reports);
		this.reports = reports;
	}

	public List<ReportInfoSupplier> getReports() {
		return reports;
	}
}
