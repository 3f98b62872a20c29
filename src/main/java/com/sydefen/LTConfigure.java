/*
 * Holds mutable process-wide settings: an SDK version number and the current company version.
 */
package com.sydefen;

import com.sydefen.entity.CompanyVersion;

public class LTConfigure {

    /**
     * change current sdk version
     */
    public static int SDK_VERSION = 1484098865;

    public static CompanyVersion CURRENT_COMPANY = CompanyVersion.LANGTAO_PUSH_V2;
}
