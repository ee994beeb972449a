package org.jalsatia.plugin;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.synchronisation.SyncBlock;
import org.jalsatia.synchronisation.sourcechanges.java.DeltaVisitor;

/*
 * the main builder class of the jupe project with its consistency checking support
 */
public class JupeBuilder extends IncrementalProjectBuilder {

	// Builder ID
	public static final String BUILDER_ID = "org.jalsatia.plugin.jupebuilder";

	IResourceDelta rootDelta;

	/**
	 * the build routine of jupe project elements; the resource delta is
	 * processed by a {@link DeltaVisitor}
	 */
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) {

		// do the builder's work
		IProject project = getProject();

		// Skips all delta processing while the Java compiler reports errors, so model sync waits
		// for a clean compile.
		if (hasBuildErrors(project)) {
			// the delta is kept for the first build without errors, unless the UML2 side wrote it
			if (!SyncBlock.getInstance().isUml2Blocked()) {
				rememberLastBuiltState();
			}
			return null;

		} else {
			JupePlugin plugin = JupePlugin.getDefault();
			plugin.println("build() called: ");

			switch (kind) {
			case FULL_BUILD:
				plugin.println("full build");
				break;
			case AUTO_BUILD:
				plugin.println("auto build");
				break;
			case INCREMENTAL_BUILD:
				plugin.println("incremental build");
				break;
			case CLEAN_BUILD:
				plugin.println("clean build");
				break;
			default:
				plugin.println("unknown build kind");
				break;
			}
			if (args.size() > 0) {
				plugin.println("There are args for the builder:");
				plugin.println(args);
			}

			// The delta is null on a first or full build, so the visitor is not run then.
			rootDelta = getDelta(project);
			DeltaVisitor visitor = new DeltaVisitor();
			try {
				if (rootDelta != null) {
					rootDelta.accept(visitor);
					visitor.saveChangedModel();
				} else {
					plugin
							.println("[debug] builder: rootDetla == null, so why called?");
				}
			} catch (CoreException e) {
				// A CoreException from the visitor is wrapped unchecked, so build() declares none.
				throw new JupeExceptionLogOnly(e,
						"Problem when processing delta.");
			}
		}
		// Returns null, so no other projects' deltas are requested for the next build.
		return null;
	}

	/**
	 * checker method for error markers of the java compiler
	 * 
	 * @param project -
	 *            the project to be checked
	 * @return true if the project has error markers, false otherwise
	 */
	public static boolean hasBuildErrors(IProject project) {
		IMarker[] markers;
		try {
			// Searches the project and all its members for JDT problem markers, without their
			// subtypes.
			markers = project
					.findMarkers("org.eclipse.jdt.core.problem", false, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			throw new JupeExceptionLogOnly(e,
					"problem while testing if project has bild errors");
		}

		for (IMarker m : markers) {
			// Warnings and infos do not block the build, and a marker without severity counts as 0.
			if (m.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR) {
				return true;
			}
		}
		return false;
	}
}
