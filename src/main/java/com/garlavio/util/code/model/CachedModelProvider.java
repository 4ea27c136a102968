/*
 * Wraps another IModelProvider and remembers its first non-null result, so later provide calls
 * return the same list without asking the wrapped provider again.
 */
package com.garlavio.util.code.model;

import java.util.List;

public class CachedModelProvider implements IModelProvider {

	private IModelProvider modelProvider;
	
	private volatile List<Model> cachedModels;
	
	public CachedModelProvider(IModelProvider modelProvider) {
		this.modelProvider = modelProvider;
	}
	
	public IModelProvider getModelProvider() {
		return modelProvider;
	}

	@Override
	public List<Model> provide() {
		// Double-checked locking on the volatile field. The unlocked read skips the lock once the
		// list is filled, and the locked re-check stops two threads from both calling the
		// delegate. A null result is not cached, so the delegate is asked again on the next call.
		if (cachedModels == null) {
			synchronized (this) {				
				if (cachedModels == null) {
					cachedModels = modelProvider.provide();
				}
			}
		}
		return cachedModels;
	}

}
