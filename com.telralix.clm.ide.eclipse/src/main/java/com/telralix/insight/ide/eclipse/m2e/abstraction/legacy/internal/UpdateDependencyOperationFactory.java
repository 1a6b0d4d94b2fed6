/*
 * Creates a fresh, unconfigured UpdateDependencyOperation for each value, which the operation
 * keeps and returns from getFindAssociate.
 */
package com.telralix.insight.ide.eclipse.m2e.abstraction.legacy.internal;

import com.telralix.clm.ide.eclipse.m2e.api.IUpdateDependencyOperationFactory;

public class UpdateDependencyOperationFactory<T> implements IUpdateDependencyOperationFactory<T> {

	@Override
	public UpdateDependencyOperation<T> getOperation(T o) {
		return new UpdateDependencyOperation<>(o);
	}

}
