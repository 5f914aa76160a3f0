/*
 * Checked exception built from a message or from a wrapped cause alone.
 */
package com.dassault_systemes.catrgn.reportNav.services;

public class UnreachableObjectException extends Exception {
	public UnreachableObjectException(String message) {
		super(message);
	}

	public UnreachableObjectException(Throwable cause) {
		super(cause);
	}
}
