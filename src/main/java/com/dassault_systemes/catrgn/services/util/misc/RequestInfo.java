/*
 * Builds the RequestNfo that JPO entry points pass on, filling its context, language and calling
 * object.
 */
package com.dassault_systemes.catrgn.services.util.misc;

import com.dassault_systemes.catrgn.pervasive.server.RequestNfo;

import matrix.db.Context;

public final class RequestInfo {
	// A null language stands for the context's own.
	public static RequestNfo newInstanceForJPO(Context context, String language, Object jpo) {
		RequestNfo nfo = new RequestNfo();
		nfo.context = context;
		// The fallback is the context locale as a BCP 47 tag, so Locale.FRANCE gives "fr-FR".
		nfo.language = language != null ? language : context.getLocale().toLanguageTag();
		nfo.caller = jpo;
		return nfo;
	}
}
