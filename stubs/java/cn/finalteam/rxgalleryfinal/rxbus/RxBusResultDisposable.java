// Stand-in for RxGalleryFinal's result subscriber: onEvent(event) receives the pick result.
package cn.finalteam.rxgalleryfinal.rxbus;

public abstract class RxBusResultDisposable<T> {

    protected abstract void onEvent(T event) throws Exception;

    public final void deliver(T event) {
        try {
            onEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
