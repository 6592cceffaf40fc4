/*
 * Reads the bytes held by a chosen heap object, deserializes them with the WebSphere helper and
 * writes the text form of the result to a file the user names. When printClassDetails is set,
 * static flags on the deserialization classes are switched on first so the text includes class and
 * type details. Nothing here switches them back off, so they stay on for later runs in the same
 * JVM.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.was.WASHelper;
import com.ibm.pd.parse.serialization.DeserializedClass;
import com.ibm.pd.parse.serialization.DeserializedClassField;
import com.ibm.pd.parse.serialization.DeserializedEnum;
import com.ibm.pd.parse.serialization.DeserializedField;
import com.ibm.pd.parse.serialization.DeserializedObject;

import java.io.File;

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

@Name("Deserialize Byte Array")
@Category("IBM Extensions/WebSphere Application Server")
@Help("\n\n")
public class Deserialize implements IQuery {

	@Argument
	public ISnapshot snapshot;

	@Argument(isMandatory=true)
	public IObject object;

	/**
	 * SAVE advice asks the analyzer to offer a file chooser for saving rather than opening.
	 */
	@Argument(isMandatory=true,advice=Argument.Advice.SAVE)
	public File outputFile;

	@Argument(isMandatory=false)
	public boolean printClassDetails;

	public IResult execute(IProgressListener listener) throws Exception {

		byte[] data = MATHelper.getBytesFromObject(object);

		if(printClassDetails) {
			DeserializedObject.PrintClassInformation = true;
			DeserializedClass.PrintClassInformation = true;
			DeserializedClassField.PrintTypeInformation = true;
			DeserializedEnum.PrintClassInformation = true;
			DeserializedField.PrintTypeInformation = true;
		}

		DeserializedObject deserializedObject = WASHelper.deserialize(data);

		// String.getBytes with no charset encodes the text in the platform default encoding.
		MATHelper.writeBytesToFile(outputFile, deserializedObject.toString().getBytes());

		return new TextResult("Wrote to file "+outputFile.getAbsolutePath(), false);
	}
}
