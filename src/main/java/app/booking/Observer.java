/*
 * Callback whose onUpdate does nothing here; subclasses may override it.
 */
package app.booking;

public class Observer {
    public void onUpdate(int id) {
    }
}
