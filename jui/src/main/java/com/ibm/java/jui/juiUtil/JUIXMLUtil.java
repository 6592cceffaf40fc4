package com.ibm.java.jui.juiUtil;

import com.ibm.java.jui.pojo.FileInfo;
import com.ibm.java.jui.pojo.HistoryInfo;
import com.ibm.java.jui.pojo.UpdateDataInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This is the utility class that parses and
 * constructs the XML Documents
 *
 */
public class JUIXMLUtil extends JUIUtil{

	// Attributes for Update
	private static final String UPDATE_TYPE = "type";
	private static final String UPDATE_VERSION = "version";
	/**
	 * UPDATE and HISTORY select what createDocument and parseDocument work on. They are not the
	 * element names written to the file.
	 */
	private static final String UPDATE = "update";
	private static final String HISTORY = "history";
	private static final String UPDATE_NAME = "name";

	// Attributes for file
	private static final String FILE_TYPE = "type";
	private static final String FILE_NAME = "name";
	private static final String FILE_PATH = "path";
	private static final String FILE_CONTAINER = "container";
	private static final String FILE_CONTAINER_PATH = "containerpath";

	// Xml element constants
	public final String UPDATE_TAG = "Update";
	public final String FILE_TAG = "file";
	public final String UPDATE_DESC = "Description";
	public final String UPDATE_SDK = "applicablesdk";
	public final String SDK_VERSION = "version";
    public final String UPDATE_INSTALLED_SDK = "updateInstalledSDK";
    public final String INSTALLED_SDK_VERSION = "versionstring";


	// History atrribute
	public final String HISTORY_TAG = "history";
	public final String HISTORY_INSTALLED = "installedUpdate";
	public final String HISTORY_REMOVED = "removedUpdate";
	public final String HISTORY_TIMESTAMP = "timeStamp";

	/**
	 * These are built in the constructor from the same logger, and only juiSDKUtil is used in the
	 * code shown.
	 */
	JUIFileUtil juiFileUtil = null;
	JUISDKUtil juiSDKUtil = null;

	/**
	 * Creates the utility with the given logger
	 */
	public JUIXMLUtil( PrintWriter Logger ) {
		super( Logger );
		// Instantiate other Util classes
		juiFileUtil = new JUIFileUtil( Logger );
		juiSDKUtil = new JUISDKUtil( Logger );
	}

	/**
	 * This method creates an xml document and add the history info to the xml
	 * document.
	 *
	 * @param History
	 *            Info
	 *
	 * @param xml
	 *            file path
	 *
	 * @see HistoryInfo
	 *
	 */

	public void addHistory(HistoryInfo historyInfo, String filePath ) {
		// This wraps the single entry so the shared list-based writer can be reused.
		List historyList = new ArrayList();
		historyList.add(historyInfo);
		createDocument(historyList, filePath, HISTORY );
	}

	/**
	 * This method creates an xml document and add the update data info to the
	 * xml document.
	 *
	 * @param UpdateData
	 *            Info
	 *
	 * @param xml
	 *            file path
	 *
	 * @see UpdateDataInfo
	 *
	 */
	public void addUpdateData(UpdateDataInfo updateDataInfo, String filePath) {
		List updateList = new ArrayList();
		updateList.add(updateDataInfo);
		createDocument(updateList, filePath, UPDATE );
	}

	/**
	 * This method creates an xml document and add the History or Update data
	 * info to the xml document.
	 *
	 * @param History
	 *            or Update data List
	 *
	 * @param xml
	 *            file path
	 *
	 * @param function
	 *            identifier i.e History or Update
	 *
	 */
	private void createDocument( List list, String filePath, String type ) {
		log("Creating Document Object", LOG);
		/* Get the Document Builder Factory instance for the default implementation */
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			/* Get a new instance of the Document Builder */
			DocumentBuilder db = dbf.newDocumentBuilder();
			File file = new File( filePath );
			Document doc = null;
			Element rootElement = null;
			boolean exists = false;

			if (file.exists()) {
				// An existing file is parsed and the new entries are appended after the old ones,
				// so both the history and the update data files keep growing in write order.
				doc = db.parse( file );
				rootElement = doc.getDocumentElement();
				exists = true;
			} else {
				/* Create a new Document that uses some DOM implementation */
				doc = db.newDocument();
				// This root name is used only when the file does not exist yet. Files read later
				// are searched by descendant tag, so the root name is not checked when reading.
				rootElement = doc.createElement( "JavaUpdateInstaller" );
			}

			Element element = null;

			// The list elements must match the type: UpdateDataInfo for UPDATE and HistoryInfo for
			// HISTORY. Otherwise the casts below throw ClassCastException, which is not caught
			// here.
			Iterator it = list.iterator();
			while(it.hasNext()) {
				element = null;
				// Creating elements
				if(UPDATE.equals(type)) {
					element = createUpdateElement(doc, (UpdateDataInfo)it.next());
				} else if(HISTORY.equals(type)) {
					element = createHistoryElement(doc, (HistoryInfo)it.next());
				}
				// The public callers always pass a one-element list. The type must be UPDATE or
				// HISTORY; any other value leaves the element null and skips it.
				rootElement.appendChild(element);
			}

			if( !exists ) {
				// A freshly built root is attached only here, after its children are added; a
				// parsed file already has its root attached, so appending it again would be
				// invalid.
				doc.appendChild( rootElement );
			} else {
				transform( doc );
			}
			// The whole document is rewritten to filePath, replacing the previous contents.
			printToFile( doc, filePath );

		} catch (ParserConfigurationException pce ) {
			log("Error while trying to instantiate DocumentBuilder " + pce, RESULT );
			// A parser configuration failure ends the whole JVM. Parse and IO failures are only
			// logged, and the file is left untouched.
			System.exit(1);
		} catch ( SAXException saxe ) {
			log("Error occurred while creating document object\n" + saxe.toString(), LOG );
			saxe.printStackTrace();
		} catch ( IOException ioe ) {
			log("Error occurred while creating document object\n" + ioe.toString(), LOG);
			ioe.printStackTrace();
		}
	}

	/**
	 * Creates history element and its child nodes
	 *
	 * @param Document
	 *
	 * @param History
	 *            Info
	 *
	 * @return History Element
	 *
	 */
	private Element createHistoryElement( Document doc, HistoryInfo historyInfo) {
		log("Creating History Element", LOG);

		Element historyElement = doc.createElement( HISTORY_TAG );
		// Null or empty values are left out as attributes. Reading an absent attribute back
		// through getAttribute gives an empty string, not null.
		if (historyInfo.getInstalled() != null && !"".equals(historyInfo.getInstalled())) {
			historyElement.setAttribute( HISTORY_INSTALLED, historyInfo.getInstalled() );
		}
		if (historyInfo.getRemoved() != null && !"".equals(historyInfo.getRemoved())) {
			historyElement.setAttribute( HISTORY_REMOVED, historyInfo.getRemoved() );
		}
		// The timestamp is always written. A null value here depends on how the DOM implementation
		// handles setAttribute with null.
		historyElement.setAttribute( HISTORY_TIMESTAMP, historyInfo.getTimeStamp() );

		return historyElement;

	}

	/**
	 * Creates update element and its child nodes
	 *
	 * @param Document
	 *
	 * @param UpdateData
	 *            Info
	 *
	 * @return Update Element
	 *
	 */
	private Element createUpdateElement( Document doc, UpdateDataInfo updateDataInfo) {

		log("Creating Update Object", LOG);

		// Creating Update
		Element updateElement = doc.createElement( UPDATE_TAG );
		updateElement.setAttribute( UPDATE_NAME, updateDataInfo.getUpdateName() );
		updateElement.setAttribute( UPDATE_TYPE, updateDataInfo.getUpdateType() );

		// Adding update desciption tag
		Element descElement = doc.createElement( UPDATE_DESC );
		descElement.appendChild(doc.createTextNode( updateDataInfo.getUpdateDesc()));

		updateElement.appendChild( descElement );
		FileInfo fileInfo = null;

		// Adding all the files tag
		for(Iterator iterator = updateDataInfo.getFileList().iterator(); iterator.hasNext(); ) {
			fileInfo = (FileInfo) iterator.next();
			Element fileElement = doc.createElement( FILE_TAG );
			fileElement.setAttribute( FILE_NAME, fileInfo.getFileName());
			fileElement.setAttribute( FILE_TYPE, fileInfo.getFileType());
			fileElement.setAttribute( FILE_PATH, fileInfo.getFilePath());
			fileElement.setAttribute( FILE_CONTAINER, fileInfo.getFileContainer());
			fileElement.setAttribute( FILE_CONTAINER_PATH, fileInfo.getFileContainerPath());

			updateElement.appendChild(fileElement );
		}

		String sdkVersion = null;

		for(Iterator iterator = updateDataInfo.getSdkVersionLists().iterator(); iterator.hasNext(); ) {
			sdkVersion = (String) iterator.next();
			Element sdkElement = doc.createElement( UPDATE_SDK );
			sdkElement.setAttribute( SDK_VERSION, sdkVersion );
			updateElement.appendChild(sdkElement);
		}

        Element updateInstalledSDKElement = doc.createElement(UPDATE_INSTALLED_SDK);

        String sdkVersionString = updateDataInfo.getUpdateInstalledSDKVersion();
        updateInstalledSDKElement.setAttribute(INSTALLED_SDK_VERSION, sdkVersionString);
        updateElement.appendChild(updateInstalledSDKElement);

		//Create compatible list Element
		int i = 1;
		String fileName = null;
		Element compatibleListElement = doc.createElement( "CompatibleList" );
		for(Iterator iterator = updateDataInfo.getCompatibleList().iterator(); iterator.hasNext(); ) {
			fileName = ( String )iterator.next();
			// Entries are stored as numbered attributes starting at 1. For example, a list of
			// three files gives Name1, Name2 and Name3 on a single CompatibleList element.
			compatibleListElement.setAttribute( "Name"+i, fileName );
			i++;
		}

		updateElement.appendChild(compatibleListElement);

		//Create Backup Location Element
		Element backup = doc.createElement("Backup");
		backup.setAttribute( "Location",updateDataInfo.getBackupLocation());

		updateElement.appendChild(backup);

		return updateElement;

	}

	/**
	 * This method prints the xml document to a xml file
	 *
	 * @param document
	 *
	 * @param file path
	 *
	 */
	private void printToFile( Document doc, String filePath ) {
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			FileOutputStream fos = new FileOutputStream(new File(filePath));
			StreamResult res = new StreamResult(fos);
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, res);
			fos.close();
		} catch ( IOException ioe) {
			log("Error while printing XML document to file", RESULT);
			log(ioe.toString(), LOG);
			ioe.printStackTrace();
		} catch ( TransformerException te ) {
			log("Error while printing XML document to file", RESULT);
			log(te.toString(), LOG);
			te.printStackTrace();
		}
	}

	/**
	 * This method is used to remove update data info from the "filePath" xml
	 * file
	 *
	 * @param UpdateData
	 *            Info
	 *
	 * @param xml
	 *            file path
	 *
	 */
	public void removeUpdateData( UpdateDataInfo updateDataInfo, String filePath ) {

		log("Remove Update Data", LOG);
		/* Get the Document Builder Factory instance for the default implementation */
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			/* Get a new instance of the Document Builder */
			DocumentBuilder db = dbf.newDocumentBuilder();
			/* Parse the existing xml file */
			Document doc = db.parse( filePath );
			Element rootElement = doc.getDocumentElement();
			NodeList nl = doc.getElementsByTagName( UPDATE_TAG );
			// A file with no Update elements is not rewritten at all.
			if (nl != null && nl.getLength() > 0) {
				for(int i = 0; i < nl.getLength(); i++) {
					Element updateElement = (Element)nl.item ( i );
					String updateName = updateElement.getAttribute( UPDATE_NAME );
					// Only the first Update element whose name matches is removed. Any later
					// duplicates with the same name stay in the file.
					if( updateDataInfo.getUpdateName().equals(updateName)) {
						// removeChild on the root needs the Update element to be a direct child of
						// the root, which is where createDocument places it.
						rootElement.removeChild( updateElement );
                        break;
					}
				}
				transform( doc );
				printToFile( doc, filePath );
			}

		} catch (ParserConfigurationException pce ) {
			log("Error while removing update data ", RESULT);
			pce.printStackTrace();
			System.exit(1);
		} catch ( SAXException saxe ) {
			log("Error while removing update data\n" + saxe.toString(), LOG);
			saxe.printStackTrace();
		} catch ( IOException ioe ) {
			log("Error while removing update data\n" + ioe.toString(), LOG);
			ioe.printStackTrace();
		}
	}

	/**
	 * This method uses transformer to transform the document object
	 *
	 * @param Document
	 *
	 */
	private void transform ( Document doc ) {
		log("Transforming the Document", LOG);
		TransformerFactory transfac = TransformerFactory.newInstance();
		try {
			Transformer trans = transfac.newTransformer();
			// The document is serialized into memory only. Neither the document nor any file is
			// changed here.
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult( sw );
			DOMSource source = new DOMSource( doc );
			trans.transform(source, result);
		} catch (TransformerConfigurationException tce ) {
			log("Error while removing update data\n" + tce.toString(), LOG);
			tce.printStackTrace();
		} catch ( TransformerException te ) {
			log("Error while removing update data\n" + te.toString(), LOG);
			te.printStackTrace();
		}

	}

	/**
	 * This gets the UpdateDataInfo corresponding to the update name from the
	 * xml file
	 *
	 * @param updateName
	 *
	 * @param file path
	 *
	 * @return UpdateDataInfo
	 *
	 * @see UpdateDataInfo
	 *
	 */
	public UpdateDataInfo readUpdateData( String update, String filePath ) {
		log("Reading the Update Data File " + filePath, LOG);
		// This is null when parsing failed, and empty when the file has no Update elements. Both
		// cases return null.
		List updateList = parseXmlFile( filePath );
		if( updateList != null && updateList.size() > 0 ) {
			// A null or empty name selects the first update in the file. A named lookup that finds
			// no match returns null.
			if( update != null && !update.equals("")) {
				UpdateDataInfo dataInfo = null;
				Iterator iterator = updateList.iterator();
				while (iterator.hasNext()){
					dataInfo = (UpdateDataInfo)iterator.next();
					// The comparison is case-sensitive and exact, and stops at the first match in
					// document order.
					if(dataInfo.getUpdateName().equals(update)){
						return dataInfo;
					}
				}
			} else {
				UpdateDataInfo dataInfo = (UpdateDataInfo)updateList.get(0);
				return dataInfo;
			}
		}
		return null;
	}

	/**
	 * This method parses the xml file and calls the method parseDocument with
	 * the document and the type "update", returning the UpdateDataInfo list
	 *
	 * @param xml
	 *            file
	 *
	 */
	private List parseXmlFile( String fileName ) {

		log("Parsing the XML file " + fileName, LOG);

		/* Get the Document Builder Factory instance for the default implementation */
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		List list = null;
		try {
			// Do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			/* Get a new instance of the Document Builder */
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse the document, starting from the root
			Document doc = db.parse( fileName );
			list = parseDocument( doc, UPDATE );
		} catch (ParserConfigurationException pce) {
			log("Error while parsing the XML file " + pce.toString(), RESULT);
			pce.printStackTrace();
			System.exit(1);
		} catch (SAXException saxe) {
			log("Error while parsing the XML file\n" + saxe.toString(), LOG);
			saxe.printStackTrace();
		} catch (IOException ioe) {
			log("Error while parsing the XML file\n" + ioe.toString(), LOG);
			ioe.printStackTrace();
		}

		return list;
	}

	/**
	 * This method gets the UpdateDataInfo or HistoryInfo from the Document
	 * object depending on the type sent to the method depending on the type the
	 * relevant list will be returned
	 *
	 * @param document
	 *
	 * @param type
	 *
	 * @return history list or updatedata list depeding on type sent to the
	 *         method
	 *
	 * @see HistoryInfo
	 *
	 * @see UpdateDataInfo
	 *
	 */
	private List parseDocument( Document doc, String type ) {
		log("Parsing Document ", LOG);

		List infos = new ArrayList();

		UpdateDataInfo update;
		HistoryInfo history;
		Element el = null;

		// If type is update
		if(UPDATE.equals(type)) {
			NodeList nl = doc.getElementsByTagName ( UPDATE_TAG );

			if (nl!= null && nl.getLength() > 0) {
				for(int i = 0; i < nl.getLength(); i++) {
					el = ( Element )nl.item ( i );
					update = getUpdateDataInfo( el );
					infos.add(update);
				}
			} else {
				return infos;
			}
		}

		// if type is history
		else if(HISTORY.equals(type)) {
			NodeList nl = doc.getElementsByTagName ( HISTORY_TAG );

			if (nl!= null && nl.getLength() > 0) {
				for(int i = 0; i < nl.getLength(); i++) {
					el = ( Element )nl.item ( i );
					history = getHistoryInfo( el );
					infos.add(history);
				}
			} else {
				return infos;
			}
		}

		return infos;
	}

	/**
	 * This gets the UpdateDataInfo object from the Update element
	 *
	 * @param element
	 *
	 * @return UpdateDataInfo
	 *
	 * @see UpdateDataInfo
	 *
	 */
	private UpdateDataInfo getUpdateDataInfo( Element updateElement ) {
		log("Getting the Update Data Info ", LOG);

		String updateType = updateElement.getAttribute( UPDATE_TYPE );
		String updateName = updateElement.getAttribute( UPDATE_NAME );
		String updateVersion = updateElement.getAttribute( UPDATE_VERSION );
		// getElementsByTagName searches all descendants, so a nested element with this tag name
		// can also match.
		String updateDesc = getTextValue (updateElement, UPDATE_DESC );
		String backupLocation = getBackupLocation(updateElement);
		List fileList = getFileListFromUpdate (updateElement );
		List sdkVersionLists = getSdkVersionListFromUpdate (updateElement );
		List compatibleList = getCompatibleListFromUpdate ( updateElement);
        String updateInstalledSDKVersion = getInstalledSDK(updateElement);

		UpdateDataInfo updateDataInfo = new UpdateDataInfo();
		updateDataInfo.setUpdateType( updateType );
		updateDataInfo.setUpdateVersion( updateVersion );
		updateDataInfo.setUpdateName( updateName );
		updateDataInfo.setUpdateDesc( updateDesc );
		updateDataInfo.setFileList( fileList );
		updateDataInfo.setSdkVersionLists( sdkVersionLists );
		updateDataInfo.setCompatibleList(compatibleList);
		updateDataInfo.setBackupLocation(backupLocation);
        updateDataInfo.setUpdateInstalledSDKVersion(updateInstalledSDKVersion);

		return updateDataInfo;
	}

	/**
	 * This gets the HistoryInfo object from the History element
	 *
	 * @param element
	 *
	 * @return HistoyInfo
	 *
	 * @see HistoyInfo
	 *
	 */

	private HistoryInfo getHistoryInfo( Element historyElement ) {

		log("Getting the History Info ", LOG);

		String historyInstalled = historyElement.getAttribute( HISTORY_INSTALLED );
		String historyRemoved = historyElement.getAttribute( HISTORY_REMOVED );
		String historyTimeStamp = historyElement.getAttribute( HISTORY_TIMESTAMP );

		HistoryInfo historyInfo = new HistoryInfo();
		historyInfo.setInstalled(historyInstalled);
		historyInfo.setRemoved(historyRemoved);
		historyInfo.setTimeStamp(historyTimeStamp);

		return historyInfo;
	}

	/**
	 * This gets the Compatible List from the Update
	 *
	 * @param element
	 *
	 * @return compatibleList
	 *
	 */
	private List getCompatibleListFromUpdate( Element updateElement) {

		log("Getting the Compatible List from Update", LOG);

		List compatibleList = new ArrayList();

		NodeList nl = updateElement.getElementsByTagName( "CompatibleList" );
		if (nl != null && nl.getLength() > 0) {
			for(int i = 0; i < nl.getLength(); i++) {
				Element compatibleElement = ( Element )nl.item ( i );

				NamedNodeMap nodeMap = compatibleElement.getAttributes ();
				// Reading expects attributes named Name1 to NameN, where N is the attribute count.
				// For example, 3 attributes are read as Name1, Name2 and Name3 in that order.
				for(int j=1; j <= nodeMap.getLength(); j++) {
					compatibleList.add( nodeMap.getNamedItem( "Name"+j).getNodeValue().toString() );
				}
			}
		} else {
			return compatibleList;
		}

		return compatibleList;
	}

	/**
	 * This gets the Text value of a tag
	 *
	 * @param ele
	 *
	 * @param tagName
	 *
	 * @return textValue
	 *
	 */
	private String getTextValue (Element ele, String tagName ) {
		String textVal = null;
		NodeList nl = ele.getElementsByTagName( tagName );
		if( nl != null && nl.getLength() > 0) {
			Element el = (Element)nl.item( 0 );
			// This takes the text of the first matching descendant's first child. Without a first
			// child the value is an empty string.
			textVal =  el.hasChildNodes() ? el.getFirstChild().getNodeValue() : "";
		}

		return textVal;
	}

	/**
	 * This gets the array of sdk version for the update
	 *
	 * @param element
	 *
	 * @return sdkVersionLists
	 *
	 */
	private List getSdkVersionListFromUpdate( Element updateElement ) {
		List sdkList = new ArrayList();
		String sdkVersion = null;

		// Version entries are collected from descendant "sdk" elements, or the written
		// applicable sdk elements when there are none, and their "version" attribute, read in
		// document order.
		NodeList nl = updateElement.getElementsByTagName( "sdk" );
		if( nl != null && nl.getLength() == 0) {
			nl = updateElement.getElementsByTagName( UPDATE_SDK );
		}
		if( nl != null && nl.getLength() > 0) {
			for(int i = 0; i < nl.getLength(); i++) {
				Element sdkElement = ( Element )nl.item ( i );
				sdkVersion = sdkElement.getAttribute( "version" );
				sdkList.add( sdkVersion );
			}
		} else {
			return sdkList;
		}
		return sdkList;
	}

	/**
	 * This gets the backup location of the update
	 *
	 * @param element
	 *
	 * @return backupLocation
	 *
	 */
	private String getBackupLocation( Element updateElement ) {

		String backupLocation = null;

		// Only the first Backup descendant is used. With none present, the location stays null.
		NodeList nl = updateElement.getElementsByTagName( "Backup" );
		if(nl != null && nl.getLength()>0) {
			Element backupElement = (Element)nl.item( 0 );
			backupLocation = backupElement.getAttribute("Location");
		}

		return backupLocation;
	}

    private String getInstalledSDK(Element updateElement) {

        String installedSDKVersion = null;
        // Only the first matching descendant is used. With none present, this returns null.
        NodeList nl = updateElement.getElementsByTagName(UPDATE_INSTALLED_SDK);
        if (nl != null && nl.getLength() > 0) {
            Element installedSDKElement = (Element) nl.item(0);
            installedSDKVersion = installedSDKElement.getAttribute(INSTALLED_SDK_VERSION);
        }
        return installedSDKVersion;
    }


	/**
	 * This gets the FileInfo list(list of the files) from the Update
	 *
	 * @param element
	 *
	 * @return array list of fileinfo s
	 *
	 */
	private List getFileListFromUpdate( Element updateElement ) {
		log("Getting the File List from Update ", LOG);
		List fileInfos = new ArrayList();
		FileInfo file = null;
		NodeList nl = updateElement.getElementsByTagName( "file" );
		if (nl != null && nl.getLength() > 0) {
			for(int i = 0; i < nl.getLength(); i++) {
				Element fileElement = ( Element )nl.item ( i );
				file = getFileInfo( fileElement );
				fileInfos.add(file);
			}
		} else {
			return fileInfos;
		}

		return fileInfos;
	}

	/**
	 * This gets the FileInfo object from the file tag
	 *
	 * @param element
	 *
	 * @return FileInfo
	 *
	 * @see FileInfo
	 *
	 */
	private FileInfo getFileInfo( Element fileElement ) {

		log("Getting the File Info ", LOG);

		String fileType = fileElement.getAttribute(FILE_TYPE);
		String fileName = fileElement.getAttribute(FILE_NAME);
		String filePath = fileElement.getAttribute(FILE_PATH);
		String fileContainer = fileElement.getAttribute(FILE_CONTAINER);
		String fileContainerPath = fileElement.getAttribute(FILE_CONTAINER_PATH);

		FileInfo fileInfo = new FileInfo();
		fileInfo.setFileType( fileType );
		fileInfo.setFileName( fileName );
		fileInfo.setFilePath( filePath );
		fileInfo.setFileContainer( fileContainer );
		fileInfo.setFileContainerPath( fileContainerPath );

		return fileInfo;
	}

	/**
	 * This method parses the xml file and gets the List of
	 * UpdateDataInfo
	 *
	 * @param xml
	 *            file location
	 *
	 * @return List of UpdateDataInfo
	 *
	 * @see UpdateDataInfo
	 *
	 */
	public List getUpdateDataList( String filePath )  {

		List updateList = parseXmlFile( filePath );
		return updateList;
	}

	/**
	 * This method reads the JUIInput.xml input.xml file
	 *
	 * @param update
	 *            location
	 */
	public UpdateDataInfo readJUIInputXml(String updatePath) {

		log("Reading the JUIInput.XML file from " + updatePath, LOG);

		UpdateDataInfo updateDataInfo = null;

		// getting the JUIInput.xml file from the update location mentioned by
		// the user
		String juiInputPath = updatePath + m_fileSeparator  + "JUIInput.xml";

		File juiInputXMLFile = new File( juiInputPath );

		if( juiInputXMLFile.exists() ) {

			// getting the updateDataList from JUIInput.xml file
			List updateList = getUpdateDataList( juiInputPath );
			if( updateList != null && updateList.size()>0 ) {
				// Only the first Update in the input file is used. Any others are ignored.
				updateDataInfo = (UpdateDataInfo)updateList.get(0);
			}

		} else {

			log(juiInputXMLFile.getAbsolutePath() + " does not exist " + "in the update.", LOG );
			log(updatePath + " is not a valid update. Please provide the " + "valid update.\n", RESULT );

		}

		return updateDataInfo;
	}

	/**
	 * This method finds the sdks that are applicable for a particular update
	 *
	 * @param sdk
	 *            Path List
	 *
	 * @param update
	 *            Info
	 *
	 * @return Applicable Sdk List
	 *
	 */
	public List getApplicableSDK( UpdateDataInfo updateDataInfo, List sdkPathList ) {

		log("Getting the applicable SDKs for Update ", LOG);

		List applicableSDK = new ArrayList();
		boolean matched = false;

		for ( int noOfSdk = 0; noOfSdk < sdkPathList.size(); noOfSdk++ ) {
			String sdkPath = (String)sdkPathList.get(noOfSdk);
			File sdkPathFile = new File(sdkPath);
			int appVersion;

			// A path that does not exist is logged and left out of the result, without checking
			// any versions.
			if ( sdkPathFile.exists() ) {

				String updateName = updateDataInfo.getUpdateName();

				List sdkVersionList = updateDataInfo.getSdkVersionLists();

				// An update marked "all" applies to every given SDK
				if( "all".equals( (String) sdkVersionList.get(0))) {

					return sdkPathList;

				}

				// k always equals i + 1, so the "not applicable" report is logged only after the
				// last version has been tried without a match. For example, with 2 versions it is
				// logged when k is 2.
				for ( int i = 0, k=1; i < sdkVersionList.size(); i++, k++ ) {

					String sdkVersion = (String)sdkVersionList.get(i);

					matched = juiSDKUtil.isSDKVersionCompatible(sdkPath, sdkVersion);

					if ( matched ) {
						applicableSDK.add(sdkPath);
						break;
					} else if ( k == sdkVersionList.size() ) {

						// update not compatible with this SDK, list the versions it can be installed to
						String message = "Update " + updateName+" is not applicable to SDK - "+ sdkPath+". Update "+ updateName + " can be installed to JDK with version(s)\n";
						log( message, RESULT );
						int number=1;
						// The versions are listed numbered from 1. For example: "1) x", then "2)
						// y".
						for ( appVersion=0; appVersion<sdkVersionList.size(); appVersion++, number++) {
							log(number+") "+sdkVersionList.get(appVersion), RESULT );
						}
						log("\n------------------------------------------------------------------------------\n", RESULT );

					}

				}

			} else {

				log("The SDK-Path "+ sdkPath+" is not valid", RESULT);

			}
		}
		return applicableSDK;
	}

	/**
	 * This method is used to rollback changes in JUIUpdateData and History
	 * files during installation
	 *
	 * @param sdk
	 *            path
	 *
	 * @param update
	 *            Name
	 *
	 */
	public boolean rollbackChangesToUpdateDataAndHistoryFiles( String sdkPath, String updateName ){
		log( "Rolling back the information of " + updateName+" in JUIUpdateData and History files ...\n", RESULT );

		try {
			String updateDataFilePath = sdkPath+m_fileSeparator+"JUIUpdateData.xml";
			List listOfUpdateData = getUpdateDataList(updateDataFilePath);
			UpdateDataInfo updateInfo;
			String updateToRemove;

			// A null list means the file could not be parsed. Nothing is removed and success is
			// still reported.
			if (listOfUpdateData != null) {

				// remove the update info from the JUIUpdateData xml
				for ( int i=0; i<listOfUpdateData.size();i++) {
					updateInfo = (UpdateDataInfo) listOfUpdateData.get(i);
					updateToRemove = updateInfo.getUpdateName();
					// Every entry with this name gets its own removal call and its own history
					// record. Each removal call deletes one Update element from the file.
					if( updateName.equals( updateToRemove )) {

						removeUpdateData(updateInfo, updateDataFilePath);
						// writing the entries in history file
						HistoryInfo writeHistoryInfo = new HistoryInfo();
						writeHistoryInfo.setRemoved(updateInfo.getUpdateName());
						// The timestamp uses Date.toString, which gives local-time text in the
						// default format. It is stored as plain text and never parsed back here.
						writeHistoryInfo.setTimeStamp(new Date().toString());
						String JUIHistoryPath = sdkPath+m_fileSeparator+"JUIUpdateHistory.xml";
						addHistory( writeHistoryInfo, JUIHistoryPath );
					}
				}
			}
			log( "Successfully rolled back the information of " + updateName+" in JUIUpdateData and History files\n", RESULT );
            return true;
		} catch (Exception e) {

			log( "Error while rolling back the informatio of the " + updateName+" in JUIUpdateData and history files" ,LOG );
			log(e.toString(), LOG);
			e.printStackTrace();
            return false;

		}
	}

	/**
	 * This method is used to update the JUIUpdateData.xml file and the
	 * JUIUpdateHistory.xml files.
	 *
	 * @param sdk
	 *            path
	 *
	 * @param backup
	 *            folder
	 *
	 * @param update
	 *            Data Info
	 *
	 * @param boolean
	 *            type of update
	 *
	 */
	public boolean updateUpdateDataAndHistoryFiles( String sdkPath, String relativeBackupPath, UpdateDataInfo updateDataInfo, boolean update ) {
		String updateDataPath = sdkPath+m_fileSeparator+"JUIUpdateData.xml";
		String historyPath = sdkPath+m_fileSeparator+"JUIUpdateHistory.xml";

		log("Updating the files JUIUpdateData.xml and JUIUpdateHistory.xml", LOG);

		try {
			if( update ) {

				// The backup location is written into the caller's object before it is saved, so
				// the caller sees the change too.
				updateDataInfo.setBackupLocation( relativeBackupPath );
				// The update data file is written before the history entry. If the history write
				// fails, the update data is left already changed.
				addUpdateData( updateDataInfo, updateDataPath );


				log("Updating the update info in the JUIUpdateHistory.xml", LOG);

				// writing the entries in history file
				HistoryInfo writeHistoryInfo = new HistoryInfo();
				writeHistoryInfo.setInstalled(updateDataInfo.getUpdateName());
				writeHistoryInfo.setTimeStamp(new Date().toString());
				addHistory( writeHistoryInfo, historyPath );

			} else {
				// Uninstalling removes the entry by update name only. The other fields of
				// updateDataInfo are not compared.
				removeUpdateData( updateDataInfo, updateDataPath );

				// writing the entries in history file
				HistoryInfo writeHistoryInfo = new HistoryInfo();
				writeHistoryInfo.setRemoved(updateDataInfo.getUpdateName());
				writeHistoryInfo.setTimeStamp(new Date().toString());
				addHistory( writeHistoryInfo, historyPath );
			}

            return true;
		} catch (Exception e) {

			log("Error occurred while updating/removing the information  in JUIUpdateData and history files.", LOG );
			log(e.toString(), LOG);
			e.printStackTrace();
            return false;

		}
	}

	/**
	 * This method checks if the sdkPath has any updates installed or not
	 *
	 * @param sdkPath
	 *
	 */
	public boolean hasNoUpdate(String sdkPath) {

		String juiUpdateDataxmlPath = sdkPath + m_fileSeparator + "JUIUpdateData.xml";
		File JUIUpdateDataFile = new File(juiUpdateDataxmlPath);

		// A missing data file means no update was ever recorded for this SDK.
		if(!JUIUpdateDataFile.exists()){
			log( "This SDK does not have any updates.", LOG );
			return true;
		}

		log( "JUIUpdateData.xml file exists. Now reading the JUIUpdateData.xml to check if there are any updates installed", LOG );
		List updateDataInfoList = getUpdateDataList( juiUpdateDataxmlPath );

		// A null list means parsing failed. That is treated the same as having no updates.
		if(updateDataInfoList != null){
			//check the list size now
			if( updateDataInfoList.size() == 0 ){
				log( "Updates installed earlier have been removed. Currently no updates exist in this SDK.", LOG );
				return true;
			}
		} else {
			return true;
		}

		return false;
	}

}
