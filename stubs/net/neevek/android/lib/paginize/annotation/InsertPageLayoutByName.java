/* Stand-in for Paginize's annotation (the Paginize library is not served by the registry): the layout named value is inserted into the view whose id is named parent, in the layout of the page's base class. */
package net.neevek.android.lib.paginize.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InsertPageLayoutByName {
    String value();

    String parent();
}
