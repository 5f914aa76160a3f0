/*
 * Turns one report into a document file in a work folder. The folder is either the one handed in
 * or a temporary one that this class creates and later deletes. generate checks out the template
 * and reads each of its selectables from each input object through the ConnectorConfiguration. It
 * fills the output format's layout with the results and writes the document next to the layout.
 * close, reached here through try-with-resources in CATRgnReportServices, removes only a folder
 * this class created.
 */
package com.dassault_systemes.catrgn.engine.report.generation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import com.dassault_systemes.catrgn.connector.configuration.interfaces.ConnectorConfiguration;
import com.dassault_systemes.catrgn.engine.report.generation.util.RGNUtil;
import com.dassault_systemes.catrgn.exceptions.ReportGenerationException;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport;

import matrix.util.MatrixException;

// The engine: writes a report's document in the work folder from its output format's layout, where ${date} becomes
// the date and ${rows} one line an input object, holding the values of the template's selectables.
public class ReportGenerationEnovia implements AutoCloseable {
	/**
	 * Not set in this class; CATRgnReportServices.generateReport reads postEditionMode and
	 * withChanges after generate to choose the saved status.
	 */
	public boolean postEditionMode;
	public boolean withChanges;
	/**
	 * Runs once after the document is written and only on success; the default does nothing.
	 */
	public Runnable stopMonitoring = () -> {
	};
	private final RequestNfo nfo;
	private final ConnectorConfiguration configuration;
	private final File workdir;
	/**
	 * True only when the constructor created the folder, which is what allows close to delete it.
	 */
	private final boolean ownWorkdir;
	private String language;

	public ReportGenerationEnovia(RequestNfo nfo, ConnectorConfiguration configuration, Optional<File> workdir) throws ReportGenerationException {
		this.nfo = nfo;
		this.configuration = configuration;
		ownWorkdir = workdir.isEmpty();
		try {
			this.workdir = ownWorkdir ? Files.createTempDirectory("catrgn").toFile() : workdir.get();
		} catch (IOException e) {
			throw new ReportGenerationException("Cannot make a work folder", e);
		}
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Thread.interrupted also clears the flag, so the interrupt is consumed here and reported as a
	 * ReportGenerationException that wraps an InterruptedException.
	 */
	private static void checkInterrupted() throws ReportGenerationException {
		if (Thread.interrupted()) {
			throw new ReportGenerationException("Report generation interrupted", new InterruptedException());
		}
	}

	public File generate(CATRgnIReport report) throws MatrixException, ReportGenerationException {
		checkInterrupted();
		if (report.getOutputFormatId() == null || report.getTemplateId() == null) {
			throw new ReportGenerationException("Report " + report.getName() + " names no output format or no template");
		}
		String layoutName = configuration.getInfo(report.getOutputFormatId(), "format.file.name");
		File layout = new File(workdir, layoutName);
		// The layout is looked up only in the work folder; generate never fetches it, so it must
		// already be there.
		if (!layout.exists()) {
			throw new ReportGenerationException("Output format file " + layoutName + " is not in the work folder " + workdir);
		}
		RGNUtil.checkoutFile(nfo.context, report.getTemplateId(), report.getTemplateName(), "generic", workdir.getPath());
		try {
			// Each non-blank line of the checked-out template is one selectable, read in file
			// order.
			List<String> selects = Files.readAllLines(new File(workdir, report.getTemplateName()).toPath());
			selects.removeIf(String::isBlank);
			List<String> rows = new ArrayList<>();
			for (String input : report.getInputs()) {
				// Checking once per input lets an interrupt, such as the one
				// ReportGenerationMonitoring sends on abort, stop a long run between objects.
				checkInterrupted();
				List<String> values = new ArrayList<>();
				for (String select : selects) {
					values.add(configuration.getInfo(input, select));
				}
				// For example, the selectables name and current on one object give a row with the
				// name, a tab, then the value of current.
				rows.add(String.join("\t", values));
			}
			// The date is today's date from this JVM's clock, in long localized form, using the
			// language tag given to setLanguage.
			String date = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale.forLanguageTag(language)).format(LocalDate.now());
			int extension = layoutName.lastIndexOf('.');
			// A report named Weekly with the layout out.html gives Weekly.html, while the layout
			// a.tar.gz keeps only .gz, and a layout name with no dot adds no extension.
			File document = new File(workdir, report.getName() + (extension < 0 ? "" : layoutName.substring(extension)));
			// ${date} is replaced before ${rows}, so a value containing the text ${date} stays as
			// it is; every occurrence of each placeholder is replaced.
			Files.writeString(document.toPath(), Files.readString(layout.toPath()).replace("${date}", date).replace("${rows}", String.join("\n", rows)));
			stopMonitoring.run();
			return document;
		} catch (IOException e) {
			throw new ReportGenerationException("Cannot write report " + report.getName(), e);
		}
	}

	// Removes the work folder when it made it itself.
	public void close() {
		if (ownWorkdir) {
			for (File file : workdir.listFiles()) {
				file.delete();
			}
			workdir.delete();
		}
	}
}
