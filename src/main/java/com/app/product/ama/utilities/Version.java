/*
 * Holds two integer constants, both set to 1.
 */
package com.app.product.ama.utilities;

public class Version {

    public static final int VERSION = 1;
    public static final int S_VERSION = 1;
}
