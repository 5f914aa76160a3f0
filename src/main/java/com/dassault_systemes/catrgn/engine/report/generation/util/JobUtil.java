/*
 * Keeps a background generation job's progress attributes and its report data in step. The calls
 * follow the job's life: reconnect resets a job that ran before, initialize fills the request
 * info, update writes each step, checkForAbort polls for an abort, and terminate sets the final
 * status.
 */
package com.dassault_systemes.catrgn.engine.report.generation.util;

import com.dassault_systemes.catrgn.exceptions.ReportServiceException;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.dassault_systemes.catrgn.services.util.misc.ReportDataServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.AbortedException;

import matrix.db.Context;
import matrix.util.MatrixException;

// What a generation job shows of its progress.
public final class JobUtil {
	private static final String PROGRESS_LOG = "Progress Log";
	private static final String PERCENT_COMPLETE = "Percent Complete";
	private static final String COMPLETION_STATUS = "Completion Status";

	// Clears what an earlier run left on the job.
	public static void reconnectJobIfReexecuted(Context context, String jobId, String reportDataId) throws MatrixException {
		DomainObject job = new DomainObject(jobId);
		// A non-empty completion status marks a job that already ran; only then are its log,
		// status and percent reset.
		if (!job.getInfo(context, "attribute[" + COMPLETION_STATUS + "]").isEmpty()) {
			job.setAttributeValue(context, COMPLETION_STATUS, "");
			job.setAttributeValue(context, PROGRESS_LOG, "");
			job.setAttributeValue(context, PERCENT_COMPLETE, "0");
		}
	}

	/**
	 * nfo.caller must be a Job.BackgroundJob, or the cast throws ClassCastException; the nfo.job
	 * set here is what terminateJobActivity later uses.
	 */
	public static void initializeBackgroundRequestInfoFor(RequestNfo nfo, String reportDataId) {
		nfo.reportDataId = reportDataId;
		nfo.job = ((Job.BackgroundJob) nfo.caller).getJob();
	}

	// Shows the step on the job and, when there is a report, as its message.
	public static void updateJobActivity(RequestNfo nfo, String reportDataId, Job job, String message, int percent) throws MatrixException, ReportServiceException {
		job.setAttributeValue(nfo.context, PROGRESS_LOG, message);
		job.setAttributeValue(nfo.context, PERCENT_COMPLETE, String.valueOf(percent));
		// The same message goes to the job's log and to the report data object named by
		// reportDataId.
		ReportDataServices.saveGenerationMessage(nfo.context, reportDataId, message);
	}

	/**
	 * Throws AbortedException when Abort Requested reads TRUE in any letter case;
	 * ReportGenerationMonitoring turns this into a thread interrupt.
	 */
	public static void checkForAbort(Context context, Job job) throws MatrixException {
		if ("TRUE".equalsIgnoreCase(job.getInfo(context, "attribute[Abort Requested]"))) {
			throw new AbortedException("Abort requested on job " + job.getName());
		}
	}

	/**
	 * Depends on nfo.job, so initializeBackgroundRequestInfoFor must run first; the percent is set
	 * to 100 whatever the status is.
	 */
	public static void terminateJobActivity(RequestNfo nfo, String reportDataId, String status) throws ReportServiceException {
		try {
			nfo.job.setAttributeValue(nfo.context, COMPLETION_STATUS, status);
			nfo.job.setAttributeValue(nfo.context, PERCENT_COMPLETE, "100");
		} catch (MatrixException e) {
			throw new ReportServiceException("Cannot end job " + nfo.job.getName(), e);
		}
	}
}
