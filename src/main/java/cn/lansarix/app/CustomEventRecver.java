/*
 * Callback through which a view reports its id, a position and text.
 */
package cn.lansarix.app;

public interface CustomEventRecver {
    public abstract void onEvent(int id,int loc,String text);
}
