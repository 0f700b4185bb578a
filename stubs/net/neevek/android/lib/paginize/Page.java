/* Stand-in for Paginize's Page (the Paginize library is not served by the registry): a ViewWrapper its activity shows on top of its page stack. Pages show and hide without animation here. */
package net.neevek.android.lib.paginize;

public abstract class Page extends ViewWrapper {
    public Page(PageActivity activity) {
        super(activity);
    }

    public void show() {
        show(true);
    }

    public void show(boolean animated) {
        getContext().pushPage(this);
    }

    protected void hide(boolean animated) {
        getContext().popPage(this);
    }
}
