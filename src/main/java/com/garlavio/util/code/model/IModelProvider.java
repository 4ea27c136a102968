/*
 * Contract for supplying the list of Model objects. CachedModelProvider wraps any implementation
 * to reuse its first result.
 */
package com.garlavio.util.code.model;

import java.util.List;

public interface IModelProvider {

	/**
	 * 提供model列表
	 */
	List<Model> provide();
	
}
