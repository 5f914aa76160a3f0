/*
 * Runs the report generation job end to end on the example data: generate builds the job's
 * argument list and runs it through Host. Each test then checks what the run left in the data
 * file, namely the output document, the report and job attributes, and the per-person
 * notifications. Cases cover a normal run, post-edition statuses with the notify flag, bad
 * arguments and a missing file, two ways to abort, and the monitoring thread.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.dassault_systemes.catrgn.reportNav.services.ReportGenerationMonitoring;
import com.dassault_systemes.catrgn.services.util.misc.RequestInfo;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Job;

import matrix.db.Context;
import matrix.db.Host;
import org.junit.jupiter.api.Test;

// The generation job, run as the job framework runs it.
class CATRgnGenerationJobTest extends OnExample {
	private void generate(Context context, String... args) throws Exception {
		// Job id J1, the program and its method come first, then the name/value pairs given, so
		// generate(alice, "reportDataId", "R1") passes J1, CATRgnGenerationJob, generateReport,
		// reportDataId, R1.
		String[] jobArgs = new String[args.length + 3];
		jobArgs[0] = "J1";
		jobArgs[1] = "CATRgnGenerationJob";
		jobArgs[2] = "generateReport";
		System.arraycopy(args, 0, jobArgs, 3, args.length);
		Host.run(context, "job", jobArgs);
	}

	private String info(String id, String select) throws Exception {
		// Reads are always made in alice's session, whichever session ran the job.
		return new DomainObject(id).getInfo(alice, select);
	}

	private int notifications(Context context) throws Exception {
		// Counts the notifications stored under the user's person entry; the count grows over a
		// test, since each run appends to the same array.
		return context.store(data -> data.getJSONObject("admin").getJSONObject("person").getJSONObject(context.getUser()).getJSONArray("notifications").length());
	}

	@Test
	void generatesTheReportDocument() throws Exception {
		generate(alice, "reportDataId", "R1", "outputFormatName", "layout.txt", "language", "fr");
		// The header is expected to carry today's date in the long French format, matching the
		// language argument fr.
		String date = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(Locale.FRENCH).format(LocalDate.now());
		assertEquals("Parts report of " + date + "\n\nBolt M6\t0.01\tHex bolt\nBracket\t0.35\tSteel bracket\n",
				Files.readString(dir.resolve("files/R1/Weekly Parts.txt")));
		assertEquals("Weekly Parts.txt", info("R1", "format.file.name"));
		assertEquals("Generated", info("R1", "attribute[ReportGenerationStatus]"));
		assertEquals("", info("R1", "attribute[ReportGenerationMessage]"));
		assertEquals("0", info("R1", "attribute[ReportGenerationDuration]"));
		assertEquals("Completed", info("J1", "attribute[Completion Status]"));
		assertEquals("100", info("J1", "attribute[Percent Complete]"));
		// The report column page reads back the status this run saved.
		assertEquals("R1: Generated", Host.run(alice, "column", "CATRgnReport", "getReportInfo", "R1"));
		// Without a notify argument alice is notified once, while bob in the next test is not, so
		// the default differs between these two users.
		assertEquals(1, notifications(alice));
	}

	@Test
	void postEditionAndNotification() throws Exception {
		// notify false overrides alice's default, so no notification is added.
		generate(alice, "reportDataId", "R1", "withPostEdit", "true", "outputFormatName", "layout.txt", "notify", "false");
		assertEquals("NeedPostEdition", info("R1", "attribute[ReportGenerationStatus]"));
		assertEquals("NeedPostEdition", info("J1", "attribute[Completion Status]"));
		assertEquals(0, notifications(alice));
		// TRUE in upper case counts as true; since the count accumulates, 1 means only this run
		// notified.
		generate(alice, "reportDataId", "R1", "withPostEdit", "true", "withChanges", "true", "outputFormatName", "layout.txt", "notify", "TRUE");
		assertEquals("NeedPostEditionAndWithChanges", info("J1", "attribute[Completion Status]"));
		assertEquals(1, notifications(alice));
		Context bob = session("bob");
		generate(bob, "reportDataId", "R1", "outputFormatName", "layout.txt");
		// bob gets nothing without notify, unlike alice in the first test.
		assertEquals(0, notifications(bob));
		generate(bob, "reportDataId", "R1", "outputFormatName", "layout.txt", "notify", "true");
		assertEquals(1, notifications(bob));
	}

	@Test
	void failuresEndTheJobWithTheirMessage() throws Exception {
		generate(alice, "reportDataId", "R1", "outputFormatName", "other.txt");
		// A failure leaves its message on the report, copies the same text into the job's
		// Completion Status and leaves the report status empty.
		assertTrue(info("R1", "attribute[ReportGenerationMessage]").startsWith("Output format file layout.txt is not in the work folder"));
		assertEquals(info("R1", "attribute[ReportGenerationMessage]"), info("J1", "attribute[Completion Status]"));
		assertEquals("", info("R1", "attribute[ReportGenerationStatus]"));
		generate(alice, "outputFormatName", "layout.txt");
		// Without reportDataId only the job's Completion Status is checked.
		assertEquals("reportDataId argument expected", info("J1", "attribute[Completion Status]"));
		// format is not an accepted argument name, and the refusal reaches both the job and the
		// report.
		generate(alice, "reportDataId", "R1", "format", "pdf", "outputFormatName", "layout.txt");
		assertEquals("unexpected argument", info("J1", "attribute[Completion Status]"));
		assertEquals("unexpected argument", info("R1", "attribute[ReportGenerationMessage]"));
		assertEquals("", info("R1", "attribute[ReportGenerationStatus]"));
		// Each of the three failed runs notified alice once.
		assertEquals(3, notifications(alice));
	}

	@Test
	void abortEndsTheJobAborted() throws Exception {
		// With the test thread's interrupt flag set before the run, both the job and the report
		// are expected to end Aborted.
		Thread.currentThread().interrupt();
		generate(alice, "reportDataId", "R1", "outputFormatName", "layout.txt");
		assertEquals("Aborted", info("J1", "attribute[Completion Status]"));
		assertEquals("Aborted", info("R1", "attribute[ReportGenerationMessage]"));
		// The second way to abort is the job's Abort Requested attribute; Completion Status is
		// cleared first, so Aborted must come from this run.
		new DomainObject("J1").setAttributeValue(alice, "Abort Requested", "TRUE");
		new DomainObject("J1").setAttributeValue(alice, "Completion Status", "");
		generate(alice, "reportDataId", "R1", "outputFormatName", "layout.txt");
		assertEquals("Aborted", info("J1", "attribute[Completion Status]"));
	}

	@Test
	void monitoringRefreshesThePercentAndInterruptsOnAbort() throws Exception {
		// The cast needs newInstance to give a Job, which it does for objects of type Job.
		Job job = (Job) DomainObject.newInstance(alice, "J1");
		RequestNfo nfo = RequestInfo.newInstanceForJPO(alice, null, null);
		ReportGenerationMonitoring monitoring = new ReportGenerationMonitoring();
		// A thread that sleeps ten seconds unless interrupted; returning on interrupt lets join
		// show the abort.
		Thread generation = new Thread(() -> {
			try {
				Thread.sleep(10_000);
			} catch (InterruptedException e) {
				return;
			}
		});
		generation.start();
		monitoring.monitorReportJob(nfo, Locale.ENGLISH, job, "R1", 2, false, generation);
		// Once Abort Requested is set, the monitoring is expected to interrupt the thread and to
		// have written a Percent Complete of at least 50.
		job.setAttributeValue(alice, "Abort Requested", "TRUE");
		// Waits at most three seconds, far less than the thread's sleep, so the thread can only be
		// dead if it was interrupted.
		generation.join(3000);
		assertTrue(!generation.isAlive());
		assertTrue(Integer.parseInt(info("J1", "attribute[Percent Complete]")) >= 50);
		// Stops the monitoring of J1 with the final status Aborted.
		monitoring.stopReportJobMonitoring(alice, "J1", "Aborted");
	}
}
