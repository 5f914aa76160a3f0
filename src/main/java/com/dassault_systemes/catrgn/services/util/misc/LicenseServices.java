/*
 * Each public check names one product code and throws LicenseException, naming the product and
 * user, when the context is not licensed for it; success returns nothing.
 */
package com.dassault_systemes.catrgn.services.util.misc;

import com.dassault_systemes.catrgn.exceptions.LicenseException;

import matrix.db.Context;

// The licence checks of the report generator's products.
public final class LicenseServices {
	public static void rgnAccessCheck(Context context) throws LicenseException {
		check(context, "RGN");
	}

	public static void rgrCheck(Context context) throws LicenseException {
		check(context, "RGR");
	}

	public static void rgdCheck(Context context) throws LicenseException {
		check(context, "RGD");
	}

	private static void check(Context context, String product) throws LicenseException {
		if (!context.isLicensed(product)) {
			throw new LicenseException("No licence granted for product " + product + " to " + context.getUser());
		}
	}
}
