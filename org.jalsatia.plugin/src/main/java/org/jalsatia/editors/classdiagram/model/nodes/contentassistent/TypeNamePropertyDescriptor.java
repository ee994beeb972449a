/*
 * The descriptor's cell editor gets a proposal popup, and each key press asks propose for matches.
 * propose splits the text at the cursor, completes only the last word before it, and reads matches
 * from the owner node's project model root. So the owner must be able to reach a project whenever
 * the editor is open.
 */
package org.jalsatia.editors.classdiagram.model.nodes.contentassistent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.jalsatia.editors.classdiagram.model.nodes.NodeModelElement;
import org.jalsatia.uml2model.UML2ModelRoot;

/**
 * Text property whose editor proposes type names: primitive types, the types of the UML2 model
 * and the unresolved types. Only the type name being typed is completed, so it serves parameter
 * lists ("name : Type, ...") as well.
 */
public class TypeNamePropertyDescriptor extends TextPropertyDescriptor
{
  private NodeModelElement owner;

  public TypeNamePropertyDescriptor( Object id, String displayName, NodeModelElement ownerElement ) {
    super( id, displayName );
    owner = ownerElement;
  }

  public CellEditor createPropertyEditor( Composite parent ) {
    CellEditor editor = super.createPropertyEditor( parent );
    ContentProposalAdapter adapter = new ContentProposalAdapter( editor.getControl(), new TextContentAdapter(),
      new IContentProposalProvider() {
        public IContentProposal[] getProposals( String contents, int position ) {
          return propose( contents, position );
        }
      }, null, null );
    // Each proposal carries the full new text, so accepting one must replace the field's content
    // rather than insert at the cursor.
    adapter.setProposalAcceptanceStyle( ContentProposalAdapter.PROPOSAL_REPLACE );
    return editor;
  }

  /*
   * proposals for the type name before the cursor; each proposal holds the whole new text
   */
  private IContentProposal[] propose( String contents, int position ) {
    String head = contents.substring( 0, position );
    // The word starts after the last ':', ',' or space before the cursor. For "a : In, b : Str"
    // with the cursor at 15, the last ':' is at 10, ',' at 6 and space at 11, so start is 12 and
    // the prefix is "Str". With none of them, start is 0 and the whole head is the prefix.
    int start = Math.max( Math.max( head.lastIndexOf( ':' ), head.lastIndexOf( ',' ) ), head.lastIndexOf( ' ' ) ) + 1;
    String prefix = head.substring( start );
    head = head.substring( 0, start );
    String tail = contents.substring( position );
    UML2ModelRoot root = owner.getJupeProject().getModelRoot();
    // Primitive types come first, then model types, then unresolved ones. Duplicates across the
    // lists are not removed.
    List<ITypeContentProposal> found = new ArrayList<ITypeContentProposal>( root.completeInPrimitiveTypes( prefix ) );
    found.addAll( root.completeInUML2( prefix ) );
    found.addAll( root.completeInUnresolvedTypes( prefix ) );
    IContentProposal[] proposals = new IContentProposal[found.size()];
    for( int i = 0; i < proposals.length; i++ ) {
      ITypeContentProposal type = found.get( i );
      // Text around the word is kept, and the cursor lands inside the inserted type. With head "a
      // : In, b : " of length 12, it sits at 12 plus the type's own cursor position.
      proposals[i] = new ContentProposal( head + type.getContent() + tail, type.getLabel(), type.getDescription(),
        head.length() + type.getCursorPosition() );
    }
    return proposals;
  }
}
