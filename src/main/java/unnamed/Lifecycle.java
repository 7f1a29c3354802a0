/*
 * Declares two callbacks, onEnter and onExit, which take no arguments and return nothing.
 */
package unnamed;

public interface Lifecycle {
    void onEnter();

    void onExit();
}
