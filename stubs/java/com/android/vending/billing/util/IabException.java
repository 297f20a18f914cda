/*
 * Stand-in for IabException of Google Play's in-app billing helper (package
 * com.android.vending.billing.util, not served by any registry): the checked exception an
 * inventory query may throw. The stand-in IabHelper never throws it.
 */
package com.android.vending.billing.util;

public class IabException extends Exception {
}
