/*
 * Pairs a session with a locale for the i18n layer; getLocale returns the record's locale
 * component.
 */
package com.dassault_systemes.catrgn.services.util.nls;

import java.util.Locale;

import com.dassault_systemes.catrgn.i18n.I18nContext;

import matrix.db.Context;

public record I18nServerContext(Context context, Locale locale) implements I18nContext {
	public Locale getLocale() {
		return locale;
	}
}
