package org.cylenor.willow.startup;

import com.bellalio.commons.store.Store;

import org.apache.commons.digester.Rule;
import org.cylenor.willow.core.StandardContext;

/**
 * Rule of the <code>store-entry/entry-key</code> element: hands the Store on
 * the top of the stack to the StandardContext below it, under the key in the
 * element's body (the driver name of the databases to use).
 */
public class SetStoreRule extends Rule {

    /**
     * Hand the Store to the StandardContext under the body text.
     *
     * @param namespace the namespace URI of the matching element
     * @param name the local name of the matching element
     * @param text The text of the body of this element
     */
    public void body(String namespace, String name, String text) throws Exception {
        Store store = (Store) digester.peek(0);
        StandardContext context = (StandardContext) digester.peek(1);
        context.setStore(text.trim(), store);
    }
}
