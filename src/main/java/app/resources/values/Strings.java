/*
 * Re-exposes the SDK's R.string ids for the support screens' titles, sending and album errors, and
 * the purchase-problem texts, so their code refers to this class.
 */
package app.resources.values;

import com.galnotra.sdk.R;

/** The texts of the support screens. */
public final class Strings {
    public static final int dk__title_home = R.string.dk__title_home;
    public static final int dk__title_submit_ticket = R.string.dk__title_submit_ticket;
    public static final int dk__title_image = R.string.dk__title_image;
    public static final int dk__title_chat = R.string.dk__title_chat;
    public static final int dk__sending = R.string.dk__sending;
    public static final int dk__error_submit = R.string.dk__error_submit;
    public static final int dk__failed_to_open_album = R.string.dk__failed_to_open_album;
    public static final int dk__failed_to_open_album_first = R.string.dk__failed_to_open_album_first;
    public static final int dk__add_image = R.string.dk__add_image;
    /**
     * These two point at R.string names without the dk__ prefix; renaming either resource means
     * changing the right-hand side here too.
     */
    public static final int PurchaseProblems = R.string.PurchaseProblems;
    public static final int I_am_having_problems_with_a_purchase = R.string.I_am_having_problems_with_a_purchase;

    /**
     * Not instantiable: the class only holds constants.
     */
    private Strings() {
    }
}
