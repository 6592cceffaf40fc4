/*
 * Renders a list of Data items as bulleted lines in an SWT StyledText, grouped by status in a
 * fixed order, with each status icon painted over its line's bullet. initialiseDisplayer must hand
 * over a StyledText before display can write anything, and display returns that widget. lineCount
 * and charCount mark the write position as display drives displayChildren, which calls displayLine
 * for each matching item. displayLine keeps widget text that already matches at the current offset
 * and overwrites the rest, and display then cuts off anything left from an earlier, longer
 * rendering. Status icons and the bullet font live across display calls until dispose releases
 * them.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.text;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.impl.display.DataDisplayerImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class BulletedParagraphDisplayer extends DataDisplayerImpl {
	private static final String ECLIPSE_PROBLEM_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/error_tsk.gif"; //$NON-NLS-1$
	private static final String ECLIPSE_WARN_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/warn_tsk.gif"; //$NON-NLS-1$
	private static final String ECLIPSE_GOOD_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/checkedout.gif"; //$NON-NLS-1$
	private static final String ECLIPSE_INFO_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/info_obj.gif"; //$NON-NLS-1$
	private static final String ECLIPSE_QUESTION_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/" + "icons/etool16/help.gif"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Bullet character that starts each line; displayLine gives it the large spacer font in the
	 * list background colour, so it takes up space but only the painted icon shows.
	 */
	private static final String BULLET_STRING = "\u2022";
	private static final String EMPTY_STRING = "";
	
	/**
	 * Platform line separator; it ends each written line and is also used to count the lines
	 * inside a value.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");
		
	private static final Logger TRACE = LogFactory.getTrace(BulletedParagraphDisplayer.class);

	/**
	 * Line index and character offset where the next line will be written; display resets both to
	 * zero before writing.
	 */
	private int lineCount = 0;
	private int charCount = 0;
	
	/**
	 * Order in which status groups are written, so every problem line comes before any warning
	 * line, and so on.
	 */
	private static final Status[] STATUSES = new Status[] {Status.PROBLEM, Status.WARNING,Status.INFORMATION, Status.HEALTHY, Status.UNKNOWN, Status.BLANK};
	
	private final Bullet bullet;
	/**
	 * Icon to paint for each line index; displayLine fills it and the paint listener reads it, and
	 * each display call clears it.
	 */
	private final Map<Object, Image> bulletImages = new HashMap<Object, Image>();
	
	private static final int ICON_SIZE = 16;
	private static final int SPACER_BULLER_SIZE = 18;
	private static final int ICON_PADDING = 2;

	
	private final PaintObjectListener paintObjectListener;
	private StyledText styledText = null;
	/**
	 * One icon per status, created on first use and kept across display calls until dispose frees
	 * them.
	 */
	private final Map<Status, Image> statusIcons = new HashMap<Status, Image>();
	private final Font bulletFont;
	/**
	 * Accessible name of the widget, rebuilt on each display call from the status and label of
	 * matching child items.
	 */
	private final StringBuffer accessibleText;

	public BulletedParagraphDisplayer() {		
		
		FontData fontData = new FontData();
		fontData.setHeight(SPACER_BULLER_SIZE);
		
		bulletFont = new Font(PlatformUI.getWorkbench().getDisplay(), fontData);		

		// in order to vertical align the icons within the bullet we need to add a paintObjectListener
		// which draws the bullet image on top of our empty spacer bullet.
		StyleRange styleRange = new StyleRange();
		// The glyph metrics reserve ICON_SIZE + ICON_PADDING*4 = 24 pixels of width for the
		// bullet, leaving room for the 16 pixel icon.
		styleRange.metrics = new GlyphMetrics(ICON_SIZE, 0, ICON_SIZE + ICON_PADDING*4);
		bullet = new Bullet(ST.BULLET_CUSTOM, styleRange);

		paintObjectListener = new PaintObjectListener(){

			public void paintObject(PaintObjectEvent event) {
				// Looks up the icon by the bullet's line index and draws it 10 pixels right and 5
				// pixels down from the bullet's origin.
				Image image = bulletImages.get(event.bulletIndex);
				if (image != null) {
					int leftPadding = 10;
					int bottomPadding = 5;

					event.gc.drawImage(image, event.x + leftPadding, event.y + bottomPadding);
				}
			}};

			accessibleText = new StringBuffer();
	}

	@Override
	public Object display(List<Data> data, OutputProperties props) {
		TRACE.entering(className, "display"); //$NON-NLS-1$
		
		// Rendering restarts at offset zero, so any line written this time can reuse or overwrite
		// existing widget text from that point.
		clearImages();
		
		lineCount = 0;
		charCount = 0;
		
		accessibleText.setLength(0);

		// With no usable widget nothing is written and a warning is traced, but the widget
		// reference, which may be null, is still returned.
		if (styledText != null && !styledText.isDisposed()){

			if (data != null) {
				// The whole list is scanned once per status, so the output order follows STATUSES
				// rather than the order of the list.
				for (Status status : STATUSES) {
					displayChildren(data, status);
				}
			}

			// Deletes text left over from an earlier rendering; for example, if the widget held
			// 120 characters and 80 were written now, characters 80 to 119 are removed.
			int remainingLength = styledText.getCharCount() - charCount;
			if (styledText.getCharCount()>charCount){
				styledText.replaceTextRange(charCount, remainingLength, EMPTY_STRING);
			}
		} else {
			TRACE.warning(Messages.getString("BulletedParagraphDisplayer.null.styled.text")); //$NON-NLS-1$
		}

		TRACE.exiting(className, "display"); //$NON-NLS-1$
		return styledText;
	}

	private void initializeStyledText(StyledText styledText) {
		// Removing the listener first means it is never registered twice on the same widget.
		styledText.removePaintObjectListener(paintObjectListener);
		styledText.addPaintObjectListener(paintObjectListener);
		styledText.setJustify(false);
		styledText.getAccessible().addAccessibleListener(
		    new AccessibleAdapter() {
		      @Override
		      public void getName(AccessibleEvent e) {
		        e.result = accessibleText.toString();
		      }
		    });
		styledText.getAccessible().addAccessibleControlListener(
			    new AccessibleControlAdapter () {
			    	@Override
					public void getRole(AccessibleControlEvent e){ 
			    		e.detail = ACC.ROLE_TEXT; 
			    		super.getRole(e);
			    	}
			    });
	}

	private void clearImages() {				
		bulletImages.clear();
	}

	private void displayChildren(List<Data> children, Status status) {

		// Get or construct the appropriate icon for this status
		Image image = statusIcons.get(status);
		// When the status icon path lies under the etool16 folder, no image is built, so those
		// lines get a bullet with nothing painted on it.
		if ((image == null) && !status.getIcon().toString().contains("platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/etool16")) {
			ImageDescriptor iconDescriptor = constructIcon(status);
			if (iconDescriptor != null) {
				image = iconDescriptor.createImage();
				statusIcons.put(status, image);	
			}
		}

		// Line index where this status group begins; bullets are applied from here to the current
		// line.
		int startingCount = lineCount;
		for (Data fieldData : children) {
			if (fieldData != null) {
				if (fieldData.getStatus() == status) {
					if (fieldData instanceof StringData) {
						if (!(fieldData instanceof StructuredStringData)) {
							displayLine(image, (StringData)fieldData);
						}
					}
				}
				
				// Children are tested against the status whatever the parent's status is, and only
				// one level deep; only matching children add to the accessible text.
				Data[] fieldDataChildren = fieldData.getChildren();
				for (Data child : fieldDataChildren) {
					if (child.getStatus() == status) {
						if (child instanceof StringData) {
							if (!(child instanceof StructuredStringData)) {
								accessibleText.append(status.getLabel());
								accessibleText.append(". ");
								accessibleText.append(child.getLabel());
								displayLine(image, (StringData)child);
							}
						}
					}
				}			
			}

			// setLineBullet works from zero
			int numLines = lineCount - startingCount;
			// Reapplies the bullet over every line written for this status so far, so the range
			// grows as items are added.
			if (numLines > 0) {
				styledText.setLineBullet(startingCount, numLines, bullet);
			}			
		}
	}


	private void displayLine(Image image, StringData fieldStringData) {
		String line = fieldStringData.getValue();
		String textToAdd = BULLET_STRING + line + NEWLINE;
		
		// only get the previous contents if there are enough contents to make sense
		// Note that range cannot extend past the end of the widget contents
		if (styledText.getCharCount() >= charCount + textToAdd.length()) {
			int start = charCount;
			int end = charCount + textToAdd.length()-1;
			String currentText;
			try{
				currentText = styledText.getText(start, end);
			}catch (IllegalArgumentException e){
				String template = "Caught illegal argument exception trying to get contents of {0} from {1} to {2}";
				String message = MessageFormat.format(template, styledText.getText(), start, end );
				TRACE.fine(message);
				// An empty comparison string never equals the new text, so the line is rewritten.
				currentText = EMPTY_STRING;
			}

			// If the widget already holds this text at this position it is left alone,
			// otherwise everything from this point on is replaced
			if (!textToAdd.equals(currentText)) {
				// Replace any remaining content after this point with the new line
				int remainingLength = styledText.getCharCount() - charCount;
				// Everything from the write position to the end is replaced by this one line, and
				// later lines are then appended or matched against the new end.
				styledText.replaceTextRange(charCount, remainingLength, textToAdd);
			}
			else {
				// If our addition was equal to the relevant part of the widget contents,
				// don't add it again. Assumes we have same status and contents in the same order.
			}
		} else {
			// otherwise we clearly don't have the lines we are looking for,
			// so clear range in case it has some content
			if (styledText.getCharCount()>charCount){
				int remainingLength = styledText.getCharCount() - charCount;
				styledText.replaceTextRange(charCount, remainingLength, EMPTY_STRING);
			}
			// append this content to the end of the widget contents 
			styledText.append(textToAdd);
		}
		// Style the bullet
		StyleRange styleRange = new StyleRange();
		styleRange.font = bulletFont;		
		// The rise centres the 18 point bullet glyph on the widget font; a 10 point font gives (10
		// - 18) / 2 = -4.
		styleRange.rise = (styledText.getFont().getFontData()[0].getHeight() - SPACER_BULLER_SIZE)/2;
		// The list background colour hides the bullet character, leaving only the painted icon
		// visible.
		styleRange.foreground = styledText.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		styleRange.start = charCount;
		styleRange.length = 1;
		styledText.setStyleRange(styleRange);
		charCount += textToAdd.length();
				
		if (image != null) {
			// The icon is keyed by the first line of this entry, which is where the bullet for a
			// multi-line value is painted.
			bulletImages.put(lineCount, image);
		}
				
		// Can only set bullet on whole lines
		// Our line will add one more than any newlines in the string
		int lineBreaks = line.split(NEWLINE, line.length()).length; 
		lineCount += lineBreaks;
	}

	@Override
	public void dispose() {
		// Only cached status icons and the font are owned here; the StyledText itself is not
		// disposed.
		for (Image image : statusIcons.values()) {
			image.dispose();
		}
		if (bulletFont != null){
			bulletFont.dispose();
		}
	}

	@Override
	public void print(Printer printer) throws JavaDiagnosticsException {
	}

	@Override
	public void save(String filePath) throws JavaDiagnosticsException {
		
		// Writes the widget's current text; an error on writing or closing is rethrown as a
		// JavaDiagnosticsException.
		String contents = styledText.getText();
		FileWriter out = null;
		try {
			out = new FileWriter(new File(filePath));
			out.append(contents);
		} catch (IOException e) {
			throw new JavaDiagnosticsException(e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					throw new JavaDiagnosticsException(ioe.toString());
				}
			}
		}
		
	}

	@Override
	public void initialiseDisplayer(Composite displayerComposite) {
		// We expect to have a StyledText composite instance
		if (displayerComposite instanceof StyledText) {
			// Only the first StyledText passed in is adopted and set up; later calls leave the
			// stored widget unchanged.
			if (styledText == null) {
				styledText = (StyledText) displayerComposite;
				initializeStyledText(styledText);
			}
		}
	}

	/**
	 * Builds a descriptor from the status icon URL; any failure, including the empty string that
	 * getIcon returns for unmapped statuses, leaves it null.
	 */
	public static ImageDescriptor constructIcon(Status status) {
		ImageDescriptor descriptor = null;
		try{
			String imageUri = getIcon(status);
			if (imageUri!=null){
				URL url = new URL(imageUri);
				descriptor = ImageDescriptor.createFromURL(url);
			}
		}catch (Throwable t){
			//Leave as null;
		}
		return descriptor;
	}

	private static String getIcon(Status status) {
		if (status.equals(Status.HEALTHY))
			return ECLIPSE_GOOD_GIF;
		else if (status.equals(Status.INFORMATION))
			return ECLIPSE_INFO_GIF;
		else if (status.equals(Status.PROBLEM))
			return ECLIPSE_PROBLEM_GIF;
		else if (status.equals(Status.UNKNOWN))
			return ECLIPSE_QUESTION_GIF;
		else if (status.equals(Status.WARNING))
			return ECLIPSE_WARN_GIF;
		// BLANK and any other unmapped status fall through to an empty string.
		return EMPTY_STRING;
	}
}
