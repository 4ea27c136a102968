/*
 * Builds a list of Model entries from an injected Properties object once Spring calls
 * afterPropertiesSet, pairing each property name with its value. A list passed to setModelList is
 * kept, and the property entries are appended to it. With no properties set, the list stays as
 * injected, possibly null.
 */
package com.garlavio.util.code.model;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;

public abstract class AbstractModelProvider implements IModelProvider, InitializingBean {

	private List<Model> modelList;
			
	private Properties properties; 

	@Override
	public void afterPropertiesSet() throws Exception {
		if (properties != null) {
			if (modelList == null) {
				modelList = Lists.newArrayListWithExpectedSize(properties.size());
			}
			// stringPropertyNames returns a set, so the order of entries in the list does not
			// follow the order of keys in the source.
			for (String key : properties.stringPropertyNames()) {
				modelList.add(new Model(key, properties.get(key)));
			}
		}
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties modelProperties) {
		this.properties = modelProperties;
	}

	public List<Model> getModelList() {
		return modelList;
	}


	public void setModelList(List<Model> modelList) {
		this.modelList = modelList;
	}

}
