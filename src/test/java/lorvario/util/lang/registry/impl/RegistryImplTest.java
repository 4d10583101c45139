/*
 * Checks that a registry from create rejects a second equal element with IllegalArgumentException
 * and a null with NullPointerException. One from createDuplicatesAllowed keeps both copies.
 */
package lorvario.util.lang.registry.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import lorvario.util.lang.registry.Registry;

public class RegistryImplTest {

	@Test
	public void aDefaultRegistryRefusesNullsAndDuplicatesUnlessAllowed() {
		Registry<String> registry = RegistryImpl.create();
		registry.add("a");
		try {
			registry.add("a");
			fail("duplicate added");
		} catch (IllegalArgumentException expected) {
		}
		try {
			registry.add(null);
			fail("null added");
		} catch (NullPointerException expected) {
		}
		// Neither refused add may leave anything behind, so the size stays 1.
		assertEquals(1, registry.size());

		Registry<String> duplicates = RegistryImpl.createDuplicatesAllowed();
		duplicates.add("a");
		duplicates.add("a");
		assertEquals(2, duplicates.size());
	}
}
