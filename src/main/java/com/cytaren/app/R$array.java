/*
 * Assigns int IDs to three array resources, 2131230720 through 2131230722.
 */
package com.cytaren.app;

public final class R$array {
    public static final int UMageList = 2131230721;
    public static final int UMgenderList = 2131230722;
    public static final int maxdownload = 2131230720;
}
