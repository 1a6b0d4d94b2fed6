/*
 * Renders a component's security vulnerabilities as rows of SWT widgets in the parent grid from
 * BaseTable, or shows one message when the component is unknown, manually claimed or has no
 * issues. setSecurityIssues chooses between these cases. createHeaders and addData then emit
 * widgets in row order: a separator of 10, then four cells whose spans add up to 10, repeated for
 * each issue. Each problem-code Link is stored in links, so registerListeners can route clicks to
 * the controller once the rows exist.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.details.tables;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.SecurityIssuesModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class SecurityIssuesTable
    extends BaseTable
{
  /**
   * Holds every problem-code link made by addProblemCode. Only links already in this list when
   * registerListeners runs get a selection listener, and calling registerListeners a second time
   * adds another listener to each link.
   */
  private List<Link> links = new ArrayList<>();

  public SecurityIssuesTable(final Composite parent) {
    super(parent);
  }

  /**
   * The checks run in this order, so a component that is both unknown and manual shows only the
   * unknown message. A null or empty issue list shows the message keyed
   * SecurityIssuesTable_noLicenseAnalysisMessage and creates no headers.
   */
  public void setSecurityIssues(final ComponentDetailsModel componentDetails) {
    if (componentDetails.isUnknown()) {
      addMessage(Messages.SecurityIssuesTable_unknownComponentMessage);
      return;
    }
    if (componentDetails.isManual()) {
      addMessage(Messages.SecurityIssuesTable_claimedComponentMessage);
      return;
    }
    List<SecurityIssuesModel> securityIssues = componentDetails.getSecurityIssues();
    if (securityIssues == null || securityIssues.isEmpty()) {
      addMessage(Messages.SecurityIssuesTable_noLicenseAnalysisMessage);
      return;
    }
    else {
      createHeaders();
      addData(securityIssues);
    }
  }

  /**
   * Header spans of 1, 2, 1 and 6 add up to the 10 passed to addSeparator, and addData uses the
   * same spans in the same order so each cell lines up under its header.
   */
  private void createHeaders() {
    addSeparator(10);
    createHeader(Messages.SecurityIssuesTable_threatLevelColumn, 1);
    createHeader(Messages.SecurityIssuesTable_problemCodeColumn, 2);
    createHeader(Messages.SecurityIssuesTable_statusColumn, 1);
    createHeader(Messages.SecurityIssuesTable_summaryColumn, 6);
  }

  private void createHeader(final String text, final int horizontalSpan) {
    Label header = new Label(parent, SWT.NONE);
    header.setText(text);
    header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, horizontalSpan, 1));
    StylesUtils.updateBackgroundColor(header);
    StylesUtils.makeBold(header);
  }

  private void addData(final List<SecurityIssuesModel> securityIssues) {
    for (SecurityIssuesModel securityIssue : securityIssues) {
      addSeparator(10);
      addThreatLevel(securityIssue);
      addProblemCode(securityIssue);
      addStatus(securityIssue);
      addSummary(securityIssue);
    }
    addSeparator(10);
  }

  /**
   * The icon comes from the issue's threat level model, while the text is its severity string.
   */
  private void addThreatLevel(final SecurityIssuesModel securityIssue) {
    CLabel label = new CLabel(parent, SWT.NONE);
    label.setImage(securityIssue.getSecurityThreatLevel().getIcon());
    label.setText(securityIssue.getSeverity());
    label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    StylesUtils.updateBackgroundColor(label);
  }

  private void addProblemCode(final SecurityIssuesModel securityIssue) {
    Link link = new Link(parent, SWT.NONE);
    // The anchor has no href, so SWT reports the anchor text, which is the problem code itself, as
    // event.text when it is selected.
    link.setText(String.format("<a>%s</a>", securityIssue.getProblemCode()));
    link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));
    links.add(link);
    StylesUtils.updateBackgroundColor(link);
  }

  private void addStatus(final SecurityIssuesModel securityIssue) {
    Label label = new Label(parent, SWT.NONE);
    label.setText(securityIssue.getStatus());
    label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
    StylesUtils.updateBackgroundColor(label);
  }

  private void addSummary(final SecurityIssuesModel securityIssue) {
    Label label = new Label(parent, SWT.WRAP);
    label.setText(securityIssue.getSummary());
    label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 6, 1));
    StylesUtils.updateBackgroundColor(label);
  }

  /**
   * Must run after setSecurityIssues, because it walks only the links created so far; each click
   * hands the clicked problem code to handleProblemCodeLink.
   */
  public void registerListeners(final ComponentInformationController controller) {
    for (Link link : links) {
      link.addListener(SWT.Selection, event -> controller.handleProblemCodeLink(event.text));
    }
  }
}
