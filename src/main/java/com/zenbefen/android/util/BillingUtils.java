package com.zenbefen.android.util;

/**
 * Energy purchases: the purchase types queried and the energy a bought product adds.
 */
public final class BillingUtils {

    /**
     * Purchase types queried for unconsumed purchases; energy is sold as one-time in-app products.
     */
    public static final String[] SKUS = {"inapp"};

    private BillingUtils() {
    }

    /**
     * An energy product id ends with the amount it adds, for example "energy_1000" adds 1000.
     * Returns 0 for an id without a trailing number.
     */
    public static int getEnergyAmount(String sku) {
        if (sku == null) {
            return 0;
        }
        int start = sku.length();
        while (start > 0 && Character.isDigit(sku.charAt(start - 1))) {
            start--;
        }
        if (start == sku.length()) {
            return 0;
        }
        return Integer.parseInt(sku.substring(start));
    }
}
