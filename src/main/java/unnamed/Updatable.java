/*
 * Declares two methods: getStep returning an int, and advance.
 */
package unnamed;

public interface Updatable
{
    int getStep();
    
    void advance();
}
