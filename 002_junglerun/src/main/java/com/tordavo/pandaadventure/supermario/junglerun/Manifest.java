/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package com.tordavo.pandaadventure.supermario.junglerun;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.classic.sboy.adventure.game.permission.C2D_MESSAGE";

    }
}
