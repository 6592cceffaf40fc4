/*
 * make() builds two Orders model instances and one Customers instance and keeps them in the static
 * keep array so they stay reachable for the heap dump. Each instance's Variables chain ends in an
 * Object array of Variable wrappers around TaggedData.
 */
package com.bowstreet.webapp.engine;

import com.bowstreet.services.base.TaggedData;

/** Test heap: model instances (two of model Orders, one of Customers) and their variables. */
public class WebAppInstanceDataExternalizable {
	static Object[] keep;

	public static void make() {
		keep = new Object[] { new WebAppInstanceDataExternalizable("Orders", 3000, 1000),
				new WebAppInstanceDataExternalizable("Orders", 2000), new WebAppInstanceDataExternalizable("Customers", 500) };
	}

	WebApp webApp = new WebApp();
	Variables variables = new Variables();

	WebAppInstanceDataExternalizable(String model, int... sizes) {
		webApp.modelName = model;
		// The array has one slot more than sizes, so its last element stays null.
		variables.variables.list.data = new Object[sizes.length + 1];
		for (int i = 0; i < sizes.length; i++) variables.variables.list.data[i] = new Variable(new TaggedData(sizes[i]));
	}

	static class WebApp {
		String modelName;
	}

	static class Variables {
		VariableList variables = new VariableList();
	}

	static class VariableList {
		DataList list = new DataList();
	}

	static class DataList {
		Object[] data;
	}

	static class Variable {
		Object value;

		Variable(Object value) {
			this.value = value;
		}
	}
}
