/*
 * Declares a two-step teardown: stop something, then release it.
 */
package unnamed;

public interface Releasable {

    void stop();

    void release();
}
