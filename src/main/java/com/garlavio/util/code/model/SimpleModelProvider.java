/*
 * Returns the inherited model list as it is, adding nothing.
 */
package com.garlavio.util.code.model;

import java.util.List;

public class SimpleModelProvider extends AbstractModelProvider implements IModelProvider {

    @Override
    public List<Model> provide() {
        return super.getModelList();
    }
}
