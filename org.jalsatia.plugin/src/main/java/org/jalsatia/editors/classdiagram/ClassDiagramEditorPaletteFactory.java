/*
 * Builds the class-diagram editor's GEF palette, and an object that saves the palette's flyout
 * layout. createPalette assembles a root that holds three containers in a fixed order: a tools
 * group, a Nodes drawer and a Connections drawer, each built by its own private helper. Some node
 * entries create model classes directly. Others hand out fresh attribute and method elements whose
 * visibility travels only as the creation type string. Connection entries carry no model object at
 * all, only a type string from IConstants. Icons are looked up by string key in the plugin's image
 * registry, and layout settings are read from and written to the plugin's preference store.
 */
package org.jalsatia.editors.classdiagram;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.palette.PaletteStack;
import org.eclipse.gef.palette.PanningSelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite.FlyoutPreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.jalsatia.editors.classdiagram.model.nodes.AttributeElement;
import org.jalsatia.editors.classdiagram.model.nodes.ClassElement;
import org.jalsatia.editors.classdiagram.model.nodes.CommentElement;
import org.jalsatia.editors.classdiagram.model.nodes.InterfaceElement;
import org.jalsatia.editors.classdiagram.model.nodes.MethodElement;
import org.jalsatia.editors.classdiagram.model.nodes.ObjectElement;
import org.jalsatia.editors.classdiagram.model.nodes.PackageElement;
import org.jalsatia.editors.classdiagram.model.nodes.SlotElement;
import org.jalsatia.plugin.JupePlugin;

/**
 * Utility class that can create a GEF Palette.
 */
public final class ClassDiagramEditorPaletteFactory {

	/** Preference ID used to persist the palette location. */
	private static final String PALETTE_DOCK_LOCATION = "DiagramEditorPaletteFactory.Location";
	/** Preference ID used to persist the palette size. */
	private static final String PALETTE_SIZE = "DiagramEditorPaletteFactory.Size";
	/** Preference ID used to persist the flyout palette's state. */
	private static final String PALETTE_STATE = "DiagramEditorPaletteFactory.State";

	/**
	 * Initialised once, when the class is first loaded, so the plugin instance returned by
	 * getDefault must already exist by then. If it were null, the dereference would fail class
	 * initialisation, and every later use of the class would fail too. Every entry below draws its
	 * icons from this one registry by string key.
	 */
	private static ImageRegistry imageRegistry = JupePlugin.getDefault()
	                                                       .getImageRegistry();

	/**
	 * Utility class; don't instantiate.
	 */

	private ClassDiagramEditorPaletteFactory () {
	}

	/**
	 * Creates the PaletteRoot and adds all palette elements. Use this factory
	 * method to create a new palette for your graphical editor.
	 * 
	 * @return a new PaletteRoot
	 */
	protected static PaletteRoot createPalette () {
		// A fresh root is built on every call, so two editors never share palette entries.
		PaletteRoot palette = new PaletteRoot();
		// The order of these adds is the order shown in the palette: tools first, then nodes, then
		// connections.
		palette.add(createBasicToolsGroup(palette));
		palette.add(createNodeDrawer(palette));
		palette.add(createConnectionDrawer(palette));
		return palette;
	}

	/**
	 * Create the "basic" group.
	 */
	private static PaletteContainer createBasicToolsGroup (
	                                                                PaletteRoot paletteRoot
	) {
		// A palette group shows its entries inline, with no collapsible header, unlike the drawers
		// built further down.
		PaletteGroup toolGroup = new PaletteGroup("Tools");
		ToolEntry tool;

		// Add a selection tool to the group
		tool = new PanningSelectionToolEntry();
		// The panning selection tool both selects parts and lets the user pan the viewer by
		// dragging.
		toolGroup.add(tool);
		// Registered as the root's default entry, the selection tool is the one active when the
		// palette loads and whenever no other tool is in use.
		paletteRoot.setDefaultEntry(tool);

		// Add a marquee tool to the group
		toolGroup.add(new MarqueeToolEntry());

		// separator before instance tools
		toolGroup.add(new PaletteSeparator());

		// The group ends with a separator, so the tools sit visually apart from the drawers that
		// follow.
		return toolGroup;
	}

	/**
	 * create drawer for all the node types
	 */
	private static PaletteContainer createNodeDrawer (PaletteRoot paletteRoot) {
		// A drawer is a collapsible container; this one holds every tool that creates a diagram
		// node or member.
		PaletteDrawer elementDrawer = new PaletteDrawer("Nodes");
		// A template entry can be used both by click-to-create and by dragging it onto the canvas.
		// The template is the element class, and SimpleFactory builds a new instance through that
		// class's no-argument constructor on each request. The same descriptor fills both the
		// small and the large icon slots.
		CombinedTemplateCreationEntry packagebutton = new CombinedTemplateCreationEntry(
		                                                                                "Package",
		                                                                                "Create a new package",
		                                                                                PackageElement.class,
		                                                                                new SimpleFactory(
		                                                                                                  PackageElement.class),
		                                                                                imageRegistry.getDescriptor("BUTTON_PACKAGE"),
		                                                                                imageRegistry.getDescriptor("BUTTON_PACKAGE"));
		// Entries appear in the drawer in the order they are added: package, class, interface,
		// then the field and method stacks, then object, slot and comment.
		elementDrawer.add(packagebutton);

		// Built the same way as the package entry, but the template and factory produce
		// ClassElement instances.
		CombinedTemplateCreationEntry classbutton = new CombinedTemplateCreationEntry(
		                                                                              "Class",
		                                                                              "Create a new class",
		                                                                              ClassElement.class,
		                                                                              new SimpleFactory(
		                                                                                                ClassElement.class),
		                                                                              imageRegistry.getDescriptor("BUTTON_CLASS"),
		                                                                              imageRegistry.getDescriptor("BUTTON_CLASS"));
		elementDrawer.add(classbutton);

		// The interface entry differs from the class entry only in its element class and icon key.
		CombinedTemplateCreationEntry interfacebutton = new CombinedTemplateCreationEntry(
		                                                                                  "Interface",
		                                                                                  "Create a new interface",
		                                                                                  InterfaceElement.class,
		                                                                                  new SimpleFactory(
		                                                                                                    InterfaceElement.class),
		                                                                                  imageRegistry.getDescriptor("BUTTON_INTERFACE"),
		                                                                                  imageRegistry.getDescriptor("BUTTON_INTERFACE"));
		elementDrawer.add(interfacebutton);

		// A palette stack shows one entry at a time and hides the others in a drop-down. The null
		// description and icon leave the stack to display its active entry. The three field tools
		// share this one slot.
		PaletteStack fields = new PaletteStack("Field", null, null);
		// A plain creation tool rather than a template entry, so it is used by selecting it and
		// clicking in the diagram, not by dragging. Its factory is an inline class, so the
		// visibility can be given separately from the element itself.
		CreationToolEntry privatefieldbutton = new CreationToolEntry(
		                                                             "Private Field",
		                                                             "Create a new private field",
		                                                             new CreationFactory() {
			                                                             // A new attribute is made on every request. The
			                                                             // element itself carries no visibility; all three
			                                                             // field tools produce the same kind of object.
			                                                             public Object getNewObject () {
				                                                             return new AttributeElement();
			                                                             }

			                                                             public Object getObjectType () {
				                                                             // A creation request reports this string as its
				                                                             // new-object type, and it is the only thing that
				                                                             // tells the three field tools apart. For example,
				                                                             // choosing Protected Field gives an AttributeElement
				                                                             // with type "Protected".
				                                                             return IConstants.PRIVATE_STR;
			                                                             }
		                                                             },
		                                                             imageRegistry.getDescriptor("BUTTON_FIELD_PRIV"),
		                                                             imageRegistry.getDescriptor("BUTTON_FIELD_PRIV"));
		// Adding order sets the order in the stack's drop-down: private, protected, then public.
		fields.add(privatefieldbutton);
		// Identical to the private field tool except for the type string it returns and its icon
		// key.
		CreationToolEntry protectedfieldbutton = new CreationToolEntry(
		                                                               "Protected Field",
		                                                               "Create a new protected field",
		                                                               new CreationFactory() {
			                                                               // A fresh, plain AttributeElement, just as for the
			                                                               // private tool.
			                                                               public Object getNewObject () {
				                                                               return new AttributeElement();
			                                                               }

			                                                               public Object getObjectType () {
				                                                               // For this tool the request's type is "Protected".
				                                                               return IConstants.PROTECTED_STR;
			                                                               }
		                                                               },
		                                                               imageRegistry.getDescriptor("BUTTON_FIELD_PROT"),
		                                                               imageRegistry.getDescriptor("BUTTON_FIELD_PROT"));
		// Protected becomes the second entry of the field stack.
		fields.add(protectedfieldbutton);
		// The third field tool; its factory reports the public visibility string.
		CreationToolEntry publicfieldbutton = new CreationToolEntry(
		                                                            "Public Field",
		                                                            "Create a new public field",
		                                                            new CreationFactory() {
			                                                            public Object getNewObject () {
				                                                            return new AttributeElement();
			                                                            }

			                                                            public Object getObjectType () {
				                                                            // For this tool the request's type is "Public".
				                                                            return IConstants.PUBLIC_STR;
			                                                            }
		                                                            },
		                                                            imageRegistry.getDescriptor("BUTTON_FIELD_PUB"),
		                                                            imageRegistry.getDescriptor("BUTTON_FIELD_PUB"));
		// Public is added last, so it is at the bottom of the field drop-down.
		fields.add(publicfieldbutton);
		// The whole stack is added to the drawer as a single entry, so the three field tools take
		// one palette slot.
		elementDrawer.add(fields);

		// The method stack mirrors the field stack: three creation tools in one slot,
		// distinguished only by visibility.
		PaletteStack methods = new PaletteStack("Method", null, null);
		// Set up like the private field tool, but its factory makes MethodElement objects.
		CreationToolEntry privatemethodbutton = new CreationToolEntry(
		                                                              "Private Method",
		                                                              "Create a new private method",
		                                                              new CreationFactory() {
			                                                              // A new method element on each request, with no
			                                                              // visibility set on the object itself.
			                                                              public Object getNewObject () {
				                                                              return new MethodElement();
			                                                              }

			                                                              public Object getObjectType () {
				                                                              // A request from this tool reports "Private" as its
				                                                              // type, just as the private field tool does. The
				                                                              // element class, not the string, tells methods from
				                                                              // fields.
				                                                              return IConstants.PRIVATE_STR;
			                                                              }
		                                                              },
		                                                              imageRegistry.getDescriptor("BUTTON_METHOD_PRIV"),
		                                                              imageRegistry.getDescriptor("BUTTON_METHOD_PRIV"));
		// The method stack's order matches the field stack: private, protected, public.
		methods.add(privatemethodbutton);
		CreationToolEntry protectedmethodbutton = new CreationToolEntry(
		                                                                "Protected Method",
		                                                                "Create a new protected method",
		                                                                new CreationFactory() {
			                                                                public Object getNewObject () {
				                                                                // A new, plain MethodElement, the same for all three
				                                                                // method tools.
				                                                                return new MethodElement();
			                                                                }

			                                                                public Object getObjectType () {
				                                                                // For this tool the request's type is "Protected".
				                                                                return IConstants.PROTECTED_STR;
			                                                                }
		                                                                },
		                                                                imageRegistry.getDescriptor("BUTTON_METHOD_PROT"),
		                                                                imageRegistry.getDescriptor("BUTTON_METHOD_PROT"));
		// Protected is the middle entry of the method drop-down.
		methods.add(protectedmethodbutton);
		CreationToolEntry publicmethodbutton = new CreationToolEntry(
		                                                             "Public Method",
		                                                             "Create a new public method",
		                                                             new CreationFactory() {
			                                                             public Object getNewObject () {
				                                                             // The public tool also returns a bare MethodElement.
				                                                             return new MethodElement();
			                                                             }

			                                                             public Object getObjectType () {
				                                                             // For this tool the request's type is "Public".
				                                                             return IConstants.PUBLIC_STR;
			                                                             }
		                                                             },
		                                                             imageRegistry.getDescriptor("BUTTON_METHOD_PUBL"),
		                                                             imageRegistry.getDescriptor("BUTTON_METHOD_PUBL"));
		methods.add(publicmethodbutton);
		// The method stack is set explicitly to show Public Method as the entry the user sees and
		// clicks first. The field stack makes no such call.
		methods.setActiveEntry(publicmethodbutton);
		// Like the field stack, the method stack occupies one slot in the Nodes drawer.
		elementDrawer.add(methods);

		// Back to template entries: the object tool is built like the package and class tools,
		// with ObjectElement as both template and factory class.
		CombinedTemplateCreationEntry objectbutton = new CombinedTemplateCreationEntry(
		                                                                               "Object",
		                                                                               "Create a new object",
		                                                                               ObjectElement.class,
		                                                                               new SimpleFactory(
		                                                                                                 ObjectElement.class),
		                                                                               imageRegistry.getDescriptor("BUTTON_OBJECT"),
		                                                                               imageRegistry.getDescriptor("BUTTON_OBJECT"));
		elementDrawer.add(objectbutton);

		// The slot entry creates SlotElement instances; its description marks a slot as a line
		// inside an object.
		CombinedTemplateCreationEntry slotButton = new CombinedTemplateCreationEntry(
		                                                                             "Slot",
		                                                                             "Create a new slot (a line in an object)",
		                                                                             SlotElement.class,
		                                                                             new SimpleFactory(
		                                                                                               SlotElement.class),
		                                                                             imageRegistry.getDescriptor("BUTTON_SLOT"),
		                                                                             imageRegistry.getDescriptor("BUTTON_SLOT"));
		elementDrawer.add(slotButton);

		// The comment tool creates a CommentElement node. Linking a comment to another node is
		// done by the Comment Connection tool in the other drawer.
		CombinedTemplateCreationEntry commentbutton = new CombinedTemplateCreationEntry(
		                                                                                "Comment",
		                                                                                "Create a new comment",
		                                                                                CommentElement.class,
		                                                                                new SimpleFactory(
		                                                                                                  CommentElement.class),
		                                                                                imageRegistry.getDescriptor("BUTTON_COMMENT"),
		                                                                                imageRegistry.getDescriptor("BUTTON_COMMENT"));
		elementDrawer.add(commentbutton);

		// The drawer is returned to createPalette, which adds it after the tools group.
		return elementDrawer;
	}

	/**
	 * create drawer for all the different connection types
	 */
	private static PaletteContainer createConnectionDrawer (
	                                                                PaletteRoot paletteRoot
	) {
		// A second drawer holds the tools that draw edges between nodes.
		PaletteDrawer elementDrawer = new PaletteDrawer("Connections");
		// A connection tool is used by clicking a source node and then a target node. Its small
		// icon is fetched by calling the plugin's registry directly, while the large icon uses the
		// cached static field.
		ConnectionCreationToolEntry associationbutton = new ConnectionCreationToolEntry(
		                                                                                "Association",
		                                                                                "Create a new association",
		                                                                                new CreationFactory() {
			                                                                                public Object getNewObject () {
				                                                                                // No model object is supplied for any connection
				                                                                                // request; every connection factory in this drawer
				                                                                                // returns null here.
				                                                                                return null;
			                                                                                }

			                                                                                public Object getObjectType () {
				                                                                                // With no object supplied, this type string is all
				                                                                                // that marks the request as an association.
				                                                                                return IConstants.ASSOCIATION_STR;
			                                                                                }
		                                                                                },
		                                                                                JupePlugin.getDefault()
		                                                                                          .getImageRegistry()
		                                                                                          .getDescriptor("BUTTON_ASSOCIATION"),
		                                                                                imageRegistry.getDescriptor("BUTTON_ASSOCIATION"));
		// Connection tools appear in the drawer in the order added, with association first.
		elementDrawer.add(associationbutton);

		ConnectionCreationToolEntry compositionbutton = new ConnectionCreationToolEntry(
		                                                                                "Composition",
		                                                                                "Create a new composition",
		                                                                                new CreationFactory() {
			                                                                                // Like every connection factory here, the
			                                                                                // composition tool supplies no object.
			                                                                                public Object getNewObject () {
				                                                                                return null;
			                                                                                }

			                                                                                public Object getObjectType () {
				                                                                                // The request is marked with the composition type
				                                                                                // string.
				                                                                                return IConstants.COMPOSITION_STR;
			                                                                                }
		                                                                                },
		                                                                                imageRegistry.getDescriptor("BUTTON_COMPOSITION"),
		                                                                                imageRegistry.getDescriptor("BUTTON_COMPOSITION"));
		elementDrawer.add(compositionbutton);

		// The aggregation tool is built the same way as the other connection tools, differing only
		// in its label, type string and icon key.
		ConnectionCreationToolEntry aggregationbutton = new ConnectionCreationToolEntry(
		                                                                                "Aggregation",
		                                                                                "Create a new aggregation",
		                                                                                new CreationFactory() {
			                                                                                public Object getNewObject () {
				                                                                                return null;
			                                                                                }

			                                                                                public Object getObjectType () {
				                                                                                // The request is marked with the aggregation type
				                                                                                // string.
				                                                                                return IConstants.AGGREGATION_STR;
			                                                                                }
		                                                                                },
		                                                                                imageRegistry.getDescriptor("BUTTON_AGGREGATION"),
		                                                                                imageRegistry.getDescriptor("BUTTON_AGGREGATION"));
		elementDrawer.add(aggregationbutton);

		// The visible label is spelled "Generalisation", but the type string the request reports
		// comes from IConstants as "Generalization". Anything matching on the type must compare
		// against the constant, not the label.
		ConnectionCreationToolEntry generalisationbutton = new ConnectionCreationToolEntry(
		                                                                                   "Generalisation",
		                                                                                   "Create a new generalisation",
		                                                                                   new CreationFactory() {
			                                                                                   public Object getNewObject () {
				                                                                                   return null;
			                                                                                   }

			                                                                                   public Object getObjectType () {
				                                                                                   // The request is marked with GENERALIZATION_STR, the
				                                                                                   // type for this tool.
				                                                                                   return IConstants.GENERALIZATION_STR;
			                                                                                   }
		                                                                                   },
		                                                                                   imageRegistry.getDescriptor("BUTTON_GENERALIZATION"),
		                                                                                   imageRegistry.getDescriptor("BUTTON_GENERALIZATION"));
		elementDrawer.add(generalisationbutton);

		// The label says Implementation and the icon key names interface realisation. The request
		// type is IMPLEMENTATION_STR.
		ConnectionCreationToolEntry interfaceRealizationButton = new ConnectionCreationToolEntry(
		                                                                                         "Implementation",
		                                                                                         "Create a new implementation",
		                                                                                         new CreationFactory() {
			                                                                                         public Object getNewObject () {
				                                                                                         return null;
			                                                                                         }

			                                                                                         public Object getObjectType () {
				                                                                                         // The request is marked with the implementation type
				                                                                                         // string.
				                                                                                         return IConstants.IMPLEMENTATION_STR;
			                                                                                         }
		                                                                                         },
		                                                                                         imageRegistry.getDescriptor("BUTTON_INTERFACE_REALIZATION"),
		                                                                                         imageRegistry.getDescriptor("BUTTON_INTERFACE_REALIZATION"));
		elementDrawer.add(interfaceRealizationButton);

		// The comment connection links a comment node to another node. Its type string,
		// "CommentConnection", is the only connection constant that joins two words.
		ConnectionCreationToolEntry commentconnbutton = new ConnectionCreationToolEntry(
		                                                                                "Comment Connection",
		                                                                                "Connect a comment to a node",
		                                                                                new CreationFactory() {
			                                                                                public Object getNewObject () {
				                                                                                return null;
			                                                                                }

			                                                                                public Object getObjectType () {
				                                                                                // The request is marked with the comment-connection
				                                                                                // type string.
				                                                                                return IConstants.COMMENT_CONN_STR;
			                                                                                }
		                                                                                },
		                                                                                imageRegistry.getDescriptor("BUTTON_COMMENT_CONNECTION"),
		                                                                                imageRegistry.getDescriptor("BUTTON_COMMENT_CONNECTION"));
		elementDrawer.add(commentconnbutton);

		// The dependency tool is the last of seven connection tools, in the order association,
		// composition, aggregation, generalisation, implementation, comment connection,
		// dependency.
		ConnectionCreationToolEntry dependencybutton = new ConnectionCreationToolEntry(
		                                                                               "Dependency",
		                                                                               "Create a new dependency",
		                                                                               new CreationFactory() {
			                                                                               public Object getNewObject () {
				                                                                               return null;
			                                                                               }

			                                                                               public Object getObjectType () {
				                                                                               // The request is marked with the dependency type
				                                                                               // string.
				                                                                               return IConstants.DEPENDENCY_STR;
			                                                                               }
		                                                                               },
		                                                                               imageRegistry.getDescriptor("BUTTON_DEPENDENCY"),
		                                                                               imageRegistry.getDescriptor("BUTTON_DEPENDENCY"));
		elementDrawer.add(dependencybutton);

		// This drawer ends up third and last in the root built by createPalette.
		return elementDrawer;
	}

	/**
	 * Create a new FlyoutPreferences object to persist the Palette's
	 * layout.
	 * 
	 * @return a new FlyoutPreferences
	 */
	protected static FlyoutPreferences createPalettePreferences () {
		// Each call returns a new anonymous adapter. Every getter and setter maps one flyout
		// property to one of the three preference keys above, so the layout outlives the editor.
		return new FlyoutPreferences() {

			// The store is looked up again on every call, not cached in the adapter.
			private IPreferenceStore getPreferenceStore () {
				return JupePlugin.getDefault().getPreferenceStore();
			}

			// The dock location is stored as a plain int. If the key has never been set, JFace's
			// getInt returns 0.
			public int getDockLocation () {
				return getPreferenceStore().getInt(PALETTE_DOCK_LOCATION);
			}

			// The palette state (for example collapsed or pinned open) is read from the
			// PALETTE_STATE key, also defaulting to 0 when unset.
			public int getPaletteState () {
				return getPreferenceStore().getInt(PALETTE_STATE);
			}

			// The width is stored under the PALETTE_SIZE key. For example, after
			// setPaletteWidth(125) this returns 125.
			public int getPaletteWidth () {
				return getPreferenceStore().getInt(PALETTE_SIZE);
			}

			// Writing goes straight to the plugin store, so every editor that uses these
			// preferences sees the new location.
			public void setDockLocation (int location) {
				getPreferenceStore().setValue(PALETTE_DOCK_LOCATION, location);
			}

			// Saves the flyout state under its own key.
			public void setPaletteState (int state) {
				getPreferenceStore().setValue(PALETTE_STATE, state);
			}

			// Saves the width that getPaletteWidth later reads back.
			public void setPaletteWidth (int width) {
				getPreferenceStore().setValue(PALETTE_SIZE, width);
			}
		};
	}
}
