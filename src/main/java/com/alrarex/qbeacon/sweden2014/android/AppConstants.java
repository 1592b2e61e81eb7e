/*
 * Collects the values the app shares: preference keys that App passes to AppUtils to store the
 * user's details, the JSON lists of new and sent points and one-shot flags; fixed calendar
 * instants bounding the contest and the two promotion windows; and small enums for dialogs,
 * loading display, promotions and code checks. The static block fills in the calendars when the
 * class loads, so every reader sees the set values.
 */
package com.alrarex.qbeacon.sweden2014.android;

import java.util.Calendar;
import java.util.Locale;

/**
 * Constants used in the application
 * 
 */
public final class AppConstants {

    /** locales */
    public static final Locale usLocale = new Locale("us", "US");

    public static final Locale defaultLocale = new Locale("us", "US");

    public static final String EMAIL = "email";

    public static final String NAME = "name";

    public static final String SURNAME = "surname";

    public static final String SENT_CODES = "sent_codes";

    /**
     * Key for the JSON list of points not yet sent; App reads and rewrites it only while holding
     * its lock, alongside SENT_CODES.
     */
    public static final String NEW_CODES = "new_codes";

    public static final String IS_CONFIRMED = "is_confirmed";

    public static final String IS_PROMO_TEZZLE_AVAILABLE = "promo_tezzle_available";

    public static final String IS_PROMO_GALAPAGOS_AVAILABLE = "promo_galapagos_available";

    public static final String IS_CONTEST_END_NOTIFICATION_SHOWN = "contest_end_notification_shown";

    // Contest start variables
    public static final Calendar contestStart = Calendar.getInstance();

    // Contest stop variables
    public static final Calendar contestEndDate = Calendar.getInstance();

    // Promo start/end dates
    public static final Calendar promoWindow1Start = Calendar.getInstance();

    public static final Calendar promoWindow1End = Calendar.getInstance();

    public static final Calendar promoWindow2Start = Calendar.getInstance();

    public static final Calendar promoWindow2End = Calendar.getInstance();

    static {
        // Calendar.getInstance uses the device's default time zone, and set keeps the milliseconds
        // from load time, so each bound is local time plus up to a second.
        contestStart.set(2014, Calendar.APRIL, 3, 0, 0, 0);
        contestEndDate.set(2014, Calendar.APRIL, 3, 14, 0, 0);

        promoWindow1Start.set(2014, Calendar.APRIL, 2, 9, 0, 0);
        promoWindow1End.set(2014, Calendar.APRIL, 2, 17, 0, 0);
        promoWindow2Start.set(2014, Calendar.APRIL, 3, 9, 0, 0);
        promoWindow2End.set(2014, Calendar.APRIL, 3, 15, 0, 0);
    }

    /**
     * The enum PromotionType.
     */
    public enum PromotionType {
        /**
         * App sends the ordinal as the promotion extra and uses it as the notification id, so
         * reordering these values changes both.
         */
        TEZZLE,
        SIGHT,
        CUSTOM, 
        GALAPAGOS,
        NO_PROMOTION
    }

    /**
     * The enum DialogType.
     */
    public enum DialogType {
        ERROR, 
        ERROR_BACK, 
        CONFIRMATION, 
        CONFIRMATION_BACK, 
        NOTE_DIALOG
        
    }

    /**
     * The enum LoadingMode.
     */
    public enum LoadingMode {
        DIALOG, 

        SPINNER, 

        NONE
    }
    
    public static enum CodeValidity {
        VALID,
        INVALID,
        INACTIVE;
    }
}
