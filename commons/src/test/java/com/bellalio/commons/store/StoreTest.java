/*
 * Checks two rules of Store: setType refuses null and unrecognised names while keeping the type
 * set before, and toString shows the URL and driver class but leaves the password out.
 */
package com.bellalio.commons.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StoreTest {

    @Test
    public void setTypeRefusesNullAndUnknownTypes() {
        Store store = new Store();
        store.setType(Store.TYPE_DATA_SOURCE);
        String[] refused = { null, "Oracle", "datasource" };
        for (int i = 0; i < refused.length; i++) {
            try {
                store.setType(refused[i]);
                // Reached only if setType accepted the value; the refused value becomes the
                // failure message.
                fail(refused[i]);
            } catch (IllegalArgumentException e) {
                assertEquals(Store.TYPE_DATA_SOURCE, store.getType());
            }
        }
    }

    @Test
    public void toStringLeavesThePasswordOut() {
        String text = new Store("XML", "jdbc:x", "sa", "secret", "org.x.Driver").toString();
        assertTrue(text, text.contains("url=jdbc:x") && text.contains("driverClass=org.x.Driver"));
        assertFalse(text, text.contains("secret"));
    }
}
