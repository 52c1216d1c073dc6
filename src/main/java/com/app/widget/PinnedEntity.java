/*
 * Serializable holder of a count, a map value and three names, with public fields only.
 */
package com.app.widget;

import java.io.Serializable;

public class PinnedEntity implements Serializable {
    private static final long serialVersionUID = -7735864071762405929L;

    public int mCount;
    public int mMap;

    public String mMidderName;
    public String mLeftName;
    public String mRightName;
}
