package com.example;

/** Test heap: the example class of the Maximo name resolver. */
public class MyClass {
	/**
	 * The static field keeps one instance reachable, with its name field set.
	 */
	static MyClass instance = new MyClass();

	String nameField = "example name";
}
