/*
 * Builds an Eclipse Memory Analyzer report of the WebSphere ESB applications found in a heap
 * snapshot. execute starts from each managed module object returned by
 * WESBUtils.findWESBApplications and follows outbound references by class name. From these it
 * gathers each application's context root and class loader, and each module's libraries, business
 * object parsing mode, components and import/export bindings. It stores them in ApplicationObject
 * and ModuleObject holders keyed by application name, then writes an HTML table sorted by that
 * name. The process methods render one module row each, listing exports, then components, then
 * imports, and read the injected snapshot field, so they only work once MAT has set it.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.ApplicationObject;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.BindingObject;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.ComponentObject;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.ModuleObject;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.mat.SnapshotException;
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
import org.eclipse.mat.util.IProgressListener;

/**
 * The Name, Category and Help annotations give the title, menu location and help text MAT shows
 * for this query.
 */
@SuppressWarnings("restriction")
@Name("WESB Application Overview")
@Category("IBM Extensions/WebSphere Enterprise Service Bus")
@Help("Provides overview information about deployed WebSphere Enterprise Service Bus applications\n\n")
public class Applications implements IQuery {

	/**
	 * Injected by MAT before execute runs; the process methods also read it to turn object ids
	 * into links, so they depend on it being set.
	 */
	@Argument
	public ISnapshot snapshot; // current snapshot

	public static final String CLAZZ_WAS_PRODUCT = "com.ibm.websphere.product.WASProduct";

	/**
	 * Works in two phases: first it walks the object graph of every managed module into
	 * applicationsMap, then it renders that map as one HTML table. Each lookup is a
	 * BasePlugin.findOutboundObjectsByClass or getOutboundReferentIds call, and each returns ids
	 * that are fed to the next lookup. Missing objects therefore just produce empty loops rather
	 * than errors.
	 */
	public IResult execute(IProgressListener listener) throws Exception {

		// Create the result to return
		SectionSpec result = new SectionSpec("WESB - Applications");
		// The warning section is added before any results so it appears at the top of the report
		// when the dump probably lacks memory contents.
		if (MATHelper.isProbablyMissingMemoryContents(snapshot)) {
			result.add(MATHelper.getPHDWarningSpec());
		}

		// Holds only the "nothing found" message on the early exit paths; it is replaced with a
		// fresh builder before the table is written.
		StringBuilder sb = new StringBuilder();

		// Scratch array reused by many lookups below; the enhanced for loops that iterate it keep
		// the array they started with, so reassigning it inside a nested loop does not disturb the
		// outer loop.
		int[] outboundIds = null;
		// Rebuilt for each HashMap a module references; lists the managed binding classes still
		// worth searching for.
		ArrayList<String> managedBindings = null;
		// Create counters to keep track while iterating through all found objects
		int appCounter = 1;

		// Create map to track all found applications and their contents. This map is used to generate the final output from MAT with all of the applications sorted by application name
		HashMap<String, ApplicationObject> applicationsMap = new HashMap<String, ApplicationObject>();

		// Find all WESB application modules
		int[] wesbApplications = WESBUtils.findWESBApplications(snapshot);
		// With no modules found, the report holds just the message section and no table.
		if (wesbApplications == null || wesbApplications.length == 0) {
			sb.append("<p>No Applications containing Mediation Flow Components were identified.");
			result.add(new QuerySpec("WebSphere ESB Applications", new TextResult(sb.toString(), true)));
			return result;
		}

		// For each WESB application found...
		for (int managedModule : wesbApplications) {
			// Kept per module across all of its HashMaps: once an import or export is found, later
			// maps stop searching for that managed binding class.
			Boolean foundImport = false;
			Boolean foundExport = false;
			String bindingType = null;
			// Number unnamed components within one module, starting at 1 and advancing only when a
			// name is missing.
			int mfcCounter = 1;
			int javaCounter = 1;

			// Figure out the application name and module name
			String appName = MATHelper.resolveValueString(snapshot.getObject(managedModule), "applicationName");
			// Falls back from applicationName to the module's name field, so a module with no
			// application name becomes an application of its own.
			appName = (appName == null) ? MATHelper.resolveValueString(snapshot.getObject(managedModule), "name") : appName;
			// Synthetic names are zero-padded below 10, e.g. appCounter 3 gives "Application 03"
			// and 12 gives "Application 12". The counter counts modules, not applications.
			appName = (appName == null) ? "Application " + ((appCounter < 10) ? "0" : "") + appCounter : appName;
			String moduleName = MATHelper.resolveValueString(snapshot.getObject(managedModule), "name");
			// Same fallback pattern as the application name, e.g. the third module with no name
			// becomes "Module 03".
			moduleName = (moduleName == null) ? "Module " + ((appCounter < 10) ? "0" : "") + appCounter : moduleName;

			// If this is the first time, create a new application object
			if (!applicationsMap.containsKey(appName)) {
				// Modules that resolve to the same application name share one ApplicationObject,
				// and their modules are merged under it.
				applicationsMap.put(appName, new ApplicationObject());
			}
			ModuleObject module = new ModuleObject();

			// Update the application object with the application name
			applicationsMap.get(appName).setName(appName);
			module.setName(appName, moduleName);
			module.setId(managedModule);

			/*************************************************
			 * Core Application Information Section
			 *************************************************/

			// grab the application context root
			// The following block guesses at what the application context root for web applications is.
			outboundIds = BasePlugin.findOutboundObjectsByClass(snapshot, managedModule, "com.ibm.ws.webcontainer.metadata.WebModuleMetaDataImpl"); // retrieve the webapp modules metadata object to get the context root
			// Path to the context root is WebModuleMetaDataImpl, then WebAppConfigurationImpl,
			// whose contextRoot is read; WebAppImpl below it leads to the class loader.
			for (int moduleMetadata : outboundIds) {
				// retrieve the WebAppConfigurationImpl
				int[] webConfigImpl = BasePlugin.findOutboundObjectsByClass(snapshot, moduleMetadata, "com.ibm.ws.webcontainer.webapp.WebAppConfigurationImpl");

				for (int moduleResources : webConfigImpl) {
					// Overwritten for every configuration object found, so with several the last
					// one wins, and it may be set to null when the field cannot be resolved.
					applicationsMap.get(appName).setContext(MATHelper.resolveValueString(snapshot.getObject(moduleResources), "contextRoot"));

					// retrieve the WebAppImpl to find the application class loader
					int[] webAppImpl = BasePlugin.findOutboundObjectsByClass(snapshot, moduleResources, "com.ibm.ws.webcontainer.webapp.WebAppImpl");
					for (int moduleResource : webAppImpl) {
						outboundIds = snapshot.getOutboundReferentIds(moduleResource);
						// retrieve the classloader reference!
						for (int appClassloader : outboundIds) {
							// any referenced class loader is taken as the application class loader; the last one found wins
							if (snapshot.isClassLoader(appClassloader)) {
								applicationsMap.get(appName).setClassLoader(appClassloader);
							}
						}
					}
				}
			}

			// retrieve the library dependencies
			outboundIds = BasePlugin.findOutboundObjectsByClass(snapshot, managedModule, "com.ibm.wsspi.sca.scdl.impl.ModuleAndLibraryAttributesImpl"); // ModuleAndLibraryAttributesImpl
			// Library names come from ModuleAndLibraryAttributesImpl, then its
			// EObjectContainmentEList, then LibraryDependency arrays, then each
			// LibraryDependencyImpl's name.
			for (int moduleAndLibAttributes : outboundIds) {
				// look up the containment list
				int[] outObj = BasePlugin.findOutboundObjectsByClass(snapshot, moduleAndLibAttributes, "org.eclipse.emf.ecore.util.EObjectContainmentEList");
				for (int ecoreContEList : outObj) {
					outboundIds = snapshot.getOutboundReferentIds(ecoreContEList);
					// grab the library references
					for (int libraryDeps : outboundIds) {
						// The prefix ending in "[" matches array class names such as
						// LibraryDependency[], so only array referents of the list are followed.
						if (MATHelper.getClassName(snapshot.getObject(libraryDeps)).startsWith("com.ibm.wsspi.sca.scdl.LibraryDependency[")) {
							int[] impl = BasePlugin.findOutboundObjectsByClass(snapshot, libraryDeps, "com.ibm.wsspi.sca.scdl.impl.LibraryDependencyImpl");
							for (int implementation : impl) {
								module.addLibrary(MATHelper.resolveValueString(snapshot.getObject(implementation), "name"));
							}
						}
					}
				}

				// Try to grab the bo class implementation
				int[] boImpl = BasePlugin.findOutboundObjectsByClass(snapshot, moduleAndLibAttributes, "com.ibm.wsspi.sca.scdl.impl.BOImplementationImpl");
				for (int boImplementation : boImpl) {
					outboundIds = snapshot.getOutboundReferentIds(boImplementation);
					for (int boImplType : outboundIds) {
						String boImplementationClassName = MATHelper.getClassName(snapshot.getObject(boImplType));
						// Only these two implementation classes set a parsing mode; any other
						// referent leaves it unchanged, and if both appear the one reached last
						// wins.
						if (boImplementationClassName.equals("com.ibm.wsspi.sca.scdl.impl.BOImplementationEMFImpl")) {
							module.setBOImpl("Eager Parsing");
						} else if (boImplementationClassName.equals("com.ibm.wsspi.sca.scdl.impl.BOImplementationXCIImpl")) {
							module.setBOImpl("Lazy Parsing");
						}
					}
				}
			}

			// Preliminary steps done, it's time to search for all of the WESB components and bindings of the module.
			// The module's HashMap holds the managed components and bindings.
			outboundIds = BasePlugin.findOutboundObjectsByClass(snapshot, managedModule, "java.util.HashMap");
			// Components and bindings are searched for in every HashMap directly referenced by the
			// managed module.
			for (int managedComponentsMap : outboundIds) {

				// only look for the kinds of managed bindings that have not been found yet
				managedBindings = new ArrayList<String>();
				// Checked per HashMap, e.g. if an export was found in the first map, the second
				// map is searched only for ManagedImportImpl.
				if (!foundExport) {
					managedBindings.add("com.ibm.ws.sca.internal.scdl.impl.ManagedExportImpl");
				}
				if (!foundImport) {
					managedBindings.add("com.ibm.ws.sca.internal.scdl.impl.ManagedImportImpl");
				}
				outboundIds = BasePlugin.findOutboundObjectsByClass(snapshot, managedComponentsMap, "java.util.HashMap$Entry");

				for (int outboundObject : outboundIds) {
					// The component and binding search runs on the HashMap$Entry objects
					// referenced by each entry found above, not on those top-level entries
					// themselves.
					int[] embeddedOutboundIds = BasePlugin.findOutboundObjectsByClass(snapshot, outboundObject, "java.util.HashMap$Entry");

					for (int embeddedOutboundObject : embeddedOutboundIds) {
						int[] imp = BasePlugin.findOutboundObjectsByClass(snapshot, embeddedOutboundObject, "com.ibm.ws.sca.internal.scdl.impl.ManagedComponentImpl");
						for (int managedComponent : imp) {
							outboundIds = snapshot.getOutboundReferentIds(managedComponent);
							for (int managedComponentImplId : outboundIds) {
								// Each referent of a ManagedComponentImpl is checked against two
								// implementation classes; a component matching neither is not
								// reported.
								if (MATHelper.getClassName(snapshot.getObject(managedComponentImplId)).equals("com.ibm.wsspi.sca.scdl.mfc.impl.MediationFlowImplementationImpl")) {
									// If a mediation flow component is found, add it to the module
									ComponentObject mfc = new ComponentObject();
									String mfcName = MATHelper.resolveValueString(snapshot.getObject(managedComponent), "name");
									// e.g. the second unnamed mediation flow in a module becomes
									// "MediationFlowComponent 2"; named components do not advance
									// the counter.
									mfcName = (mfcName == null) ? "MediationFlowComponent " + (mfcCounter++) : mfcName;
									mfc.setAppName(appName);
									mfc.setType("Mediation Flow Component");
									mfc.setModuleName(moduleName);
									mfc.setComponentName(mfcName); // The name of the component itself
									module.addComponent(mfc);
								}
								// Java components are recognised by a
								// ManagedJavaImplementationImpl referent and get "JavaComponent n"
								// when unnamed.
								if(MATHelper.getClassName(snapshot.getObject(managedComponentImplId)).equals("com.ibm.ws.sca.internal.scdl.java.impl.ManagedJavaImplementationImpl")) {
									// If a java component is found, add it to the module
									ComponentObject javaComponent = new ComponentObject();
									String componentName = MATHelper.resolveValueString(snapshot.getObject(managedComponent), "name");
									componentName = (componentName == null) ? "JavaComponent " + (javaCounter++) : componentName;
									javaComponent.setAppName(appName);
									javaComponent.setType("Java Component");
									javaComponent.setModuleName(moduleName);
									javaComponent.setComponentName(componentName); // The name of the component itself
									module.addComponent(javaComponent);
								}
							}
						}

						// Each remaining managed binding class gets its own map from binding id,
						// as a decimal string, to whether any referent matched a known binding
						// type.
						for (String managedBinding : managedBindings) {
							HashMap<String, Boolean> managedBindingsMap = new HashMap<String, Boolean>();

							// the type of the binding found here determines how its information is gathered
							int[] bindings = BasePlugin.findOutboundObjectsByClass(snapshot, embeddedOutboundObject, managedBinding);
							for (int binding : bindings) {
								// mark as unresolved until a known binding type is found
								managedBindingsMap.put(binding + "", false);
								// Every referent is classified separately, so one managed binding
								// can yield several BindingObjects if several referents match.
								int[] embeddedBindingId = snapshot.getOutboundReferentIds(binding);

								for (int id : embeddedBindingId) {
									// Stays null when the referent's class matches no branch, and
									// then nothing is recorded for this referent.
									BindingObject bind = null;
									bindingType = MATHelper.getClassName(snapshot.getObject(id));
									// JMS bindings record inbound and outbound connection targets
									// as resources, and DestinationImpl targets reached through
									// Destination arrays as endpoints.
									if (bindingType.equals("com.ibm.wsspi.sca.scdl.eis.impl.JMSImportBindingImpl") || bindingType.equals("com.ibm.wsspi.sca.scdl.eis.impl.JMSExportBindingImpl")) {
										bind = new BindingObject("JMS", id);

										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.eis.impl.InboundConnectionImpl");
										for (int impl : imp) {
											bind.addResource(MATHelper.resolveValueString(snapshot.getObject(impl), "target"));
										}
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.eis.impl.OutboundConnectionImpl");
										for (int impl : imp) {
											bind.addResource(MATHelper.resolveValueString(snapshot.getObject(impl), "target"));
										}
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "org.eclipse.emf.ecore.util.EObjectContainmentEList");
										for (int impl : imp) {
											outboundIds = snapshot.getOutboundReferentIds(impl);
											for (int destination : outboundIds) {
												if (MATHelper.getClassName(snapshot.getObject(destination)).startsWith("com.ibm.wsspi.sca.scdl.eis.Destination[")) {
													// Reassigning imp here does not affect the loop over
													// the containment lists above, which keeps iterating
													// its original array.
													imp = BasePlugin.findOutboundObjectsByClass(snapshot, destination, "com.ibm.wsspi.sca.scdl.eis.impl.DestinationImpl");
													for (int implement : imp) {
														bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(implement), "target"));
													}
												}
											}
										}
									}

									else if (bindingType.equals("com.ibm.wsspi.sca.scdl.mq.impl.MQImportBindingImpl") || bindingType.equals("com.ibm.wsspi.sca.scdl.mq.impl.MQExportBindingImpl")) {
										// MQ bindings record the connection's targetAS and target
										// plus each configuration's queue manager as resources;
										// the queues below become endpoints.
										bind = new BindingObject("MQ", id);
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.mq.impl.MQConnectionImpl");
										for (int impl : imp) {
											// Resource for connection
											bind.addResource(MATHelper.resolveValueString(snapshot.getObject(impl), "targetAS"));
											bind.addResource(MATHelper.resolveValueString(snapshot.getObject(impl), "target"));

											// resource for the queue manager
											embeddedOutboundIds = BasePlugin.findOutboundObjectsByClass(snapshot, impl, "com.ibm.wsspi.sca.scdl.mqbase.impl.MQConfigurationImpl");
											for (int mqConfigImpl : embeddedOutboundIds) {
												bind.addResource(MATHelper.resolveValueString(snapshot.getObject(mqConfigImpl), "queueManager"));
											}

										}
										// response send queues are endpoints
										int[] responseTypeId1 = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.mq.impl.ResponseTypeImpl");
										int[] responseTypeId2 = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.mq.impl.ResponseType1Impl");
										// Both response type classes are searched and their ids
										// merged, so send queues under either are collected.
										embeddedOutboundIds = MATHelper.combineArrays(responseTypeId1, responseTypeId2);
										for (int impl : embeddedOutboundIds) {
											imp = BasePlugin.findOutboundObjectsByClass(snapshot, impl, "com.ibm.wsspi.sca.scdl.mq.impl.MQSendQueueImpl");
											for (int destination : imp) {
												String target = MATHelper.resolveValueString(snapshot.getObject(destination), "queue");
												// An empty or unresolved queue falls back to target,
												// e.g. queue "" with target "Q1" records "Q1".
												target = (target != null && !target.equals("")) ? target : MATHelper.resolveValueString(snapshot.getObject(destination), "target");
												bind.addEndpoint(target);
											}
										}

										// request receive and send queues are endpoints too
										responseTypeId1 = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.mq.impl.RequestTypeImpl");
										responseTypeId2 = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.mq.impl.RequestType1Impl");
										embeddedOutboundIds = MATHelper.combineArrays(responseTypeId1, responseTypeId2);
										for (int impl : embeddedOutboundIds) {
											imp = BasePlugin.findOutboundObjectsByClass(snapshot, impl, "com.ibm.wsspi.sca.scdl.mq.impl.MQReceiveQueueImpl");
											for (int destination : imp) {
												String target = MATHelper.resolveValueString(snapshot.getObject(destination), "queue");
												target = (target != null && !target.equals("")) ? target : MATHelper.resolveValueString(snapshot.getObject(destination), "target");
												bind.addEndpoint(target);
											}
											imp = BasePlugin.findOutboundObjectsByClass(snapshot, impl, "com.ibm.wsspi.sca.scdl.mq.impl.MQSendQueueImpl");
											for (int destination : imp) {
												String target = MATHelper.resolveValueString(snapshot.getObject(destination), "queue");
												target = (target != null && !target.equals("")) ? target : MATHelper.resolveValueString(snapshot.getObject(destination), "target");
												bind.addEndpoint(target);
											}
										}
									}

									else if (bindingType.equals("com.ibm.wsspi.sca.scdl.eis.impl.AdapterImportBindingImpl") || bindingType.equals("com.ibm.wsspi.sca.scdl.eis.impl.AdapterExportBindingImpl")) {
										// Adapter bindings record only the resource adapter's
										// name, as an endpoint.
										bind = new BindingObject("Adapter", id);
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.eis.impl.ResourceAdapterImpl");
										for (int impl : imp) {
											bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(impl), "name"));
										}
									}

									else if (bindingType.equals("com.ibm.wsspi.sca.scdl.eis.impl.EISImportBindingImpl") || bindingType.equals("com.ibm.wsspi.sca.scdl.eis.impl.EISExportBindingImpl")) {
										// EIS bindings record the resource adapter type as a
										// resource and the outbound connection target as an
										// endpoint.
										bind = new BindingObject("EIS", id);
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.eis.impl.ResourceAdapterImpl");
										for (int ra : imp) {
											bind.addResource(MATHelper.resolveValueString(snapshot.getObject(ra), "type"));
										}
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.eis.impl.EISOutboundConnectionImpl");
										for (int connection : imp) {
											bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(connection), "target"));
										}
									}

									else if (bindingType.equals("com.ibm.wsspi.sca.scdl.genjms.impl.GENJMSImportBindingImpl") || bindingType.equals("com.ibm.wsspi.sca.scdl.genjms.impl.GENJMSExportBindingImpl")) {
										// Generic JMS bindings take endpoints from destination
										// JNDI names and resources from the provider target, the
										// connection JNDI name and the listener port name.
										bind = new BindingObject("Generic JMS", id);
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.genjms.impl.GENJMSDestinationImpl");
										for (int destination : imp) {
											bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(destination), "externalJNDIName"));
										}
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.genjms.impl.GENJMSProviderImpl");
										for (int connection : imp) {
											bind.addResource(MATHelper.resolveValueString(snapshot.getObject(connection), "target"));
										}
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.genjms.impl.GENJMSConnectionImpl");
										for (int connection : imp) {
											bind.addResource(MATHelper.resolveValueString(snapshot.getObject(connection), "externalJNDIName"));
										}
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.eisbase.impl.InboundListenerConnectionImpl");
										for (int connection : imp) {
											bind.addResource(MATHelper.resolveValueString(snapshot.getObject(connection), "listenerPortName"));
										}
									}

									else if (bindingType.equals("com.ibm.wsspi.sca.scdl.mqjms.impl.MQJMSImportBindingImpl") || bindingType.equals("com.ibm.wsspi.sca.scdl.mqjms.impl.MQJMSExportBindingImpl")) {
										// MQJMS follows the MQ pattern: connection targetAS,
										// target and queue manager are resources, and destination
										// queues, falling back to target, are endpoints.
										bind = new BindingObject("MQJMS", id);
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.mqjms.impl.MQJMSConnectionImpl");
										for (int connection : imp) {
											bind.addResource(MATHelper.resolveValueString(snapshot.getObject(connection), "targetAS"));
											bind.addResource(MATHelper.resolveValueString(snapshot.getObject(connection), "target"));
											embeddedOutboundIds = BasePlugin.findOutboundObjectsByClass(snapshot, connection, "com.ibm.wsspi.sca.scdl.mqjms.impl.MQJMSConfigurationImpl");
											for (int connectionConfig : embeddedOutboundIds) {
												bind.addResource(MATHelper.resolveValueString(snapshot.getObject(connectionConfig), "queueManager"));
											}
										}

										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.mqjms.impl.MQJMSDestinationImpl");
										for (int destination : imp) {
											String target = MATHelper.resolveValueString(snapshot.getObject(destination), "queue");
											target = (target != null && !target.equals("")) ? target : MATHelper.resolveValueString(snapshot.getObject(destination), "target");
											bind.addEndpoint(target);
										}
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.mqjms.impl.MQJMSSendDestinationImpl");
										for (int destination : imp) {
											String target = MATHelper.resolveValueString(snapshot.getObject(destination), "queue");
											target = (target != null && !target.equals("")) ? target : MATHelper.resolveValueString(snapshot.getObject(destination), "target");
											bind.addEndpoint(target);
										}
									}

									else if (bindingType.equals("com.ibm.wsspi.sca.scdl.http.impl.HTTPImportBindingImpl") || bindingType.equals("com.ibm.wsspi.sca.scdl.http.impl.HTTPExportBindingImpl")) {
										// Both the endpoint URL and the context path are read from
										// the same HTTPImportInteractionImpl objects and both are
										// added as endpoints.
										bind = new BindingObject("HTTP", id);
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.http.impl.HTTPImportInteractionImpl");
										for (int connection : imp) {
											 bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(connection), "endpointURL"));
										}
										imp = BasePlugin.findOutboundObjectsByClass(snapshot, id, "com.ibm.wsspi.sca.scdl.http.impl.HTTPImportInteractionImpl");
										for (int connection : imp) {
											 bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(connection), "contextPath"));
										}
									}

									else if (bindingType.equals("com.ibm.wsspi.sca.scdl.jaxws.impl.JaxWsImportBindingImpl") || bindingType.equals("com.ibm.wsspi.sca.scdl.jaxws.impl.JaxWsExportBindingImpl")) {
										// Web service bindings keep their endpoint directly on the
										// binding object, so no further lookup is needed.
										bind = new BindingObject("JAXWS (Web Service)", id);
										bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(id), "endpoint"));
									}

									else if (bindingType.equals("com.ibm.wsspi.sca.scdl.webservice.impl.WebServiceImportBindingImpl") || bindingType.equals("com.ibm.wsspi.sca.scdl.webservice.impl.WebServiceExportBindingImpl")) {
										bind = new BindingObject("JAXRPC (Web Service)", id);
										bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(id), "endpoint"));
									}

									else if (bindingType.equals("com.ibm.ws.sca.internal.scdl.impl.ManagedSCAImportBindingImpl") || bindingType.equals("com.ibm.ws.sca.internal.scdl.impl.ManagedSCAExportBindingImpl")) {
										bind = new BindingObject("SCA", id);

										// An SCA import names the export it targets; an SCA export
										// instead uses the key of the HashMap entry that holds it.
										if (bindingType.contains("Import")) {
											bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(id), "exportName"));
										} else {
											bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(embeddedOutboundObject), "key"));
										}
									}

									// now that we've figured out if we found the binding or not...
									if (bind != null) {
										// set map flag and the appropriate types of bindings depending on what the name of the binding says
										managedBindingsMap.put(binding + "", true);
										// Import or export is decided from the matched binding
										// class name, not from which managed binding class was
										// being searched.
										if (bindingType.contains("Import")) { // relative to the module
											foundImport = true;
											module.addImport(bind);
										} else {
											foundExport = true;
											module.addExport(bind);
										}
									}
								}
							}

							// Managed bindings with no recognised referent are still reported, as
							// SCA bindings named after the managed binding itself and filed by the
							// managed class searched.
							for (String bindingsKey : managedBindingsMap.keySet()) {
								// check if the managed bindings map is false, if it is false, then make a scabinding.
								if (!managedBindingsMap.get(bindingsKey)) {
									// we need to make the import or export based on this information.
									BindingObject bind = new BindingObject("SCA", Integer.parseInt(bindingsKey));

									// make a new endpoint out of it with the binding's name
									bind.addEndpoint(MATHelper.resolveValueString(snapshot.getObject(Integer.parseInt(bindingsKey)), "name"));
									// add it as an export or an import depending on the managed binding class

									if (managedBinding.equals("com.ibm.ws.sca.internal.scdl.impl.ManagedExportImpl")) {
										module.addExport(bind);
										foundExport = true;
									} else if (managedBinding.equals("com.ibm.ws.sca.internal.scdl.impl.ManagedImportImpl")) {
										module.addImport(bind);
										foundImport = true;
									}
								}
							}
						}
					}
				}
			}

			// Keyed by module name, so a later module with the same name in the same application
			// replaces the earlier one.
			applicationsMap.get(appName).modules.put(module.moduleName, module);
			appCounter++;
		}

		if (applicationsMap == null || applicationsMap.isEmpty()) {
			sb.append("<p>No Applications containing Mediation Flow Components were identified.");
			result.add(new QuerySpec("WebSphere ESB Applications", new TextResult(sb.toString(), true)));
			return result;
		}

		// Row shading alternates per application: rowCounter 1 gives class alternate1, 2 gives
		// alternate0, and so on.
		int rowCounter = 1;
		sb = new StringBuilder();
		sb.append(WESBUtils.tableStyle);
		sb.append("<table class=sample>");
		sb.append("<thead><th>Application</br>&nbsp;</th><th>Description</br>&nbsp;</th></thead>");

		// map will be unsorted. we need it sorted before we start on the output
		List<String> appNames = new ArrayList<String>(applicationsMap.keySet());
		// Natural String order is case-sensitive, so names starting with capitals sort before
		// lowercase ones.
		Collections.sort(appNames);

		for (String appName : appNames) {
			ApplicationObject app = applicationsMap.get(appName);

			sb.append("<tr class=alternate" + (rowCounter % 2) + "><td>" + appName + "</td><td>");

			// output the application information
			if (app.contextRoot != null) {
				// The context root line appears only when a web module configuration supplied one.
				sb.append("ContextRoot: " + app.contextRoot + "<br/>");
			}
			sb.append(MATHelper.getOutgoingReferencesHtmlLink("Application Classloader Link", snapshot.getObject(app.classLoader)));
			sb.append("</td></tr>");

			// cycle through all of the modules in that app and construct the html
			for (String moduleName : applicationsMap.get(appName).modules.keySet()) {
				ModuleObject currentApp = applicationsMap.get(appName).modules.get(moduleName);
				// Module rows reuse their application's row class, so an application and its
				// modules share one shade.
				sb.append(processApplicationObject(currentApp, "class=alternate" + (rowCounter % 2)));
			}

			rowCounter++;
		}
		sb.append("</td></tr></table>");

		// Add the HTML as formatted text output
		result.add(new QuerySpec("WebSphere ESB Applications", new TextResult(sb.toString(), true)));
		return result;
	}

	/**
	 * Returns a row whose left cell links the module's object and lists its container, parsing
	 * mode and libraries. The right cell lists exports, then components, then imports, which reads
	 * as the flow through the module.
	 */
	public String processApplicationObject(ModuleObject app, String clazz) throws SnapshotException {
		StringBuilder sb = new StringBuilder();
		sb.append("<tr " + clazz + "><td style=\"vertical-align:top\">" + MATHelper.getOutgoingReferencesHtmlLink(app.getName(), snapshot.getObject(app.objectId)) + "<br/>");

		// if the module has a container implementation, explicitly state so. Otherwise, remain blank.
		if (app.containerImplementation != null) {
			// containerImplementation is never set in this class; the line appears only when the
			// ModuleObject itself supplies one.
			sb.append("&nbsp;&nbsp;Application Level: EJB | Native Container<br/>");
		}

		if (app.boImplementation != null) {
			sb.append("&nbsp;&nbsp;Parsing Mode: " + app.boImplementation + "<br/>");
		}

		// The libraries line is written only when at least one library dependency was found.
		if (!app.libraries.isEmpty()) {
			sb.append("&nbsp;&nbsp;Library Dependancies: ");
			for (String library : app.libraries) {
				sb.append(library);
			}
		}

		sb.append("</td><td>");

		// process Exports
		for (BindingObject exp : app.exports) {
			sb.append(processBindingObject(exp, "Export"));
		}

		// process components
		for (ComponentObject mfc : app.components) {
			sb.append(processComponentObject(mfc));
		}

		// process Imports
		for (BindingObject imp : app.imports) {
			sb.append(processBindingObject(imp, "Import"));
		}

		return sb.toString();
	}

	/**
	 * Mediation flow components link to the wesb_mediation_flows query by name; any other type is
	 * printed as plain text.
	 */
	private String processComponentObject(ComponentObject mfc) throws SnapshotException {
		StringBuilder sb = new StringBuilder();
		if (mfc.type.equals("Mediation Flow Component")) {
			sb.append(mfc.type + " (" + MATHelper.getQueryHtmlLink(mfc.componentName, "wesb_mediation_flows") + ")<br/>");
		}
		else {
			sb.append(mfc.type + " (" + mfc.componentName + ")<br/>");
		}

		return sb.toString();
	}

	/**
	 * Returns an empty string for a binding without a type; otherwise a link labelled with type
	 * and direction, e.g. "MQ Export", that opens the binding object's outgoing references.
	 */
	public String processBindingObject(BindingObject bind, String type) throws SnapshotException {
		StringBuilder sb = new StringBuilder();
		if (bind.type != null) {
			sb.append(MATHelper.getOutgoingReferencesHtmlLink(bind.type + " " + type, snapshot.getObject(bind.objectId)));
			if (!bind.endpoints.isEmpty()) {
				sb.append("<br/>&nbsp;&nbsp;Endpoints (");
				for (String endpoint : bind.endpoints) {
					sb.append(endpoint + ", ");
				}
				// Turns the trailing separator into the closing bracket, e.g. "Endpoints (A, B, "
				// becomes "Endpoints (A, B)"; lastIndexOf finds the appended comma even when an
				// endpoint itself contains one.
				sb.replace(sb.lastIndexOf(","), sb.length(), ")");
			}
			if (!bind.resources.isEmpty()) {
				sb.append("<br/>&nbsp;&nbsp;Resources (");
				for (String resource : bind.resources) {
					sb.append(resource + ", ");
				}
				// Same trimming as for endpoints, applied to the resource list.
				sb.replace(sb.lastIndexOf(","), sb.length(), ")");
			}
			sb.append("</br>");
		}
		return sb.toString();
	}
}
