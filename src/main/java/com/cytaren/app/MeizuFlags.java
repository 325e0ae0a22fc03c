/*
 * Holds the isMeizu flag that AppStart sets before opening the main screen.
 */
package com.cytaren.app;

public final class MeizuFlags
{
    public static boolean isMeizu;

    static
    {
        MeizuFlags.isMeizu = false;
    }
}
