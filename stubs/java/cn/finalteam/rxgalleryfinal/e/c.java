// Stand-in for RxGalleryFinal's result subscriber (decompiled short name e.c): b(event) receives the pick result.
package cn.finalteam.rxgalleryfinal.e;

public abstract class c {

    protected abstract void b(Object event) throws Exception;

    public final void deliver(Object event) {
        try {
            b(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
