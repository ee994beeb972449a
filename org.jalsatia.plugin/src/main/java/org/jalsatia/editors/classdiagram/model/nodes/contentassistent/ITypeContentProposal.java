package org.jalsatia.editors.classdiagram.model.nodes.contentassistent;

import org.eclipse.jface.fieldassist.IContentProposal;

/**
 * A type name proposed while a type is typed in the Properties view.
 */
public interface ITypeContentProposal extends IContentProposal
{
}
