/*
 * Edits three persistent properties of the project the page is opened on: the model folder, the
 * model file name and the auto-sync flag, all stored under JupeResources.PROPERTY_PAGE_QUALIFIER.
 * createContents builds the widgets and fills them from the stored values, or from defaults where
 * nothing is stored. The Browse buttons write project-relative choices into the text fields.
 * performDefaults resets only the widgets, and performOk writes all three back. Every property
 * access goes through getProject, which adapts the page element.
 */
package org.jalsatia.plugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;
import org.jalsatia.plugin.dialogs.resourcetree.FileChooseDialog;
import org.jalsatia.plugin.dialogs.resourcetree.FileCreateDialog;
import org.jalsatia.plugin.exceptions.JupeException;
import org.jalsatia.plugin.exceptions.JupeExceptionLogOnly;
import org.jalsatia.plugin.exceptions.JupeExceptionWithPopUp;

/**
 * Property page of a project: the folder and file of its UML model and the switch for the
 * automatic synchronisation of UML changes to the Java sources, stored as the persistent
 * properties JupeProject reads.
 */
public class JupePropertyPage extends PropertyPage {

  private static final String STRING_EMPTY = ""; //$NON-NLS-1$
  /**
   * These fields are set only in createContents, so browse, performDefaults and performOk rely on
   * it having run first.
   */
  private Text containerText;
  private Text fileText;
  private Button autoSyncButton;

  @Override
  protected Control createContents(final Composite parent) {
    final Composite composite = new Composite(parent, SWT.NONE);
    // Three columns hold the label, text and button of each row, and the checkbox spans all three.
    composite.setLayout(new GridLayout(3, false));
    this.containerText = createRow(composite, "JupePropertyPage.lbl_model_container", false); //$NON-NLS-1$
    this.fileText = createRow(composite, "JupePropertyPage.lbl_model_file", true); //$NON-NLS-1$
    this.autoSyncButton = new Button(composite, SWT.CHECK);
    this.autoSyncButton.setText(Messages.getString("JupePropertyPage.lbl_auto_sync")); //$NON-NLS-1$
    this.autoSyncButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
    // With no stored property, getValue returns the default, so a project never configured shows
    // an empty folder and DEFAULT_UML_MODEL.
    this.containerText.setText(getValue(JupeResources.PROPERTY_PAGE_UML_CONTAINER, STRING_EMPTY));
    this.fileText.setText(getValue(JupeResources.PROPERTY_PAGE_UML_MODEL, JupeResources.DEFAULT_UML_MODEL));
    // The box is checked only when the stored value equals VALUE_AUTO_SYNC_ENABLED; any other
    // value, or none, leaves it unchecked.
    this.autoSyncButton.setSelection(JupeResources.VALUE_AUTO_SYNC_ENABLED.equals(getValue(
        JupeResources.LOCALNAME_AUTO_SYNC, JupeResources.VALUE_AUTO_SYNC_DISABLED)));
    return composite;
  }

  /**
   * A label, a text and a button that chooses a folder, or a folder and file name.
   */
  private Text createRow(final Composite composite, final String labelKey, final boolean chooseFile) {
    // The creation order fills the grid left to right: label, text, then button.
    new Label(composite, SWT.NONE).setText(Messages.getString(labelKey));
    final Text text = new Text(composite, SWT.BORDER);
    text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    final Button button = new Button(composite, SWT.PUSH);
    button.setText(Messages.getString("JupePropertyPage.btn_browse")); //$NON-NLS-1$
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent event) {
        browse(chooseFile);
      }
    });
    return text;
  }

  private void browse(final boolean chooseFile) {
    final String title = Messages.getString("JupePropertyPage.tle_choose_model"); //$NON-NLS-1$
    IResource resource;
    if (chooseFile) {
      // The file dialog is given the single extension "uml".
      resource = new FileCreateDialog(title, Messages.getString("JupePropertyPage.msg_choose_file")) //$NON-NLS-1$
          .createFileIntoFolderInProject(getShell(), getProject(), new String[] { "uml" }); //$NON-NLS-1$
    } else {
      resource = new FileChooseDialog(title, Messages.getString("JupePropertyPage.msg_choose_folder")) //$NON-NLS-1$
          .openDialogForProjectAndSubFoldersInAProject(getProject());
    }
    // A null result leaves both fields unchanged.
    if (resource == null) {
      return;
    }
    // A chosen file fills the file field with its name and the folder field with its parent, e.g.
    // /proj/model/a.uml gives "a.uml" and "model". A file at the project root gives an empty
    // folder path.
    if (chooseFile) {
      this.fileText.setText(resource.getName());
      resource = resource.getParent();
    }
    this.containerText.setText(resource.getProjectRelativePath().toString());
  }

  private IProject getProject() {
    return Adapters.adapt(getElement(), IProject.class);
  }

  private String getValue(final String localName, final String defaultValue) {
    try {
      final String value = getProject().getPersistentProperty(
          new QualifiedName(JupeResources.PROPERTY_PAGE_QUALIFIER, localName));
      return value == null ? defaultValue : value;
    } catch (final CoreException e) {
      // The CoreException becomes an unchecked exception that writes itself to the plugin log when
      // created, so createContents does not complete.
      throw new JupeExceptionLogOnly(e, Messages
          .getString("JupeProject.msg_err_persistent_properties") + getProject().getName()); //$NON-NLS-1$
    }
  }

  /**
   * Stores a property; an empty value removes it, so the default applies.
   */
  private void setValue(final String localName, final String value) throws CoreException {
    // Text is trimmed before it is stored, e.g. "  model  " becomes "model". Blank text stores
    // null, which removes the property so getValue falls back to its default.
    getProject().setPersistentProperty(new QualifiedName(JupeResources.PROPERTY_PAGE_QUALIFIER, localName),
        value.trim().length() == 0 ? null : value.trim());
  }

  @Override
  protected void performDefaults() {
    // Nothing is stored here; the defaults reach the project only through performOk.
    this.containerText.setText(STRING_EMPTY);
    this.fileText.setText(JupeResources.DEFAULT_UML_MODEL);
    this.autoSyncButton.setSelection(false);
    super.performDefaults();
  }

  @Override
  public boolean performOk() {
    try {
      // The writes run in this order, so a failure stops the later ones while the earlier ones
      // stay stored.
      setValue(JupeResources.PROPERTY_PAGE_UML_CONTAINER, this.containerText.getText());
      setValue(JupeResources.PROPERTY_PAGE_UML_MODEL, this.fileText.getText());
      setValue(JupeResources.LOCALNAME_AUTO_SYNC, this.autoSyncButton.getSelection()
          ? JupeResources.VALUE_AUTO_SYNC_ENABLED : JupeResources.VALUE_AUTO_SYNC_DISABLED);
    } catch (final CoreException e) {
      // The error is logged and shown in a dialog, and performOk does not return.
      throw new JupeExceptionWithPopUp(JupeException.SEVERITY_ERROR, e, Messages
          .getString("JupePropertyPage.msg_err_store") + getProject().getName()); //$NON-NLS-1$
    }
    return true;
  }
}
