/*
 * Each Message defers its lookup until get is called with an I18nContext, so one constant serves
 * every locale. message builds such lookups from a bundle key, and getStatusNLS derives that key
 * from a status. getFrameworkPolicyNLS instead reads a separate properties file.
 */
package com.dassault_systemes.catrgn.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import com.dassault_systemes.catrgn.reportNav.services.interfaces.CATRgnIReport.GenerationStatus.Status;

// The report generator's strings, read from messages.properties in the language of the context.
public final class I18nUtil {
	public interface Message {
		String get(I18nContext context);

		/**
		 * Fills {0}, {1} and so on of the looked-up pattern through MessageFormat, where a single
		 * quote in a pattern must be doubled to appear.
		 */
		default String get(I18nContext context, Object... args) {
			return MessageFormat.format(get(context), args);
		}
	}

	public static final Message STR_JOB_CREATE = message("job.create");
	public static final Message STR_JOB_RUN_GENERATION = message("job.runGeneration");
	public static final Message STR_JOB_ABORTED_STATUS = message("job.aborted");
	public static final Message STR_JOB_NOTIFICATION_SUBJECT = message("job.notification.subject");
	public static final Message STR_JOB_NOTIFICATION_TEXT = message("job.notification.text");
	public static final Message STR_GEN_DOC_CREATION_FAILURE = message("generation.failure");
	public static final Message STR_DOWNLOAD_TOOLTIP = message("tooltip.download");
	public static final Message STR_CHECKOUT_TOOLTIP = message("tooltip.checkout");
	public static final Message STR_CHECKIN_TOOLTIP = message("tooltip.checkin");
	public static final Message STR_UPDATE_TOOLTIP = message("tooltip.update");
	public static final Message STR_UNREACHABLE = message("report.unreachable");

	private static Message message(String key) {
		// The bundle is fetched again on each get, and a key missing from it raises
		// MissingResourceException.
		return context -> ResourceBundle.getBundle("com.dassault_systemes.catrgn.i18n.messages", context.getLocale()).getString(key);
	}

	public static Message getStatusNLS(Status status) {
		// The key is status. followed by the enum name, for example status.NeedPostEdition.
		return message("status." + status);
	}

	// The label of a policy in the host framework's properties, or the policy name where it has none.
	public static Message getFrameworkPolicyNLS(String policy) {
		// The properties file is read again on each get, and the label does not depend on the
		// context's locale.
		return context -> {
			Properties labels = new Properties();
			try (InputStream in = I18nUtil.class.getResourceAsStream("/framework.properties")) {
				labels.load(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// Spaces become underscores, so the policy Report Policy is looked up as
			// Policy.Report_Policy.
			return labels.getProperty("Policy." + policy.replace(' ', '_'), policy);
		};
	}
}
