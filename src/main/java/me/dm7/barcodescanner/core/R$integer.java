package me.dm7.barcodescanner.core;

/**
 * Integer resource ids for the viewfinder border's length and width. aapt makes no R for this
 * package, so they are the app's (its R holds the library's resources).
 */
public final class R$integer {

    public static final int viewfinder_border_length = online.lanvavex.app.R.integer.viewfinder_border_length;

    public static final int viewfinder_border_width = online.lanvavex.app.R.integer.viewfinder_border_width;
}
