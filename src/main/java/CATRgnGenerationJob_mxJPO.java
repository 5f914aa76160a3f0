/*
 * Runs one report generation as a background job. The constructor unpacks the packed JPO arguments
 * to find the job object and its working directory. generateReport then reads name/value string
 * arguments and stores any argument error instead of throwing it, before handing off to
 * basicGenerateReport. That method opens the job, resolves notification, starts monitoring and
 * builds the generation engine. Only then does it rethrow a stored argument failure, so the
 * failure ends through the same path that updates job activity, monitoring state and the saved
 * generation message.
 */
import com.dassault_systemes.catrgn.connector.configuration.interfaces.ConnectorConfigurationFactory;
import com.dassault_systemes.catrgn.engine.report.generation.ReportGenerationEnovia;
import com.dassault_systemes.catrgn.engine.report.generation.util.JobUtil;
import com.dassault_systemes.catrgn.engine.report.generation.util.RGNUtil;
import com.dassault_systemes.catrgn.exceptions.ReportGenerationException;
import com.dassault_systemes.catrgn.exceptions.ReportServiceException;
import com.dassault_systemes.catrgn.i18n.I18nUtil;
import com.dassault_systemes.catrgn.pervasive.log.Logger;
import com.dassault_systemes.catrgn.pervasive.server.Cache;
import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;
import com.dassault_systemes.catrgn.reportNav.services.CATRgnReportServices;
import com.dassault_systemes.catrgn.reportNav.services.ReportGenerationMonitoring;
import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.dassault_systemes.catrgn.services.util.misc.ReportDataServices;
import com.dassault_systemes.catrgn.services.util.misc.RequestInfo;
import com.dassault_systemes.catrgn.services.util.nls.I18nServerContext;
import com.dassault_systemes.catrgn.services.util.preferences.PreferenceUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Job;
import com.matrixone.apps.domain.util.AbortedException;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Optional;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class CATRgnGenerationJob_mxJPO implements Job.BackgroundJob {

	/**
	 * Static, so ReportGenerationMonitoring instances obtained through the request info can be
	 * shared between job instances; compute builds a fresh one when the cache supplies no existing
	 * entry.
	 */
	private static Cache<ReportGenerationMonitoring> GENERATION_MONITORING = new Cache<ReportGenerationMonitoring>() {
		@Override
		protected ReportGenerationMonitoring compute(String key, RequestNfo nfo) throws Cache.CacheException {
			return new ReportGenerationMonitoring();
		}
	};

	// user job preference
	private static final String JOB_DO_NOTIFY = "preference_RGN_NotifyAfterGeneration";
	public Job job;
	String jobId;
	/**
	 * Defaults to false unless the withPostEdit argument sets it; copied onto the generation
	 * engine.
	 */
	boolean runPostEdition = false;
	boolean withChanges = false;
	private String reportDataId;
	/**
	 * Null means the notify argument was absent or not exactly "true" or "false";
	 * basicGenerateReport then resolves it from the user preference.
	 */
	private Boolean notify = null;
	private File workdir;
	// An argument failure, which ends the generation failed.
	private ReportGenerationException argumentFailure;

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public CATRgnGenerationJob_mxJPO(final Context context, final String[] args) throws Exception {
		// Makes code that loads classes through the thread context class loader use this program's
		// loader.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		final HashMap programMap = (HashMap) JPO.unpackArgs(args);
		jobId = (String) programMap.get("Job ID");
		job = (Job) DomainObject.newInstance(context, jobId);
		final String checkoutDirectory = (String) programMap.get("checkoutDirectory");
		// A checkoutDirectory argument overrides the job's own work directory.
		workdir = new File(checkoutDirectory != null ? checkoutDirectory : job.getWorkDir(context));
	}

	public void generateReport(final Context context, final String[] args) throws ReportServiceException, Cache.CacheException {
		String language = null;
		try {
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			// Runs before the argument loop, so it receives the reportDataId field as it stood
			// before this call.
			JobUtil.reconnectJobIfReexecuted(context, jobId, reportDataId);
			// Arguments alternate name and value, and each recognised name consumes the next
			// element. For example {"reportDataId","R1","withPostEdit","true"} sets reportDataId
			// to R1 and runPostEdition to true.
			for (final Iterator<String> iterator = Arrays.asList(args).iterator(); iterator.hasNext();) {
				switch (iterator.next()) {
					case "reportDataId":
						reportDataId = iterator.next();
						break;
					case "withPostEdit":
						runPostEdition = Boolean.parseBoolean(iterator.next());
						break;
					case "withChanges":
						withChanges = Boolean.parseBoolean(iterator.next());
						break;
					case "notify":
						String notifyParam = iterator.next();
						// Only the exact lowercase strings count; "TRUE" or "yes" leave notify
						// null, so the user preference decides.
						if (Arrays.asList("true", "false").contains(notifyParam)) {
							notify = Boolean.parseBoolean(notifyParam);
						}
						break;
					case "outputFormatName":
						String outputFileName = iterator.next();
						// The value is a file name in the work directory. It is checked out from
						// the job's Input files only when it is not already there and an Input
						// file has that exact name.
						final boolean outputFileAlreadyExists = new File(workdir, outputFileName).exists();
						if (!outputFileAlreadyExists) {
							// Check out the file if it is one of the job's input files
							if (job.getFiles(context, "Input").stream().anyMatch(file -> file.getName().equals(outputFileName))) {
								RGNUtil.checkoutFile(context, jobId, outputFileName, "Input", workdir.getAbsolutePath());
							}
						}
						break;
					case "language":
						language = iterator.next();
						break;
					default:
						// An unknown name stops parsing; the catch below records it instead of
						// propagating it.
						throw new ReportGenerationException("unexpected argument");
				}
			}
			if (reportDataId == null) {
				throw new ReportGenerationException("reportDataId argument expected");
			}
			if (language == null) {
				// For example, a French locale for France gives "fr-FR".
				language = context.getLocale().toLanguageTag();
			}
			ReportDataServices.saveGenerationMessage(context, reportDataId, "Running");
		} catch (MatrixException | ReportGenerationException e) {
			Logger.error(e.getMessage(), e);
			ReportDataServices.saveGenerationMessage(context, reportDataId, e.getMessage());
			// Stored rather than thrown, so basicGenerateReport still runs, with language possibly
			// still null if parsing stopped before it was set.
			argumentFailure = new ReportGenerationException(e.getMessage(), e);
		}
		basicGenerateReport(context, language);
	}

	private void basicGenerateReport(Context context, String language) throws Cache.CacheException, ReportServiceException {
		log("Generation Job: generated report started");
		RequestNfo nfo = RequestInfo.newInstanceForJPO(context, language, this);
		JobUtil.initializeBackgroundRequestInfoFor(nfo, reportDataId);
		CATRgnReportServices services = new CATRgnReportServices(nfo);
		I18nServerContext i18nCtx = services.i18nCtx;
		final ReportGenerationMonitoring monitoring = GENERATION_MONITORING.get(nfo);
		try {
			try {
				// A failure here is only warned about; generation goes on without it.
				job.open(context, true);
			} catch (MatrixException e) {
				Logger.warn("Cannot start Generation Job monitoring", e);
			}
			if (notify == null) {
				String userPreferenceProperty = new PreferenceUtil(nfo).getUserPreferenceProperty(JOB_DO_NOTIFY);
				// An empty preference, "true" in any case, or "1" turns notification on; for
				// example "0" or "false" turn it off.
				notify = userPreferenceProperty.isEmpty() || userPreferenceProperty.equalsIgnoreCase("true") || userPreferenceProperty.equals("1");
			}
			// Mark start of generation for job processing context information
			JobUtil.updateJobActivity(nfo, reportDataId, job, I18nUtil.STR_JOB_CREATE.get(i18nCtx), 0);
			JobUtil.updateJobActivity(nfo, reportDataId, job, I18nUtil.STR_JOB_RUN_GENERATION.get(i18nCtx), 0);
			// A non-numeric stored duration makes Integer.valueOf throw NumberFormatException,
			// which the catch below handles as a failure.
			int duration = reportDataId == null ? 0 : Integer.valueOf(ReportDataServices.getLastGenerationDuration(context, reportDataId));
			monitoring.monitorReportJob(nfo, i18nCtx.getLocale(), job, reportDataId, duration, notify, Thread.currentThread());
			@SuppressWarnings("resource")
			final ReportGenerationEnovia enovia = new ReportGenerationEnovia(nfo, ConnectorConfigurationFactory.newInstance(nfo), Optional.ofNullable(workdir));
			enovia.postEditionMode = runPostEdition; // set report creation post edition mode
			enovia.withChanges = withChanges;
			enovia.setLanguage(language);
			// Lets the engine stop the periodic refresh for this job when it chooses.
			enovia.stopMonitoring = () -> monitoring.disablePeriodicRefresh(context, jobId);
			// Thrown only here, after the job activity and monitoring have started, so the catch
			// below reports it as a failed job.
			if (argumentFailure != null) {
				throw argumentFailure;
			}
			// Run report generation
			services.generateReport(reportDataId, enovia);
			// test if the job was aborted then stop the report generation
			JobUtil.checkForAbort(context, job);
			// Mark end of generation for job processing context information
			monitoring.stopReportJobMonitoring(context, jobId, "Succeeded");
			final CATRgnIReport.GenerationStatus.Status status = ReportDataServices.getGenerationStatus(context, reportDataId).status();
			// Post-edition statuses are recorded by their own name; every other status marks the
			// job completed.
			switch (status) {
				case NeedPostEdition:
				case NeedPostEditionAndWithChanges:
					JobUtil.terminateJobActivity(nfo, reportDataId, status.toString());
					break;
				default:
					JobUtil.terminateJobActivity(nfo, reportDataId, Job.STATE_JOB_COMPLETED);
					break;
			}
		} catch (RuntimeException | Error | MatrixException | ReportGenerationException e) {
			Logger.error("Report job failed", e);
			String statusMessage = null;
			Throwable root = e;
			Throwable current = e;
			// Walks the cause chain. root ends as the deepest cause, and statusMessage is the
			// first non-null message from the outermost exception down, using toString for
			// MatrixException. For example, a ReportGenerationException("x") wrapping a
			// MatrixException gives "x", with the MatrixException as root.
			while (current != null) {
				root = current;
				if (statusMessage == null) {
					statusMessage = (current instanceof MatrixException) ? current.toString() : current.getMessage();
				}
				current = current.getCause();
			}
			if (statusMessage == null || statusMessage.isEmpty()) {
				// Falls back to the localized failure text, with colons turned into spaces.
				statusMessage = I18nUtil.STR_GEN_DOC_CREATION_FAILURE.get(i18nCtx).replace(':', ' ');
			}
			if (jobExists(context)) {
				// Abort is judged by the deepest cause, so a wrapped AbortedException or
				// InterruptedException still counts as an abort.
				if (root instanceof AbortedException || root instanceof InterruptedException) {
					statusMessage = I18nUtil.STR_JOB_ABORTED_STATUS.get(i18nCtx);
					error("Generation Job: Generation aborted", e);
					JobUtil.terminateJobActivity(nfo, reportDataId, statusMessage);
					monitoring.stopReportJobMonitoring(context, jobId, "Aborted");
				} else {
					error("Generation Job: Generation failed", e);
					JobUtil.terminateJobActivity(nfo, reportDataId, statusMessage);
					monitoring.stopReportJobMonitoring(context, jobId, "Failed");
				}
			} else {
				// When the job no longer exists, only the log records the error; the generation
				// message is still saved below.
				error("Generation Job: An error occured", e);
			}
			ReportDataServices.saveGenerationMessage(context, reportDataId, statusMessage);
		}
		log("Generation Job: generated report ended");
	}

	/**
	 * A MatrixException while testing is treated as if the job does not exist.
	 */
	private boolean jobExists(Context context) {
		try {
			return job.exists(context);
		} catch (MatrixException e) {
			Logger.error("Cannot test job {}", job);
			return false;
		}
	}

	/**
	 * Prefixes debug messages with the job's name so that lines from concurrent jobs can be told
	 * apart.
	 */
	private void log(String message) {
		Logger.debug("[JOB {}] ### RGN {}", getJob().getName(), message);
	}

	/**
	 * Same prefix as log, passing the throwable on to the error log.
	 */
	private void error(String message, Throwable t) {
		Logger.error("[JOB {}] ### RGN {}", getJob().getName(), message, t);
	}
}
