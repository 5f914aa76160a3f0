/*
 * Checked exception that LicenseServices throws when a context lacks a product licence.
 */
package com.dassault_systemes.catrgn.exceptions;

public class LicenseException extends Exception {
	public LicenseException(String message) {
		super(message);
	}
}
