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

	private static final String ECLIPSE_PROBLEM_GIF = "platform:/plugin/org.eclipse.ui/icons/full/obj16/error_tsk.gif";
	private static final String ECLIPSE_WARN_GIF = "platform:/plugin/org.eclipse.ui/icons/full/obj16/warn_tsk.gif";
	private static final String ECLIPSE_GOOD_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.coredisplayers/icons/checkedout.gif";
	private static final String ECLIPSE_INFO_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.coredisplayers/icons/info_obj.gif";
	private static final String ECLIPSE_QUESTION_GIF = "platform:/plugin/org.eclipse.help.ui/icons/etool16/help.gif";
	private static final String BULLET_STRING = "\u2022";
	private static final String EMPTY_STRING = "";
	private static final String NEWLINE = System.getProperty("line.separator");



	private static final Logger TRACE = LogFactory.getTrace(BulletedParagraphDisplayer.class);

	//the current end line in the text
	private int lineCount = 0;

	//the number of characters written so far
	private int charCount = 0;

	private static final Status[] STATUSES = { Status.PROBLEM, Status.WARNING, Status.INFORMATION, Status.HEALTHY, Status.UNKNOWN, Status.BLANK};

	private final Bullet bullet;

	private final Map<Object, Image> bulletImages = new HashMap<Object, Image>();
	private static final int ICON_SIZE = 16;
	private static final int SPACER_BULLER_SIZE = 18;

	private static final int ICON_PADDING = 2;

	private final PaintObjectListener paintObjectListener;

	//our area to display in
	private StyledText styledText = null;

	//icons representing status aswell as bullet point
	private final Map<Status, Image> statusIcons = new HashMap<Status, Image>();

	private final Font bulletFont;
	
	private final StringBuffer accessibleText;

	public BulletedParagraphDisplayer() {
		FontData fontData = new FontData();
		fontData.setHeight(SPACER_BULLER_SIZE);
		this.bulletFont = new Font(PlatformUI.getWorkbench().getDisplay(), fontData);

		StyleRange styleRange = new StyleRange();
		// The glyph metrics reserve the bullet area width (24) that the paint listener draws the
		// 16 pixel icon into.
		styleRange.metrics = new GlyphMetrics(ICON_SIZE, 0, 24);
		this.bullet = new Bullet(ST.BULLET_CUSTOM, styleRange);
		this.paintObjectListener = new PaintObjectListener() {

			@Override
			public void paintObject(PaintObjectEvent event) {
				Image image = bulletImages.get(event.bulletIndex);
				if(image != null) {
					// Offsets position the icon inside the reserved bullet area.
					event.gc.drawImage(image, event.x + 10, 
							event.y + 5);
				}

			}
		};
		this.accessibleText = new StringBuffer();
	}

	@Override
	public Object display(List<Data> data, OutputProperties props) {
		TRACE.entering(className, "display");

		// Bullet images are keyed by line number, and lines are renumbered from zero on every
		// call, so old entries must go first.
		clearImages();
		
		//reset the text
		lineCount = 0;
		charCount = 0;
		accessibleText.setLength(0);

		if(styledText != null && !styledText.isDisposed()){
			if(data != null){
				//loop through outer statuses setting each first leve child to the correct status
				for(Status status : STATUSES) {
					displayChildren(data, status);
				}
			}

			//trim any excess text that doesn't need to be there
			//this catches cases where a property has been removed
			if(styledText.getCharCount() > charCount) {
				styledText.replaceTextRange(charCount, styledText.getCharCount() - charCount, EMPTY_STRING);
			}
		} else {
			TRACE.warning(Messages.getString("BulletedParagraphDisplayer.null.styled.text"));
		}

		TRACE.exiting(className, "display");

		return styledText;
	}
	
	private void initializeStyledText(StyledText styledText) {
		// Removing before adding keeps the listener registered once if this runs again on the same
		// widget.
		styledText.removePaintObjectListener(this.paintObjectListener);
		styledText.addPaintObjectListener(paintObjectListener);
		styledText.setJustify(false);
		styledText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.accessibility.AccessibleAdapter#getName(org.eclipse.swt.accessibility.AccessibleEvent)
			 */
			@Override
			public void getName(AccessibleEvent e) {
				e.result = accessibleText.toString();
			}
		});
		
		styledText.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.accessibility.AccessibleControlAdapter#getRole(org.eclipse.swt.accessibility.AccessibleControlEvent)
			 */
			@Override
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_TEXT;
				super.getRole(e);
			}
		});
	}

	/**
	 * Clears the bullet image cache.
	 */
	private void clearImages(){
		bulletImages.clear();
	}
	
	/**
	 * Display all children with the supplied status
	 */
	private void displayChildren(List<Data> data, Status status) {
		Image image = statusIcons.get(status);

		//load the icon if we havn't loaded it yet
		if(image == null) {
			ImageDescriptor icon = constructIcon(status);
			if(icon != null) {
				// Icons are created once per status and cached until dispose, which frees them.
				image = icon.createImage();
				statusIcons.put(status, image);
			}
		}

		//starting line for this status
		int startingCount = lineCount;

		//go through the top level fields making sure we only display
		//the correct level (status would be broken for properties)
		for (Data fieldData : data) {

			if(fieldData != null){
				// StructuredStringData is excluded even though it is a StringData; only plain
				// string values are written as lines.
				if(fieldData.getStatus() == status && fieldData instanceof StringData && !(fieldData instanceof StructuredStringData)) {
					displayLine(image, (StringData) fieldData);
				}

				//loop through the child properties
				for(Data child : fieldData.getChildren()){
					if(child.getStatus() == status && child instanceof StringData && !(child instanceof StructuredStringData)){
						this.accessibleText.append(status.getLabel());
						this.accessibleText.append(". ");
						this.accessibleText.append(child.getLabel());
						displayLine(image, (StringData) child);
					}
				}
			}

			//bullet all text on the same line by the same bullet
			int numLines = lineCount - startingCount;
			if(numLines > 0) {
				styledText.setLineBullet(startingCount, numLines, bullet);
			}
		}
	}

	/**
	 * Appends a line of text onto the output and adds the status icon into the bullet cache.
	 */
	private void displayLine(Image image, StringData fieldStringData) {
		String line = fieldStringData.getValue();
		String textToAdd = new StringBuilder(BULLET_STRING).append(line).append(NEWLINE).toString();

		//check the text is long enough, if so replace the bounds
		if(styledText.getCharCount() >= charCount + textToAdd.length()) {
			String currentText = EMPTY_STRING;
			int start = charCount;
			// getText takes an inclusive end offset, hence the minus one; the range covers exactly
			// textToAdd.length() characters.
			int end = charCount + textToAdd.length() - 1;
			try {
				currentText = styledText.getText(start, end);
			} catch (IllegalArgumentException e) {
				String message = MessageFormat.format(
						"Caught illegal argument exception trying to get contents of {0} from {1} to {2}", styledText.getText(), start, end);
				TRACE.fine(message);
			}
			//if we need to replace the text then do so
			if(!textToAdd.equals(currentText)) {
				styledText.replaceTextRange(charCount, styledText.getCharCount() - charCount, textToAdd);
			}
		}else{
			//if there is extra text in the buffer then trim it
			if(styledText.getCharCount() > charCount) {
				styledText.replaceTextRange(charCount, styledText.getCharCount() - charCount, EMPTY_STRING);
			}
			//otherwise simply append the text
			styledText.append(textToAdd);
		}
		StyleRange styleRange = new StyleRange();
		styleRange.font = bulletFont;

		// Centres the enlarged bullet glyph on the widget font vertically. For a 10 point widget
		// font and the 18 point bullet font, the rise is (10 - 18) / 2 = -4.
		styleRange.rise =  (styledText.getFont().getFontData()[0].getHeight() - SPACER_BULLER_SIZE)/2;
		styleRange.foreground = styledText.getDisplay().getSystemColor(25);
		// Only the bullet character at the start of the line takes the bullet font and colour; the
		// rest of the line keeps the widget style.
		styleRange.start = charCount;
		styleRange.length = 1;
		styledText.setStyleRange(styleRange);
		charCount += textToAdd.length();


		//add the icon to the image cache
		if(image != null) {
			// Keyed by the line the bullet starts on; the paint listener looks the image up by the
			// bullet index, so these keys must be line numbers, not character offsets.
			bulletImages.put(lineCount, image);
		}

		//get the number of lines we have created
		//add it to our line count
		int lineBreaks = line.split(NEWLINE, line.length()).length;
		lineCount += lineBreaks;
	}

	@Override
	public void dispose() {
		for(Image image : statusIcons.values()){
			image.dispose();
		}

		if(bulletFont != null)
			bulletFont.dispose();
	}

	@Override
	public void print(Printer printer) throws JavaDiagnosticsException {
		//printing is not supported
	}

	/**
	 * Writes only the plain widget text. Styles and icons are not saved.
	 */
	@Override
	public void save(String filePath) throws JavaDiagnosticsException {
		//this only saves out the text

		String text = styledText.getText();

		//attempt to write out the text
		FileWriter out=null;
		try {
			out = new FileWriter(new File(filePath));
			out.append(text);

		}catch(IOException e){
			throw new JavaDiagnosticsException(e.toString());
		}
		finally{
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					throw new JavaDiagnosticsException(e.toString());
				}
			}
		}
	}

	@Override
	public void initialiseDisplayer(Composite componentToUse) {
		//we only want to set this once
		//if setting multiple times it is likely that we have reused the widget and the old
		//listeners will come along
		if(componentToUse instanceof StyledText && styledText == null) {
			styledText = (StyledText) componentToUse;
			initializeStyledText(styledText);
		}
	}

	/**
	 * @param status the status for which we want the icon
	 * @return null if no icon exists, or we where unable to load it
	 */
	public static ImageDescriptor constructIcon(Status status) {
		ImageDescriptor descriptor = null;

		try {
			String iconPath = BulletedParagraphDisplayer.getIcon(status);
			if (iconPath != null) {
				URL url = new URL(iconPath);
				descriptor = ImageDescriptor.createFromURL(url);
			}
		}
		catch (Throwable t) {
		}
		return descriptor;
	}

	private static String getIcon(Status status) {
		if (status.equals(Status.HEALTHY)) {
			return ECLIPSE_GOOD_GIF;
		} else if (status.equals(Status.INFORMATION)) {
			return ECLIPSE_INFO_GIF;
		} else if (status.equals(Status.PROBLEM)) {
			return ECLIPSE_PROBLEM_GIF;
		} else if (status.equals(Status.UNKNOWN)) {
			return ECLIPSE_QUESTION_GIF;
		} else if (status.equals(Status.WARNING)) {
			return ECLIPSE_WARN_GIF;
		}

		// BLANK and any other unmapped status give an empty path. The URL built from it is
		// expected to fail, so constructIcon returns null.
		return EMPTY_STRING;
	}
}
