/*
 * Gives code in this package BarcodeScannerView's styleable array and each attribute's index under
 * this package's own R name, with every field read from the app's generated R. The array goes to
 * obtainStyledAttributes, and the indices read values out of the TypedArray it returns.
 */
package me.dm7.barcodescanner.core;

/**
 * The attributes of BarcodeScannerView and their indices, as the app's R holds them (aapt makes no R
 * for this package).
 */
public final class R$styleable {

    /**
     * Holds the same array object as the app's R, not a copy. The order of its attribute ids is
     * what the index constants below point into.
     */
    public static final int[] BarcodeScannerView = online.lanvavex.app.R.styleable.BarcodeScannerView;

    /**
     * An index is valid only against the array above from that same R.
     */
    public static final int BarcodeScannerView_shouldScaleToFill = online.lanvavex.app.R.styleable.BarcodeScannerView_shouldScaleToFill;

    public static final int BarcodeScannerView_laserEnabled = online.lanvavex.app.R.styleable.BarcodeScannerView_laserEnabled;

    public static final int BarcodeScannerView_laserColor = online.lanvavex.app.R.styleable.BarcodeScannerView_laserColor;

    public static final int BarcodeScannerView_borderColor = online.lanvavex.app.R.styleable.BarcodeScannerView_borderColor;

    public static final int BarcodeScannerView_maskColor = online.lanvavex.app.R.styleable.BarcodeScannerView_maskColor;

    public static final int BarcodeScannerView_borderWidth = online.lanvavex.app.R.styleable.BarcodeScannerView_borderWidth;

    public static final int BarcodeScannerView_borderLength = online.lanvavex.app.R.styleable.BarcodeScannerView_borderLength;

    public static final int BarcodeScannerView_roundedCorner = online.lanvavex.app.R.styleable.BarcodeScannerView_roundedCorner;

    public static final int BarcodeScannerView_cornerRadius = online.lanvavex.app.R.styleable.BarcodeScannerView_cornerRadius;

    public static final int BarcodeScannerView_squaredFinder = online.lanvavex.app.R.styleable.BarcodeScannerView_squaredFinder;

    public static final int BarcodeScannerView_borderAlpha = online.lanvavex.app.R.styleable.BarcodeScannerView_borderAlpha;

    public static final int BarcodeScannerView_finderOffset = online.lanvavex.app.R.styleable.BarcodeScannerView_finderOffset;
}
