/*
 * Callback that receives the outcome of an operation as a boxed Boolean.
 */
package app.kai.colornote.Interfaces;

public interface Result {
    void toastResult(Boolean result);
}
