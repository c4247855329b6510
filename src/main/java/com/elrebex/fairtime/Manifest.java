/*
 * Holds the app's C2D_MESSAGE permission string for code references.
 */
package com.elrebex.fairtime;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.elrebex.fairtime.permission.C2D_MESSAGE";
    }
}
