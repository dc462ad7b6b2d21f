/*
 * Holds integer constants naming three viewfinder colors: border, laser and mask.
 */
package me.dm7.barcodescanner.core;

public final class R$color {

    public static final int viewfinder_border = 2131100015;

    public static final int viewfinder_laser = 2131100016;

    public static final int viewfinder_mask = 2131100017;
}
