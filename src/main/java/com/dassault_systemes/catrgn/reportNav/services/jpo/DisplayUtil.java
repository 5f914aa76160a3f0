/*
 * Escapes five HTML-special characters, with & first so the entities made afterwards are not
 * escaped again: < becomes &lt;, not &amp;lt;.
 */
package com.dassault_systemes.catrgn.reportNav.services.jpo;

public final class DisplayUtil {
	public static String encodeForHTML(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
