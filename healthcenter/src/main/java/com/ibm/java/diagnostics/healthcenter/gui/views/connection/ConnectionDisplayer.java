/*
 * Shows a two-column panel with an icon on the left for the kind of connection and styled text on
 * the right with the connection details, the amount of data received and any status message.
 * initialiseDisplayer must run first, because it creates the composite, canvas, text widget and
 * italic font that the other methods use. display picks the ConnectionData from the list and
 * chooses the icon URL and text. It greys the text when the connection is not alive, italicises
 * the message, and keeps a dead-connection overlay image that paintControl draws on the canvas.
 * Images are rebuilt only when the URL changes and are released in dispose, and save writes the
 * icon, with the overlay if present, as a JPEG.
 */
package com.ibm.java.diagnostics.healthcenter.gui.views.connection;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.impl.display.DataDisplayerImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.StyledTextSelectionFocusListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Find the Connection Data and display relevant information to user
 */
@SuppressWarnings("restriction")
public class ConnectionDisplayer extends DataDisplayerImpl implements DataDisplayer, PaintListener {
	// System line separator
	private static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * Used only for the last-updated time of live connections. Each displayer instance holds its
	 * own formatter.
	 */
	public final DateFormat format = new SimpleDateFormat("HH:mm:ss");

	private static final String RECEIVED_FROM_JMX = Messages.getString("ConnectionDisplayer.live.data.received");

	private static final String READ_FROM_FILE = Messages.getString("ConnectionDisplayer.file.read");
	private static final String NO_DATA = Messages.getString("ConnectionDisplayer.no.data");
	private static final String AUTO_CONNECT_FAILED = Messages.getString("ConnectionDisplayer.auto.connect.failed");
	private static final String BLANK = ""; //$NON-NLS-1$
	private static final String PLUGIN = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/"; //$NON-NLS-1$

	/**
	 * Each icon URL is built once at class load, and createUrl returns null if the path cannot be
	 * parsed.
	 */
	private static final URL QUESTION_MARK_URL = createUrl(PLUGIN + "question_mark_dgm64.png");
	private static final URL LIVE_URL = createUrl(PLUGIN + "server_wiz_noshading.gif");
	private static final URL ZIP_URL = createUrl(PLUGIN + "importzip_wiz_noshading.gif");
	private static final URL IMPORT_URL = createUrl(PLUGIN + "import_profilefile_wiz_noshading.gif");
	private static final URL FILE_URL = createUrl(PLUGIN + "importactivitylog_wiz_noshading.gif");
	private static final Logger TRACE = LogFactory.getTrace(ConnectionDisplayer.class);
	private static final URL DEAD_URL = createUrl(PLUGIN + "deadconnectionoverlay.gif");

	private Composite composite;
	private StyledText host;
	private Image image;
	private Image deadOverlay;
	private Canvas canvas;
	private URL url;
	private Font italics;

	public Object display(List<Data> dataList, OutputProperties outputProperties) {
		TRACE.entering(className, "display");

		URL newUrl = null;
		ConnectionData connectionData = null;
		List<StyleRange> styleRanges = new ArrayList<StyleRange>();
		StringBuffer text = new StringBuffer();

		// If the list holds more than one ConnectionData, the last one found is the one shown.
		for (Data data : dataList)
			if (data instanceof ConnectionData)
				connectionData = (ConnectionData) data;

		/*
		 * This pane is grabbing Connection Data to populate URLs and text messages
		 */
		if (connectionData != null) {
			String receivedText = BLANK;
			String connectionMessage = BLANK;
			// Computed once before the switch so that live and file cases share the same formatted
			// amount.
			String amountRead = connectionData.formatAmountOfDataReceived();

			text.append(connectionData.getDetails());

			// Live connection types report a timestamp as well as the amount, while the file-based
			// types report only the amount. Any other type keeps newUrl null and the received text
			// blank, so the current icon is left in place.
			switch (connectionData.getConnectionType()) {
			case JMX:
			case MQTT:
			case BLUEMIX:
				Date lastUpdatedDate = connectionData.getLastUpdated();
				String lastUpdated = format.format(lastUpdatedDate);
				newUrl = LIVE_URL;
				receivedText = MessageFormat.format(RECEIVED_FROM_JMX, amountRead, lastUpdated);
				break;

			case FILE:
				newUrl = FILE_URL;
				receivedText = MessageFormat.format(READ_FROM_FILE, amountRead);
				break;
			case ZIP_FILE:
				newUrl = ZIP_URL;
				receivedText = MessageFormat.format(READ_FROM_FILE, amountRead);
				break;
			case HEALTH_CENTER_RAW_EXPORT:
				newUrl = IMPORT_URL;
				receivedText = MessageFormat.format(READ_FROM_FILE, amountRead);
				break;
			default:
			}

			// Split the received text over two lines when the text area is narrow
			if (!host.isDisposed() && host.getBounds().width < 200)
				receivedText = receivedText.replaceFirst(":", NEWLINE); //$NON-NLS-1$

			// The received text always goes on the line after the details. The first-line
			// comparison further down relies on the details being the first line.
			text.append(NEWLINE);
			text.append(receivedText);

			connectionMessage = connectionData.getValue();

			// The grey range covers only what has been appended so far, which is the details and
			// the received text, so the italic message added next keeps its normal colour.
			if (!connectionData.isConnectionAlive()) {
				StyleRange grayHostRange = new StyleRange();
				grayHostRange.foreground = composite.getDisplay().getSystemColor(SWT.COLOR_GRAY);
				grayHostRange.start = 0;
				grayHostRange.length = text.length();
				styleRanges.add(grayHostRange);
			}

			// The italic range starts after the separator has been appended. For example, 40
			// characters of text plus a one-character separator give a start of 41 and a length
			// equal to the message length.
			if (connectionMessage.length() > 0) {
				StyleRange italicRange = new StyleRange();
				italicRange.font = italics;

				text.append(NEWLINE);
				italicRange.start = text.length();
				italicRange.length = connectionMessage.length();
				styleRanges.add(italicRange);

				text.append(connectionMessage);
			}

			// The overlay image is created only once while the connection stays dead, and it is
			// disposed when the connection is alive again. The canvas is redrawn only when the
			// overlay actually appears or disappears.
			if (!connectionData.isConnectionAlive() && !canvas.isDisposed()) {
				if (deadOverlay == null) {
					deadOverlay = ImageDescriptor.createFromURL(DEAD_URL).createImage();
					canvas.redraw();
				}
			} else {
				if (deadOverlay != null) {
					deadOverlay.dispose();
					deadOverlay = null;
					canvas.redraw();
				}
			}
		} else {
			/*
			 * No connection data: choose the message based on whether the user gave
			 * host or port options on the command line
			 */
			String systemCommands = System.getProperty("eclipse.commands");
			// Contains a url based connection but it failed
			if ((systemCommands.contains("-hostname") || systemCommands.contains("-host") || systemCommands.contains("-port")
					|| systemCommands.contains("-p ")) && connectionData == null) {
				// Host or port options were given, so the message reports a failed automatic
				// connection instead of simply reporting no data.
				text.append(AUTO_CONNECT_FAILED);
				newUrl = QUESTION_MARK_URL;
			} else {
				text.append(NO_DATA);
				newUrl = QUESTION_MARK_URL;
			}
			// Without connection data there is no dead connection to mark, so any overlay left
			// from an earlier call is released.
			if (deadOverlay != null) {
				deadOverlay.dispose();
				deadOverlay = null;
			}
		}

		// image has changed - reset
		if (newUrl != null && !newUrl.equals(url)) {
			// Comparing against the stored URL stops the same image from being reloaded on every
			// refresh. The old image is disposed before it is replaced so that its graphics
			// resource is freed.
			url = newUrl;
			ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
			if (image != null)
				image.dispose();
			image = descriptor.createImage();

			if (!canvas.isDisposed())
				canvas.redraw();
		}

		// When the text is identical, nothing in the widget is touched, so repeated refreshes with
		// unchanged data leave it as it is.
		if (!host.isDisposed() && !text.toString().equals(host.getText())) {
			// only replace the text after the first line when the first line is unchanged
			String oldFirstLine = host.getText().split(NEWLINE, 2)[0];
			String newFirstLine = text.toString().split(NEWLINE, 2)[0];

			// With an unchanged first line, only the tail is replaced. For example, old "h:1\nA"
			// and new "h:1\nB" give start 3, a length of the rest of the old text, and a substring
			// that begins with the separator.
			if (oldFirstLine.equals(newFirstLine)) {
				int start = oldFirstLine.length();
				int length = host.getText().length() - start;
				String substring = text.substring(newFirstLine.length());
				host.replaceTextRange(start, length, substring);
			} else
				host.setText(text.toString());

			// Style ranges are set again after every text change because they are computed against
			// the full new text. If the connection is alive and has no message, the list is empty,
			// which clears the old styling.
			host.setStyleRanges(styleRanges.toArray(new StyleRange[0]));

			// Laying out again lets the composite take up any change in the height of the wrapped
			// text.
			composite.layout();
		}
		TRACE.exiting(className, "display");

		return composite;
	}

	/**
	 * Logs a warning and returns null when the path is not a valid URL.
	 */
	private static final URL createUrl(String path) {
		URL url = null;
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			TRACE.warning(e.toString());
		}
		return url;
	}

	/**
	 * Disposes the images and font that this class created. System colours come from the display
	 * and are not disposed here.
	 */
	public void dispose() {
		if (image != null)
			image.dispose();
		if (deadOverlay != null)
			deadOverlay.dispose();
		if (italics != null)
			italics.dispose();
		host.dispose();
		composite.dispose();
	}

	public String[] getFileSaveExtensions() {
		return null;
	}

	public void initialiseDisplayer(Composite composite) {
		this.composite = composite;

		// The italic font is one point smaller than the first font data of the system font.
		FontData defaultFontData = composite.getDisplay().getSystemFont().getFontData()[0];
		FontData fd = new FontData(defaultFontData.getName(), defaultFontData.getHeight() - 1, SWT.ITALIC);
		italics = new Font(composite.getDisplay(), fd);
		Color backgroundColor = composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);

		composite.setBackground(backgroundColor);

		/*
		 * The layout of the data within the composite
		 */
		GridLayout layout = new GridLayout();
		// Two columns, with the icon canvas on the left and the text on the right.
		layout.numColumns = 2;
		layout.horizontalSpacing = 3;
		layout.verticalSpacing = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		composite.setLayout(layout);

		/*
		 * Left hand side of the composite, the Canvas
		 */
		canvas = new Canvas(composite, SWT.DOUBLE_BUFFERED);
		// Painting is handled by paintControl, which draws the current image and overlay.
		canvas.addPaintListener(this);
		canvas.setBackground(backgroundColor);
		GridData canvasData = new GridData();
		canvasData.verticalAlignment = SWT.CENTER;
		canvasData.horizontalAlignment = SWT.CENTER;
		canvas.setLayoutData(canvasData);

		/*
		 * Right hand side of the composite, the text of the data ( host and port
		 * details )
		 */
		host = new StyledText(composite, SWT.WRAP);
		// The text is read-only, and wrapping lets long details fit the narrow pane.
		host.setEditable(false);
		host.setBackground(backgroundColor);
		GridData hostData = new GridData();
		hostData.verticalAlignment = SWT.CENTER;
		hostData.horizontalAlignment = SWT.LEFT;
		hostData.grabExcessHorizontalSpace = true;
		hostData.grabExcessVerticalSpace = true;
		host.addFocusListener(new StyledTextSelectionFocusListener());
		host.setLayoutData(hostData);

		composite.layout();
	}

	public boolean isSaveAsDirectory() {
		return false;
	}

	/**
	 * Printing is not supported, so this does nothing.
	 */
	public void print(Printer printer) throws JavaDiagnosticsException {
	}

	/**
	 * Save the image, together with the dead connection overlay if shown
	 */
	public void save(String fileName) throws JavaDiagnosticsException {
		// Does nothing until initialiseDisplayer has created the canvas.
		if (canvas != null) {
			ImageLoader imageLoader = new ImageLoader();
			if (image != null) {
				if (deadOverlay == null) {
					imageLoader.data = new ImageData[] { image.getImageData() };
				} else {
					// When the connection is dead, the overlay data is added as a second image
					// entry after the icon.
					imageLoader.data = new ImageData[] { image.getImageData(), deadOverlay.getImageData() };
				}
			}
			imageLoader.save(fileName, SWT.IMAGE_JPEG);
		}
	}

	/**
	 * Paint the canvas (the left hand side): the image plus the dead connection
	 * overlay if any
	 */
	public void paintControl(PaintEvent e) {
		// The overlay is drawn only on top of an icon and is offset 16 pixels across and down from
		// the icon's origin.
		if (image != null) {
			GC gc = e.gc;
			gc.drawImage(image, 0, 0);
			if (deadOverlay != null) {
				gc.drawImage(deadOverlay, 16, 16);
			}
		}
	}
}
