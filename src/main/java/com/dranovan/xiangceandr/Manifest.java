/*
 * Exposes one custom permission name, scoped under the app's package, as a string constant.
 */
package com.dranovan.xiangceandr;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dranovan.xiangceandr.permission.JPUSH_MESSAGE";
    }
}
