/*
 * Holds database entries keyed by vendor; the Digester adds one per database element and
 * DatabaseLoader then walks the vendor keys.
 */
package org.cylenor.willow.store;

import java.util.Enumeration;
import java.util.Hashtable;

public class DatabaseEntries {
	private Hashtable databaseEntries = new Hashtable(10);
	
	public void addDatabaseEntry(DatabaseEntry entry){
		// Entries lacking a vendor or driver are silently dropped; a repeated vendor replaces the
		// earlier entry.
		if (entry == null || entry.getVendor() == null || entry.getDriver() == null)
			return;
		databaseEntries.put(entry.getVendor(), entry);
	}
	
	public Enumeration entries(){
		return databaseEntries.keys();
	}
	
	public DatabaseEntry findDatabaseEntry(String vendor){
		return (DatabaseEntry)databaseEntries.get(vendor);
	}

}
