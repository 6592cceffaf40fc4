package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.deliveryService;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Persistable Queue")
@Category("IBM Extensions/Cognos Analytics Extensions/Cognos Business Intelligence/Share Service")
@Help("Cognos Delivery Service Job Queue")
public class PersistableSchedulerQueue implements IQuery {

	@Argument
	public ISnapshot snapshot;
	@Argument(isMandatory = false)
	public IObject object;

	public IResult execute(IProgressListener monitor) throws Exception {
		return new TextResult("Under Construction");
	}

}
