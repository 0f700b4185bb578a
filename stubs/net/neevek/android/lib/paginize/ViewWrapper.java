/*
 * Stand-in for Paginize's ViewWrapper (the Paginize library is not served by the registry): a page's
 * view and the hooks its activity calls. The view is built from the annotations: the layout of
 * @PageLayoutName on the base class, each subclass's @InsertPageLayoutByName layout inserted under
 * its parent id, then each @InjectViewByName field set to the view of that id name.
 */
package net.neevek.android.lib.paginize;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.neevek.android.lib.paginize.annotation.InjectViewByName;
import net.neevek.android.lib.paginize.annotation.InsertPageLayoutByName;
import net.neevek.android.lib.paginize.annotation.PageLayoutName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class ViewWrapper {
    private final PageActivity context;
    private View view;

    public ViewWrapper(PageActivity activity) {
        context = activity;
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = getClass(); c != ViewWrapper.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            PageLayoutName layout = c.getAnnotation(PageLayoutName.class);
            InsertPageLayoutByName insert = c.getAnnotation(InsertPageLayoutByName.class);
            if (layout != null) {
                view = activity.getLayoutInflater().inflate(idOf(layout.value(), "layout"), null);
            } else if (insert != null) {
                ViewGroup parent = (ViewGroup) view.findViewById(idOf(insert.parent(), "id"));
                activity.getLayoutInflater().inflate(idOf(insert.value(), "layout"), parent, true);
            }
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                InjectViewByName inject = field.getAnnotation(InjectViewByName.class);
                if (inject != null) {
                    field.setAccessible(true);
                    try {
                        field.set(this, findViewById(idOf(inject.value(), "id")));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private int idOf(String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no " + type + " named " + name);
        }
        return id;
    }

    public PageActivity getContext() {
        return context;
    }

    public View getView() {
        return view;
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    /** a layout inflated apart from the page's view, for example a list header */
    protected View lazyInitializeLayout(int layoutResId) {
        return context.getLayoutInflater().inflate(layoutResId, null, false);
    }

    /** the page is pushed on the stack, not yet visible */
    public void onShow() {
    }

    /** the page is on top of the stack and visible */
    public void onShown() {
    }

    /** the page is popped off the stack */
    public void onHidden() {
    }

    /** the page above this one is popped; arg is what it hands back (none here) */
    public void onUncover(Object arg) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
