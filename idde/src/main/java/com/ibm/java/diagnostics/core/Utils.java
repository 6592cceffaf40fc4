package com.ibm.java.diagnostics.core;

import com.ibm.java.diagnostics.core.messages.MessageTypeGeneral;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Utility class for common functions
 */
public class Utils {

	/**
	 * Adds the folder specified to the system property specified at the beginning
	 * @param name name of the systemproperty to be used
	 * @param folder folder to be prefixed to the system property
	 */
	public static void prefixPathToSysProp(String name, File folder) {
		// The property is treated as a list joined by File.pathSeparator, with the newest folder
		// at the front.
		String search = System.getProperty(name);
		
		if(search == null) {
			System.setProperty(name, folder.getAbsolutePath());
		}else {
		
			// This is a substring test, so a folder whose path is contained in an existing entry
			// is not added.
			if( !search.contains(folder.getAbsolutePath())){
				System.setProperty(name, folder.getAbsolutePath() + File.pathSeparator + search);
			}
		}
	}
	
	/**
	 * Removes a path specified from the system property listed.
	 * 
	 * @param name name of the system property
	 * @param folder name of the path to be removed from it
	 */
	public static void removePathFromSysProp(String name, File folder) {
		
		String search = System.getProperty(name);
		if(search == null) {
			return;
		}
		// The search includes the trailing separator, so a folder that is the last entry, or the
		// only one, is never matched or removed.
		String path = folder.getAbsolutePath() + File.pathSeparator;
		
		int pos = search.indexOf(path);
		
		if(pos != -1) {
			
			if(pos == 0) {
				//One at the start
				search = search.substring(path.length());
				System.setProperty(name, search);
			}else if( pos+path.length() == search.length() ) {
				//One at the end
				System.setProperty(name, search.substring(0,pos));
			}else {
				//One in the middle			
				search = search.substring(0,pos)  + search.substring(pos+path.length());
				System.setProperty(name, search);
			}					
		}			
	}
	
	
	/**
	 * Outputs annotations using a specified output builder
	 * @param instance object to check for annotations
	 * @param builder builder to use when building output
	 */
	public static void getAnnotationsAsXML(Object instance, OutputBuilder builder) {
		
		Annotation[] annots = instance.getClass().getAnnotations();
		
		builder.startContainer("annotations");
		for(Annotation annotation:annots) {		
			Class<? extends Annotation> aclass = annotation.annotationType();			
			builder.startContainer("annotation");					
			// Annotation values pass straight to the builder, so any escaping is left to the
			// OutputBuilder implementation.
			builder.addAttribute("class", aclass.getName());			

			for( Method method:aclass.getMethods() ) {
				
				//Call the method against the annotation to get the values out			
				
				//String values
				if(method.getReturnType().isAssignableFrom(String.class) 
						&& method.getParameterTypes().length==0
						&& !method.getName().equals("toString")) {					
					
					try {
						Object result = method.invoke(annotation);
						builder.addAttribute(method.getName(), result.toString());
					}catch(Exception e) {						
						// Unlike the XML variant, failures are recorded only as a comment and are
						// not logged.
						builder.addComment(MessageTypeGeneral.ERROR.getMessage() + MessageTypeGeneral.ERROR_SEE_LOG.getMessage());
					}					
				}
				
				if(isReturnTypePrimitive(method) && method.getParameterTypes().length == 0) {
					
					try {						
						Object result = method.invoke(annotation);
						builder.addAttribute(method.getName(), result.toString());
					}catch(Exception e) {						
						builder.addComment(MessageTypeGeneral.ERROR.getMessage() + MessageTypeGeneral.ERROR_SEE_LOG.getMessage());
					}					
				}				
			}
			builder.endContainer("annotation");			
		}		
		builder.endContainer("annotations");		
	}
	
	
	/**
	  * Determine if the return type for the method is a primitive 
	  *@param method to be checked
	  *@return true if the return type is a primitive
	  */
	  private static boolean isReturnTypePrimitive(Method method ) {
		  
		  Class<?> returnType = method.getReturnType();
		  
		  if(returnType.equals(boolean.class)) {
			  return true;
		  }else if(returnType.equals(int.class)) {
			  return true;
		  }else if( returnType.equals(long.class) ){
			  return true;
		  }
		  
		  return false;
	  }
	
	
	
}
