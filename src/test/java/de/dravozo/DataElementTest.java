/*
 * Checks that locking a data object marks every element immutable, including the object and list
 * entity elements created with a null value.
 */
package de.dravozo;

import static org.junit.Assert.assertTrue;

import de.dravozo.markup.DravozoElementFactory;

import org.junit.Test;

public class DataElementTest {

	@Test
	public void lockingAnObjectWithEmptyNestedElementsLocksThemAll() {
		DataObject data = new DataObject("Route");
		data.addElement(new DataElement("position", null, DravozoElementFactory.TYPE_OBJECTENTITY));
		data.addElement(new DataElement("stops", null, DravozoElementFactory.TYPE_LISTENTITY));
		data.addElement(new DataElement("speed", new Double(1), DravozoElementFactory.TYPE_ABSOLUTE));
		// Lock runs after all elements are added; the loop then checks each element by index and
		// names a failing one in the message.
		data.lock();
		for (int i = 0; i < data.size(); i++)
			assertTrue(data.getElement(i).getName(), data.getElement(i).isImmutable());
	}
}
