package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IContextObject;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IIconProvider;
import org.eclipse.mat.query.IResultTree;
import org.eclipse.mat.query.ISelectionProvider;
import org.eclipse.mat.query.ResultMetaData;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.query.Icons;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 *         This class is used to build a tree structure from an XML document
 *         to use in the MAT NavTree component.
 * 
 */

public class XMLTreeResult implements IResultTree, IIconProvider, IDecorator, ISelectionProvider
{

	/**
	 * Shows an XML DOM as a two-column tree: name and value.
	 */
	private ISnapshot snapshot;
	// Use the node name and the indexes to create a unique node ID
	private HashMap<String, Node> currentNodeList = new HashMap<String, Node>();
	private HashMap<String, Integer> uniqueNames = new HashMap<String, Integer>();
	private Integer uniqueNameCounter = 0;

	List<String> x = new ArrayList<String>();
	private NodeList childrenNodes;

	public XMLTreeResult(ISnapshot snapshot, Document dom)
	{
		this.snapshot = snapshot;
		this.childrenNodes = dom.getChildNodes();
	}

	// Returns the value of the given column of a NavTree row
	public Object getColumnValue(Object row, int col)
	{
		// A row is a list of strings: index 0 is the unique name, index 1 the value.
		@SuppressWarnings("unchecked")
		List<String> rowFill = (List<String>) row;
		return rowFill.get(col);
	}

	// Define columns for the NavTree
	public Column[] getColumns()
	{
		Column[] ret = { new Column(
						"Name                                                .", String.class)
						.decorator(this),
						new Column(
										"Value                                                                                                                                         .",
										String.class).decorator(this) };
		return ret;
	}

	public IContextObject getContext(Object row)
	{
		// All rows share the fixed object id 1000; they stand for no heap object.
		IContextObject contextObject = new IContextObject()
		{

			public int getObjectId()
			{
				return 1000;
			}
		};
		return contextObject;
	}

	public ResultMetaData getResultMetaData()
	{
		int presortedIndex = 0;
		ResultMetaData.Builder builder = new ResultMetaData.Builder();
		builder = builder.setIsPreSortedBy(presortedIndex, Column.SortDirection.DESC);
		return builder.build();
	}

	public String prefix(Object element)
	{
		return "";
	}

	public String suffix(Object element)
	{
		return "";
	}

	public URL getIcon(Object row)
	{
		return Icons.inbound(snapshot, 1000);
	}

	public List<?> getChildren(Object element)
	{
		// The row's unique name is the key under which its element node was stored when its
		// parent's children were built.
		String curNode = (String) ((ArrayList<?>) element).get(0);
		Node currentNode = currentNodeList.get(curNode);

		List<List<String>> row = getRow(currentNode);
		return row;
	}

	public List<?> getElements()
	{
		List<List<String>> row = getRow(null);
		return row;
	}

	// Build the rows for the children of the given node, or for the
	// document's top-level nodes when no node is given.
	private List<List<String>> getRow(Node currentNode)
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		if (currentNode == null)
		{
			NodeList children = this.childrenNodes;
			getChildrenRows(rows, children);
		}
		else
		{
			NodeList children = currentNode.getChildNodes();
			getChildrenRows(rows, children);
		}
		return rows;
	}

	// Create attributes, set text values and add row to the tree
	private void getChildrenRows(List<List<String>> rows, NodeList children)
	{
		// The NodeList is cast to Node to read attributes; it works only if the list object is
		// also a node, and yields attribute rows before the child rows.
		createAttributes(rows, (Node) children);
		// Set the text for the table
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			List<String> row = new ArrayList<String>();
			String uniqueName = getNodeUnqueName(i, node);
			if (node.getNodeValue() == null)
			{
				String text = getChildTextNode(node);
				// Use the first child text node as the value
				if (text != null)
				{
					// Add row to the tree structure
					addRow(i, uniqueName, text, row);
				}
				else
				{
					addRow(i, uniqueName, "", row);
				}
			}
			else
			{

				// Text nodes holding only whitespace, as between tags, are left out of the tree.
				if ("".equalsIgnoreCase(node.getNodeValue().trim())
								&& "#text".equalsIgnoreCase(node.getNodeName()))
				{
					continue;
				}
				addRow(i, uniqueName, node.getNodeValue(), row);
			}
			// Add row to the tree structure
			rows.add(row);
			// Add node to the tree list
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				// Only element nodes are stored, so only they report children in hasChildren.
				currentNodeList.put(uniqueName, node);
			}
		}
	}

	// Look for child text nodes
	private String getChildTextNode(Node node)
	{
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i).getNodeType() == Node.TEXT_NODE)
			{
				// Only the first text child is used, trimmed.
				return nodes.item(i).getNodeValue().trim();
			}
		}
		return null;
	}

	// Create unique names for each node to avoid duplicates in the table
	private String getNodeUnqueName(int i, Node node)
	{
		String nodeID = "";

		Node nodeTemp = node;

		// Create an ID that it's not changing for each row.
		// Each ID is base on the depth of the node and the number of the node at
		// this depth
		while (nodeTemp.getParentNode() != null)
		{
			// The name is built from each ancestor's name and the position of the node on the
			// path below it, so the whole path from the root is encoded.
			int pos = 0;
			for (Node sibling = nodeTemp.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling())
			{
				pos++;
			}
			nodeID = "/" + nodeTemp.getParentNode().getNodeName() + "[" + pos + "]" + nodeID;
			nodeTemp = nodeTemp.getParentNode();
		}
		nodeID += "-" + String.valueOf(i);
		String uniqueName = node.getNodeName() + nodeID;
		String ret = "";
		// A repeated name maps to the same number, so the id stays stable each time the same node
		// is shown again, e.g. "item (0x3)".
		if (uniqueNames.containsKey(uniqueName))
		{
			ret = Integer.toHexString(uniqueNames.get(uniqueName));
		}
		else
		{
			uniqueNameCounter++;
			uniqueNames.put(uniqueName, uniqueNameCounter);
			ret = Integer.toHexString(uniqueNameCounter);
		}
		return node.getNodeName() + " (0x" + ret + ")";
	}

	// Add row to the tree structure
	private void addRow(int i, String name, String value, List<String> row)
	{
		// Add element to the row tree
		row.add(name);
		row.add(value);
	}

	// Create attributes for each row
	private void createAttributes(List<List<String>> rows, Node node)
	{
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null)
		{
			for (int j = 0; j < attrs.getLength(); j++)
			{
				List<String> row = new ArrayList<String>();
				Node nod = attrs.item(j);
				row.add(nod.getNodeName());
				if (nod.getNodeValue() == null)
				{
					row.add("");
				}
				else
				{
					row.add(nod.getNodeValue());
				}
				rows.add(row);
			}
		}
	}

	public boolean hasChildren(Object element)
	{
		String curNode = (String) ((ArrayList<?>) element).get(0);
		Node currentNode = currentNodeList.get(curNode);
		if (currentNode == null)
		{
			return false;
		}
		return true;
	}

	public boolean isExpanded(Object row)
	{
		return false;
	}

	public boolean isSelected(Object row)
	{
		return false;
	}
}
