package de.dravozo.util;

import de.dravozo.DataObject;

/**
 * Implemented by classes that wrap a {@code DataObject}.
 */
public interface DataObjectAccess {

    /**
     * @return the wrapped data object
     */
    DataObject getDataObject();
}
