/*
 * Stacks three titled sections in a single column: policy violations, license analysis and
 * security issues. Each section is a header row with an icon and bold text, followed by its own
 * child composite that holds the table. Blank fixed-height labels separate the sections.
 * loadComponentDetails hands the same model to all three tables and then re-lays out the column.
 * registerListeners connects only the security issues table to the controller.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.details;

import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.BaseComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;
import com.telralix.insight.ide.eclipse.internal.ui.component.details.tables.LicenseAnalysisTable;
import com.telralix.insight.ide.eclipse.internal.ui.component.details.tables.PolicyViolationsTable;
import com.telralix.insight.ide.eclipse.internal.ui.component.details.tables.SecurityIssuesTable;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentDetailsModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Contains the panel with component and table with 3 tables: 1. Policy Violations 2. Licenses Analysis 3. Security
 * Issues.
 */
public class ComponentDetailsComposite
    extends BaseComposite
{
  /**
   * Serves as both the margin around the whole column and the height of each blank spacer label
   * between sections, so every gap is 25 pixels.
   */
  private static final int SEPARATOR_HEIGHT = 25;

  private Composite policyViolationsComposite;

  private PolicyViolationsTable policyViolationsTable;

  private Composite licenseAnalysisComposite;

  private LicenseAnalysisTable licenseAnalysisTable;

  private Composite securityIssuesComposite;

  private SecurityIssuesTable securityIssuesTable;

  public ComponentDetailsComposite(final Composite parent, final int style) {
    super(parent, style);
    setLayout();
    StylesUtils.updateBackgroundColor(this);

    // Call order fixes the vertical order, because a one-column grid places children in the order
    // they were added: header, table, spacer, header, table, spacer, header, table.
    createPolicyViolationsTable();
    createEmptySeparator();
    createLicenseAnalysisTable();
    createEmptySeparator();
    createSecurityIssuesTable();
  }

  /**
   * Vertical and horizontal spacing are zero, so every visible gap comes from the margins and the
   * spacer labels alone.
   */
  protected void setLayout() {
    GridLayout gl_parent = new GridLayout(1, true);
    gl_parent.verticalSpacing = 0;
    gl_parent.marginWidth = SEPARATOR_HEIGHT;
    gl_parent.marginHeight = SEPARATOR_HEIGHT;
    gl_parent.horizontalSpacing = 0;
    this.setLayout(gl_parent);
  }

  private void createPolicyViolationsTable() {
    createHeader(Messages.ComponentDetailsComposite_policyViolationsHeader,
        Images.getImage("policy-violations.png"));

    // FILL with horizontal grab stretches the table composite to the full width. TOP with no
    // vertical grab keeps it at its preferred height.
    policyViolationsComposite = new Composite(this, SWT.NONE);
    policyViolationsComposite.setLayoutData(
        new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
    policyViolationsTable = new PolicyViolationsTable(policyViolationsComposite);
  }

  private void createLicenseAnalysisTable() {
    createHeader(Messages.ComponentDetailsComposite_licenseAnalysisHeader,
        Images.getImage("license-analysis.png"));

    licenseAnalysisComposite = new Composite(this, SWT.NONE);
    licenseAnalysisComposite.setLayoutData(
        new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
    licenseAnalysisTable = new LicenseAnalysisTable(licenseAnalysisComposite);
  }

  private void createSecurityIssuesTable() {
    createHeader(Messages.ComponentDetailsComposite_securityIssuesHeader,
        Images.getImage("security-issues.png"));

    securityIssuesComposite = new Composite(this, SWT.NONE);
    securityIssuesComposite.setLayoutData(
        new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
    securityIssuesTable = new SecurityIssuesTable(securityIssuesComposite);
  }

  /**
   * Each header gets its own two-column composite so the icon and the text stay on one line inside
   * the single-column parent. The background colour is applied separately to the composite and to
   * both labels.
   */
  private void createHeader(final String text, final Image image) {
    Composite headerComposite = new Composite(this, SWT.NONE);
    headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
    headerComposite.setLayout(new GridLayout(2, false));

    Label icon = new Label(headerComposite, SWT.NONE);
    icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
    icon.setImage(image);

    Label header = new Label(headerComposite, SWT.NONE);
    header.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
    header.setText(text);

    StylesUtils.updateBackgroundColor(headerComposite);
    StylesUtils.updateBackgroundColor(header);
    StylesUtils.updateBackgroundColor(icon);
    StylesUtils.makeBold(header);
  }

  /**
   * Only the height hint is set, so this empty label adds a vertical gap of SEPARATOR_HEIGHT
   * pixels and takes no meaningful width.
   */
  private void createEmptySeparator() {
    Label header = new Label(this, SWT.NONE);
    GridData gl_data = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
    gl_data.heightHint = SEPARATOR_HEIGHT;
    header.setLayoutData(gl_data);
  }

  /**
   * checkWidget restricts the call to the UI thread on a live widget. The tables may change their
   * preferred heights once filled, and layout() recomputes the child positions to match.
   */
  public void loadComponentDetails(final ComponentDetailsModel componentDetails) {
    checkWidget();
    policyViolationsTable.setPolicyViolations(componentDetails);
    licenseAnalysisTable.setLienseAnalysis(componentDetails);
    securityIssuesTable.setSecurityIssues(componentDetails);
    layout();
  }

  /**
   * Only the security issues table receives the controller; the other two tables get no listeners
   * here.
   */
  public void registerListeners(final ComponentInformationController controller) {
    securityIssuesTable.registerListeners(controller);
  }
}
