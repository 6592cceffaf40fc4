package com.ibm.java.diagnostics.memory.analyzer.util;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sun.management.HotSpotDiagnosticMXBean;

/**
 * A small program whose heap the util queries read: orders with items, a map of
 * customers, a tree map, a linked list, duplicated strings and some garbage. It dumps its
 * own heap (unreachable objects included) to the file named by its argument.
 */
public class SampleHeap {
	static class Item {
		final String name;
		final byte[] payload;

		Item(String name, int size) {
			this.name = name;
			this.payload = new byte[size];
		}
	}

	static class Order {
		final String id;
		final List<Item> items = new ArrayList<Item>();

		Order(String id) {
			this.id = id;
		}
	}

	static final List<Order> ORDERS = new ArrayList<Order>();
	static final Map<String, String> CUSTOMERS = new HashMap<String, String>();
	static final TreeMap<String, Integer> RANKS = new TreeMap<String, Integer>();
	static final LinkedList<String> QUEUE = new LinkedList<String>();

	public static void main(String[] args) throws Exception {
		for (int i = 0; i < 3; i++) {
			Order order = new Order("order-" + i);
			// Order i gets i + 1 items of 1000, 2000, ... bytes; new String gives each item its
			// own "widget" copy, six in all, which the duplicate-strings test counts.
			for (int j = 0; j <= i; j++) order.items.add(new Item(new String("widget"), 1000 * (j + 1)));
			ORDERS.add(order);
		}
		// i % 2 alternates the cities, so customer-3 maps to city-1.
		for (int i = 0; i < 5; i++) CUSTOMERS.put("customer-" + i, "city-" + (i % 2));
		for (int i = 0; i < 4; i++) RANKS.put("rank-" + i, i);
		for (int i = 0; i < 3; i++) QUEUE.add("job-" + i);
		Order garbage = new Order("garbage");
		garbage.items.add(new Item("lost", 64));
		// Dropping the only reference leaves this order unreachable.
		garbage = null;
		// With live set to false the dump keeps unreachable objects, so the garbage order stays in
		// the file.
		ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(args[0], false);
	}
}
