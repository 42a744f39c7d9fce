/*
 * Declares a static init method whose body is empty, so calling it has no effect.
 */
package dev.square.players;

public class PlayerInit {

    public static void init() {

    }

}
