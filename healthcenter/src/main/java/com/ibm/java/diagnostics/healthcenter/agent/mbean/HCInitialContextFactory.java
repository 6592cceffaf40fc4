package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * The naming context the agent's JMX connector binds its stub with. Names are rmi: URLs
 * (rmi://host:port/jmxrmi), which the JDK's rmi URL context resolves using the settings of the
 * environment, including the SSL client socket factory ("com.sun.jndi.rmi.factory.socket").
 */
public class HCInitialContextFactory implements InitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		// The caller's table is copied rather than edited, so the caller's environment keeps its
		// own entries.
		Hashtable<Object, Object> env = new Hashtable<Object, Object>();
		if (environment != null) {
			env.putAll(environment);
		}
		// Without removing this entry, the new InitialContext would instantiate this factory again
		// and recurse forever. With it gone, rmi: names resolve through the URL context.
		env.remove(Context.INITIAL_CONTEXT_FACTORY);
		return new InitialContext(env);
	}
}
