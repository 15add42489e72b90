// Billing stand-in: no store is reached; the app is unpaid.
package com.altarel.billing;

/**
 * Billing stand-in: no store is reached here, so the app stays unpaid. Only a test's own call
 * may set IS_PREMIUM.
 */
public class BillingManager {
	public static boolean IS_PREMIUM = false;
}
