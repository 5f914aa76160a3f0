/*
 * Holds one entry per job, keyed by the job's object id in a concurrent map, with its scheduler,
 * locale and notify flag. monitorReportJob starts the schedule, and disablePeriodicRefresh stops
 * it but keeps the entry. stopReportJobMonitoring stops it, removes the entry and sends the mail
 * if one was asked for.
 */
package com.dassault_systemes.catrgn.reportNav.services;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.dassault_systemes.catrgn.engine.report.generation.util.JobUtil;
import com.dassault_systemes.catrgn.exceptions.ReportServiceException;
import com.dassault_systemes.catrgn.i18n.I18nContext;
import com.dassault_systemes.catrgn.i18n.I18nUtil;
import com.dassault_systemes.catrgn.pervasive.log.Logger;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.AbortedException;
import com.matrixone.apps.domain.util.MailUtil;

import matrix.db.Context;
import matrix.util.MatrixException;

// Watches running generation jobs: refreshes their percent each second and interrupts the generating thread when an
// abort is requested; notifies the user at the end when asked to.
public class ReportGenerationMonitoring {
	private record Monitoring(ScheduledExecutorService refresh, Job job, Locale locale, boolean notifyUser) {
	}

	private final Map<String, Monitoring> jobs = new ConcurrentHashMap<>();

	public void monitorReportJob(RequestNfo nfo, Locale locale, Job job, String reportDataId, int duration, boolean notify, Thread thread) {
		long start = System.currentTimeMillis();
		ScheduledExecutorService refresh = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread refreshThread = new Thread(runnable, "RGN job monitoring " + job.getName());
			// A daemon thread, so a refresh still scheduled does not keep the JVM running.
			refreshThread.setDaemon(true);
			return refreshThread;
		});
		refresh.scheduleAtFixedRate(() -> {
			try {
				// With a duration of 60 and 30000 ms elapsed, 30000/10/60 gives 50; a duration of
				// 0 or less counts as 1, and the shown value stays at most 99.
				long percent = (System.currentTimeMillis() - start) / 10 / Math.max(duration, 1);
				job.setAttributeValue(nfo.context, "Percent Complete", String.valueOf(Math.min(percent, 99)));
				JobUtil.checkForAbort(nfo.context, job);
			} catch (AbortedException e) {
				// Interrupts the thread the caller passed in; ReportGenerationEnovia notices it at
				// its next interrupt check, and the refresh keeps running.
				thread.interrupt();
			} catch (MatrixException e) {
				// Any other failure is logged, and the next second tries again.
				Logger.warn("Cannot refresh job {}", job.getName(), e);
			}
		}, 1, 1, TimeUnit.SECONDS);
		// Keyed by object id, which the jobId given to the other methods must match.
		jobs.put(job.getObjectId(), new Monitoring(refresh, job, locale, notify));
	}

	public void disablePeriodicRefresh(Context context, String jobId) {
		Monitoring monitoring = jobs.get(jobId);
		// An unknown id is ignored.
		if (monitoring != null) {
			monitoring.refresh().shutdownNow();
		}
	}

	public void stopReportJobMonitoring(Context context, String jobId, String status) throws ReportServiceException {
		disablePeriodicRefresh(context, jobId);
		Monitoring monitoring = jobs.remove(jobId);
		if (monitoring != null && monitoring.notifyUser()) {
			// The locale saved at start, not the caller's, chooses the mail's language.
			I18nContext i18n = monitoring::locale;
			String name = monitoring.job().getName();
			try {
				// Sent to the context's user; both texts carry the job name, and the body also
				// carries the status.
				MailUtil.sendNotification(context, context.getUser(), I18nUtil.STR_JOB_NOTIFICATION_SUBJECT.get(i18n, name),
						I18nUtil.STR_JOB_NOTIFICATION_TEXT.get(i18n, name, status));
			} catch (MatrixException e) {
				throw new ReportServiceException("Cannot notify " + context.getUser() + " of job " + name, e);
			}
		}
	}
}
