package com.m.expimp;

/**
 * Build information shown by the version and patch options.
 */
public class ProductConstants {
    public static final String VERSION = "1.0";

    /** names of the patch files applied to this build, one a line; none for this release */
    public static final String BUILD_PATCHFILES = "";

    private ProductConstants() {
    }
}
