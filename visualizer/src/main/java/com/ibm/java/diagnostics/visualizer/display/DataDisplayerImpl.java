package com.ibm.java.diagnostics.visualizer.display;

/**
 * Abstract implementation for data displayers
 * 
 */
public abstract class DataDisplayerImpl implements DataDisplayer {

	/** Name of the display method. */
	protected static final String DISPLAY_METHOD = "display";

	/** Name of the save method. */
	protected static final String SAVE_METHOD = "save";

	/** Class name of the implementation. */
	protected final String className = this.getClass().getName();

	/**
	 * @param fileName  name of file to add the extension to
	 * @param extension the extension
	 * @return the file name with the extension appended (where necessary)
	 */
	protected String addFileExtension(String fileName, String extension) {
		// The suffix check stops the extension being appended twice, e.g. "out.csv" stays as is
		// while "out" becomes "out.csv".
		if (fileName.endsWith(extension)) {
			return fileName;
		}
		return fileName + extension;
	}

	@Override
	public String[] getFileSaveExtensions() {
		// null means no save extensions; subclasses that save override this.
		return null;
	}

	@Override
	public String getDefaultFileSaveExtension() {
		return null;
	}

	@Override
	public boolean isSaveAsDirectory() {
		return false;
	}

	@Override
	public void copyToClipboard() {
		// nothing to do
	}

}
