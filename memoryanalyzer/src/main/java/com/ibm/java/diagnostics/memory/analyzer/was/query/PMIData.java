/*
 * Reports the PMI data held in a WebSphere heap dump as one titled text section per PMI module. It
 * finds the PmiRegistry class, reads its moduleRoot, then that root's children tree map, and for
 * each child's instance lists the class-specific names of the entries
 * PMIModuleAggregate.getDataTableValues returns. Section titles come from getModuleName, which
 * maps the instance's heap class to a resolver class and calls that class's getName(IObject) by
 * reflection. A missing registry, root, value list or instance adds an explanatory section instead
 * of failing.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi.PMIModuleAggregate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("PMI Data")
@Category("IBM Extensions/WebSphere Application Server")
@Help("Provides a report of the PMI data in the application instance\n\n")
public class PMIData implements IQuery {
	
	@Argument
	public ISnapshot snapshot;

	public IResult execute(IProgressListener listener) throws Exception {
		String apiName = new String("com.ibm.ws.pmi.server.PmiRegistry");
		IClass pmiRegistry = null;
		String resultText = new String();
		SectionSpec result = new SectionSpec("PMI Data");
		
		// Useful to know about in case we encounter an issue
		if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
			// Added first so the warning heads the report when the dump probably lacks object
			// contents.
			result.add(MATHelper.getPHDWarningSpec());
		}
		
		// Look up the desired class entry
		Collection<IClass> classesColl = snapshot.getClassesByName(apiName, false);
        if (classesColl != null) {
            // Only the first class found under that name is used.
            Object[] classesArray = classesColl.toArray().clone();
            pmiRegistry = (IClass) classesArray[0];
        }
		
        // A null registry here also covers a null collection from getClassesByName.
        if (pmiRegistry == null) {
        	// PmiRegistry class not found
			result.add(new QuerySpec("No PMI Registry Found", new TextResult("No PMI Registry was found in the dump file.")));
        } else {
			resultText = "";
			// Get PMI Module Root value				
			IObject moduleRoot = (IObject)pmiRegistry.resolveValue("moduleRoot");
			if (moduleRoot != null) {
				// Get the moduleRootChildren Tree Map value
				IObject moduleRootChildren = ((IObject)moduleRoot.resolveValue("children"));

				// Make an array with the value Objects inside the Children Tree Map
				IObject[] values = MATHelper.getValuesFromTreeMap(moduleRootChildren);

				// When getValuesFromTreeMap gives null, a single error section replaces the
				// per-module sections.
				if (values != null) {
					// Do any of the child objects have a PMI table?
					for (IObject value : values) {
						// Reset per module so each section holds only that module's entries.
						resultText = "";
						if (value != null) {
							// Get the instance value
							IObject instance = ((IObject)value.resolveValue("instance"));
							// A child without an instance is reported as an error section and the
							// loop moves on to the next child.
							if (instance != null) {
								String name = getModuleName(instance);
								IObject[] tableValues = PMIModuleAggregate.getDataTableValues(instance);
								// A module with no table values still gets a section, saying no
								// data is stored.
								if (tableValues != null) {
									for (IObject object : tableValues) {
										if (object != null) {
											// Rows are joined with <br> because the TextResult
											// below is built with its HTML flag set.
											resultText += object.getClassSpecificName() + "<br>\n";
										}
									}
									result.add(new QuerySpec(name, new TextResult(resultText, true)));
								} else {
									result.add(new QuerySpec(name, new TextResult("No data stored<br>\n", true)));
								}
								
							} else {
								result.add(new QuerySpec("Error", new TextResult("Null instance from moduleRootChildren value", true)));
							}
						} else {
							result.add(new QuerySpec("Error", new TextResult("Null value from moduleRootChildren values", true)));
						}
			}
				} else {
					result.add(new QuerySpec("Error", new TextResult("No values from moduleRootChildren", true)));
				}
		} else {
				// No PMI data was found. Is PMI disabled?
				result.add(new QuerySpec("No PMI Data Found", new TextResult("No PMI data was found in the dump file. Is PMI disabled?")));
			}
        }
		return result;
	}
	
	/**
	 * Any reflection failure yields a title rather than an exception, so one odd module never
	 * stops the report; most of the catch branches use the exception message as that title.
	 */
	private String getModuleName(IObject instance) {
		try {
			Class moduleClass = moduleTypeLookup(instance);
			Method getNameMethod = moduleClass.getDeclaredMethod("getName",IObject.class);
			// Invokes getName(IObject) declared on the resolver class, passing the heap instance
			// as its argument.
			return (String)getNameMethod.invoke(moduleClass, instance);
		} catch (SecurityException e) {
			e.printStackTrace();
			return new String(" Elvis");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return e.getMessage();
		} catch (NullPointerException e) {
			// Unlisted module type: the type name becomes the section title
			return e.getMessage();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return e.getMessage();
		}
		
	}
	
	/**
	 * This lookup throws NullPointerException carrying the type name for any unlisted heap class
	 * or a resolver class that is not found. getModuleName catches that exception and uses the
	 * type name as the section title.
	 */
	private Class moduleTypeLookup(IObject instance) {
		// Matching is on the exact heap class name, so subclasses of the listed PMI types are not
		// recognised.
		String type = instance.getClazz().getName();
		
		try {
			// Each listed WebSphere PMI class maps to one resolver class, loaded by name from this
			// plugin's package.
			if (type.equals(new String("com.ibm.ws.pmi.factory.StatsGroupImpl"))) {
				return (Class.forName("com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi.PMIStatsGroupImpl"));
			} else if (type.equals(new String("com.ibm.ws.pmi.factory.StatsInstanceImpl"))) {
				return (Class.forName("com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi.PMIStatsInstanceImpl"));
			} else if (type.equals(new String("com.ibm.ws.pmi.server.ModuleAggregate"))) {
				return (Class.forName("com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi.PMIModuleAggregate"));
			} else if (type.equals(new String("com.ibm.ws.pmi.server.modules.RuntimeModule"))) {
				return (Class.forName("com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi.PMIRuntimeModule"));
			} else if (type.equals(new String("com.ibm.ws.pmi.server.modules.SystemModule"))) {
				return (Class.forName("com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi.PMISystemModule"));
			} else if (type.equals(new String("com.ibm.ws.pmi.server.modules.OrbPerfModule"))) {
				return (Class.forName("com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi.PMIOrbPerfModule"));
			} else if (type.equals(new String("com.ibm.ws.pmi.server.modules.TransactionModule"))) {
				return (Class.forName("com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi.PMITransactionModule"));
			} 
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		throw new NullPointerException(type);
	}
}
