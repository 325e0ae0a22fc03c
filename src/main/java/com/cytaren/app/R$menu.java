/*
 * Holds the int ID of the single menu resource, main_menu.
 */
package com.cytaren.app;

public final class R$menu {
    public static final int main_menu = 2131361792;
}
