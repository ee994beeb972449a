/*
 * Lists the direct members of any container as its tree children and treats every other element as
 * a leaf; hasChildren calls getChildren, so a container shows as expandable only when it has at
 * least one member.
 */
package org.jalsatia.plugin.dialogs.resourcetree;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.model.WorkbenchContentProvider;

/**
 * Extends the super content provider, showing all members of containers
 * 
 */
public class SubFolderContentProvider extends WorkbenchContentProvider
{

    @Override
    public Object[] getChildren(Object element)
    {
        try
        {
            if (element instanceof IContainer)
            {
                return ((IContainer) element).members();
            }
            else
            {
                return new Object[]
                    {};
            }
        }
        catch (CoreException e)
        {
            // A failed member lookup falls through to the empty array below, so that container
            // appears as a leaf.
            e.printStackTrace();
        }
        return new Object[]
            {};
    }

    @Override
    public boolean hasChildren(Object element)
    {
        return getChildren(element).length > 0;
    }
}
