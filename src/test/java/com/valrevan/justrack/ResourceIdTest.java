/*
 * Walks every nested class of R by reflection. For each int field that the resources also define
 * under the same type and name, it checks that getIdentifier returns the same id.
 */
package com.valrevan.justrack;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

	/** Every R constant that res/ defines resolves to the id R.java gives it. */
	@Test
	public void definedResourcesKeepTheirIdsFromR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				// Array fields fail this type check and are skipped.
				if (f.getType() != int.class) {
					continue;
				}
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.valrevan.justrack");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "." + f.getName(), f.getInt(null), id);
					checked++;
				}
			}
		}
		// At least one id must have been compared, so a walk that matches nothing cannot pass.
		assertEquals(true, checked > 0);
	}
}
