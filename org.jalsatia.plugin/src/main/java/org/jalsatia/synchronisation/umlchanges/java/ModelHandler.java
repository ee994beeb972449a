package org.jalsatia.synchronisation.umlchanges.java;

import org.jalsatia.plugin.JupeProject;

/**
 * Handler for changes of the model root: its packages are the top level Java packages, its
 * classes and interfaces those of the default package. It is made while the JupeProject is still
 * being built, before it has a finder and a factory.
 */
public class ModelHandler extends PackageHandler {

	/**
	 * All behaviour comes from PackageHandler; only the watched package, the model itself,
	 * differs.
	 */
	public ModelHandler(JupeProject jupeProject) {
		super(jupeProject);
	}
}
