/*
 * Assembles a general report: product and server details, the installed applications holding
 * mediation flow component implementations, a pie chart of the heap retained by one class loader,
 * and the -X JVM options. Sections that need field values or command-line data are added only when
 * the snapshot is not flagged as probably missing memory contents. The application count and the
 * pie chart are added either way.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.WESBHelper;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.Table;
import com.ibm.java.diagnostics.memory.analyzer.wesb.util.WESBUtils;

import java.util.ArrayList;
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
import org.eclipse.mat.snapshot.model.IClassLoader;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.PieFactory;
import org.eclipse.mat.util.IProgressListener;

@Name("WESB Overview")
@Category(WESBHelper.WESB_CATEGORY)
@Help(
	"Provides overview information about the WebSphere Enterprise Service Bus\n\n" //$NON-NLS-1$
)
public class Overview implements IQuery {
	@Argument
	public ISnapshot snapshot;

	public IResult execute(IProgressListener progressListener) throws Exception {

		SectionSpec result = new SectionSpec("WESB - Overview"); //$NON-NLS-1$
		boolean isSystemDump = !MATHelper.isProbablyMissingMemoryContents(snapshot);

		if (!isSystemDump) {
			result.add(MATHelper.getPHDWarningSpec());
		}

		/* ********************************************************************************
		 * Overview
		 */
		if (isSystemDump) {
			result.add(new QuerySpec("Product Version Information", new TextResult(WESBUtils.getProductInformation(snapshot), true)));
			result.add(new QuerySpec("Server Information", new TextResult(WESBUtils.getServerInfo(snapshot), true)));
		}

		Table wesbApplicationTable = new Table(new String[]{"Name"});
		int[] wesbApplications = WESBUtils.findWESBApplications(snapshot);
		// The name falls back from applicationName to name to the literal Unknown Application, so
		// every application gets a row. For example, an object with only name set shows that name.
		for (int wesbApplication : wesbApplications){
			String appName = MATHelper.resolveValueString(snapshot.getObject(wesbApplication), "applicationName");
			appName = appName == null ? MATHelper.resolveValueString(snapshot.getObject(wesbApplication), "name") : appName;
			appName = appName == null ? "Unknown Application" : appName;

			wesbApplicationTable.addRow(new String[]{appName});
		}

		StringBuilder html = new StringBuilder();
		html.append("<p>There are " + wesbApplications.length + " installed applications that contain Mediation Flow Component implementations.</p>");
		// The count sentence is always written, but the name table only for a full dump with at
		// least one application.
		if (isSystemDump){
			if (wesbApplications.length > 0){
				html.append(wesbApplicationTable.toString());
			}
		}
		result.add(new QuerySpec("Installed Applications", new TextResult(html.toString(), true)));

		long wesbRH = 0;
		// Passing false restricts the lookup to that exact class. Its first referrer that is a
		// class loader supplies the retained heap shown in the pie slice. wesbRH stays 0 if the
		// class is absent or no referrer is a class loader.
		Collection<IClass> wesbClass = snapshot.getClassesByName("com.ibm.ws.sibx.scax.mediation.component.ESBFlowBuilder", false);
		if (wesbClass != null){
			for (int referer : snapshot.getInboundRefererIds(wesbClass.iterator().next().getObjectId())){
			    if (snapshot.isClassLoader(referer)){
			    	IObject classLoader = snapshot.getObject(referer);
			    	if (classLoader instanceof IClassLoader){
			    		// The flags ask for the retained size to be calculated if it is not yet
			    		// available, and not as a minimum estimate. The loop then stops at the
			    		// first class loader found.
			    		wesbRH = ((IClassLoader)classLoader).getRetainedHeapSizeOfObjects(true, false, progressListener);
			    		break; //exit the for loop
			    	}
			    }
			}
		}
		// Pie chart
		PieFactory pie = new PieFactory(snapshot, snapshot.getSnapshotInfo().getUsedHeapSize());
		pie.addSlice(-1, "WebSphere Enterprise Service Bus", 0, wesbRH);
		result.add(new QuerySpec("Pie Chart", pie.build()));

		if (isSystemDump) {
			/* ********************************************************************************
			 * Process -X Command Line arguments
			 */
			html = new StringBuilder();
			ArrayList<String> arguments = new ArrayList<String>(MATHelper.getCommandLineArgs(snapshot));
			html.append("<p>Java \"-X\" Command Line Arguments:</p>"); //$NON-NLS-1$
			for (String argument : arguments) {
				// A case-sensitive prefix test: -Xmx1g is listed, while -Dfoo or -xyz are not.
				if (argument.startsWith("-X")) {
					html.append(argument + "<br/>"); //$NON-NLS-1$
				}
			}
			result.add(new QuerySpec("Command Line Arguments", new TextResult(html.toString(), true)));
		}

		return result;
	}
}
