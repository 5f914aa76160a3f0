/*
 * Supplies the locale that an I18nUtil Message uses to choose its bundle.
 */
package com.dassault_systemes.catrgn.i18n;

import java.util.Locale;

public interface I18nContext {
	Locale getLocale();
}
