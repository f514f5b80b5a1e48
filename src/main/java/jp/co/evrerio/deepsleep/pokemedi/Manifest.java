/*
 * Holds the string constant naming this package's C2D_MESSAGE permission.
 */
package jp.co.evrerio.deepsleep.pokemedi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.evrerio.deepsleep.pokemedi.permission.C2D_MESSAGE";
    }
}
