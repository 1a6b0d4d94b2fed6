package com.telralix.insight.scan.model;

import java.util.List;

/**
 * A provider of scan items.
 */
public interface ScanItemProvider
{

    /**
     * Returns the list of scan items provided by this object, never {@code null}.
     *
     * @return The list of scan items, never {@code null}.
     */
    List<? extends ScanItem> getItems();

}
