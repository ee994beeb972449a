package org.jalsatia.tests;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.swt.widgets.Display;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Java projects in the test workspace, made as the New Java Project wizard makes them: a source
 * folder src, the output folder bin and the JRE.
 */
public final class TestProjects {

	private TestProjects() {
	}

	public static IJavaProject createJavaProject(String name) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		// An existing project of the same name is deleted with its contents first, so every test
		// starts from a new, empty project.
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// setNatureIds replaces the whole list of natures. The project was just created, so only
		// the Java nature is lost if this list changes.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		// src exists before the classpath names it as a source entry, and writeJavaFile looks its
		// package fragment root up by this same folder.
		project.getFolder("src").create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(new IClasspathEntry[] {
				JavaCore.newSourceEntry(project.getFullPath().append("src")),
				JavaRuntime.getDefaultJREContainerEntry() }, project.getFullPath().append("bin"), null);
		return javaProject;
	}

	/** writes (or overwrites) a Java file below src */
	public static IFile writeJavaFile(IJavaProject javaProject, String packageName, String typeName, String source)
			throws CoreException {
		// With force true, createPackageFragment hands back a package that already exists, and
		// createCompilationUnit overwrites an existing unit of the same name.
		IPackageFragment fragment = javaProject.getPackageFragmentRoot(javaProject.getProject().getFolder("src"))
				.createPackageFragment(packageName, true, null);
		return (IFile) fragment.createCompilationUnit(typeName + ".java", source, true, null).getResource();
	}

	/** writes (or overwrites) a file of the project */
	public static IFile writeFile(IProject project, String path, String contents) throws CoreException {
		IFile file = project.getFile(path);
		ByteArrayInputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			// With force true, the file is written even if it is out of sync with the disk; no
			// local history is kept.
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
		return file;
	}

	/** runs an incremental build of the workspace and waits for the build jobs */
	public static void build() throws CoreException {
		// The build itself runs in this thread. Joining the jobs afterwards also covers
		// auto-builds started by resource changes made during it.
		ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, new NullProgressMonitor());
		waitForJobs();
	}

	/** waits for the background jobs and runs the pending UI events */
	public static void waitForJobs() {
		// Both build families are joined. On interrupt, the flag is set again and the UI events
		// are still run.
		try {
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		processUIEvents();
	}

	public static void processUIEvents() {
		// This is null off the UI thread, and then nothing is dispatched. readAndDispatch returns
		// false once the queue is empty.
		Display display = Display.getCurrent();
		if (display != null) {
			while (display.readAndDispatch()) {
				// run pending events
			}
		}
	}

	public static void deleteAll() throws CoreException {
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Contents are removed even where the workspace is out of sync with the disk.
			project.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
		}
	}
}
