/*
 * Abstract JFace tree content provider that serves children and parents from TreeParent and
 * TreeObject nodes, with the top-level elements taken from invisibleRoot. Model reads take
 * modelAccessLock with a 30-second timeout and go on reading even if the lock was not obtained or
 * the wait was interrupted; the lock is released only when it was taken. The viewer is recorded in
 * inputChanged and later used by getShell.
 */
package com.ibm.java.diagnostics.idde.views.tree;

import com.ibm.java.diagnostics.idde.PluginUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * Provides the tree structures. Includes helpers to show messages.
 * </p>
 */
public abstract class TreeContentProvider implements ITreeContentProvider
{
	protected static final Object[]		EMPTY_OBJECT_ARRAY	= new Object[0];
	protected Viewer					viewer				= null;
	/**
	 * Hidden root whose children are the top-level elements; while it is null, getElements returns
	 * the empty array.
	 */
	protected TreeParent				invisibleRoot		= null;
	/**
	 * Reentrant, so getElements can call getChildren while already holding it.
	 */
	protected ReentrantLock				modelAccessLock		= new ReentrantLock();

	public void showMessage(String title, String message)
	{
		showMessage(2, title, message);
	}

	public void showMessage(int kind, String title, String message)
	{
		PluginUtils.showMessage(kind, title, message);
	}

	public Shell getShell()
	{
		// Works only after inputChanged has stored the viewer; before that viewer is null.
		return viewer.getControl().getShell();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		this.viewer = viewer;
	}

	public Object[] getChildren(Object parent)
	{
		if (parent instanceof TreeParent)
		{
			boolean hasLock = false;
			try
			{
				hasLock = modelAccessLock.tryLock(30, TimeUnit.SECONDS);
				return ((TreeParent) parent).getChildren();
			}
			catch (InterruptedException e)
			{
				return ((TreeParent) parent).getChildren();
			}
			finally
			{
				if (hasLock)
				{
					modelAccessLock.unlock();
				}
			}
		}

		return EMPTY_OBJECT_ARRAY;
	}

	public Object getParent(Object child)
	{
		if (child instanceof TreeObject)
		{
			boolean hasLock = false;
			try
			{
				hasLock = modelAccessLock.tryLock(30, TimeUnit.SECONDS);
				return ((TreeObject) child).getParent();
			}
			catch (InterruptedException e)
			{
				return ((TreeObject) child).getParent();
			}
			finally
			{
				if (hasLock)
				{
					modelAccessLock.unlock();
				}
			}
		}
		return null;
	}

	public boolean hasChildren(Object parent)
	{
		if (parent instanceof TreeParent)
		{
			// Read without taking modelAccessLock, unlike getChildren and getParent.
			return ((TreeParent) parent).hasChildren();
		}
		return false;
	}

	public Object[] getElements(Object inputElement)
	{
		boolean hasLock = false;
		try
		{
			hasLock = modelAccessLock.tryLock(30, TimeUnit.SECONDS);
			return getChildren(invisibleRoot);
		}
		catch (InterruptedException e)
		{
			return getChildren(invisibleRoot);
		}
		finally
		{
			if (hasLock)
			{
				modelAccessLock.unlock();
			}
		}
	}

	public void dispose()
	{
	}
}
