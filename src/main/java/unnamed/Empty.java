/*
 * Declares a package-private class with no fields and an empty no-argument constructor.
 */
package unnamed;

class Empty {

    public Empty() {
    }
}
