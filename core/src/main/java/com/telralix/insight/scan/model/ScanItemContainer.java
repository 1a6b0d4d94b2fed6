package com.telralix.insight.scan.model;

/**
 * A container for scan items.
 */
public interface ScanItemContainer
	extends ScanItemProvider
{

	/**
	 * Adds the specified scan item.
	 * 
	 * @param item The scan item to add, may be {@code null} to ignore.
	 */
	void addItem( ScanItem item );

}
