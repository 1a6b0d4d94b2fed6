/*
 * Renders license analysis for a component into the shared ten-column grid. Unknown components,
 * manual components and components with no analysis get a single message. Otherwise only the first
 * analysis entry is shown, as a header row and a data row. When overridden licenses are present,
 * an extra column is added and the spans are narrowed. Widgets are only appended, so each call
 * adds more content to the parent.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.details.tables;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.LicenseAnalysisModel;

import java.util.List;

import org.codehaus.plexus.util.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LicenseAnalysisTable extends BaseTable {

    public LicenseAnalysisTable(Composite parent) {
        super(parent);
    }

    public void setLienseAnalysis(ComponentDetailsModel componentDetails) {
        // The checks run in order: unknown, then manual, then empty analysis. The first one that
        // matches adds its message and stops.
        if (componentDetails.isUnknown()) {
            addMessage(Messages.LicenseAnalysisTable_unknownComponentMessage);
            return;
        }

        if (componentDetails.isManual()) {
            addMessage(Messages.LicenseAnalysisTable_claimedComponentMessage);
            return;
        }

        List<LicenseAnalysisModel> licenseAnalysis = componentDetails.getLicenseAnalysis();
        if (licenseAnalysis == null || licenseAnalysis.isEmpty()) {
            addMessage(Messages.LicenseAnalysisTable_noLicenseAnalysisMessage);
            return;
        }
        
        // The list is non-empty at this point, so get() cannot fail. Any entries after the first
        // are ignored.
        LicenseAnalysisModel analysis = licenseAnalysis.stream().findFirst().get(); 
        createHeaders(analysis);
        addData(analysis);
    }

    private void createHeaders(LicenseAnalysisModel analysis) {
        // The spans total 10 in both layouts: 1+3+3+3 with overrides, and 2+4+4 without.
        addSeparator(10);
        
        if (overridenLicencesPresent(analysis)) {
            createHeader(Messages.LicenseAnalysisTable_threatLevelColumn, 1);
            createHeader(Messages.LicenseAnalysisTable_overriddenLicensesColumn, 3);
            createHeader(Messages.LicenseAnalysisTable_declaredLicensesColumn, 3);
            createHeader(Messages.LicenseAnalysisTable_observedLicensesColumn, 3);
        } else {
            createHeader(Messages.LicenseAnalysisTable_threatLevelColumn, 2);
            createHeader(Messages.LicenseAnalysisTable_declaredLicensesColumn, 4);
            createHeader(Messages.LicenseAnalysisTable_observedLicensesColumn, 4);
        }
    }

    private void createHeader(String text, int horizontalSpan) {
        Label header = new Label(parent, SWT.NONE);
        header.setText(text);
        header.setLayoutData(new GridData(SWT.FILL, SWT.MIN, true, true, horizontalSpan, 1));

        StylesUtils.updateBackgroundColor(header);
        StylesUtils.makeBold(header);
    }

    /**
     * This uses the same override test and spans as createHeaders, so the data cells line up under
     * their headers. The row is framed by separators.
     */
    public void addData(LicenseAnalysisModel analysis) {
        addSeparator(10);

        if (overridenLicencesPresent(analysis)) {
            addThreatLevel(analysis, 1);
            addOverriddenLicenses(analysis, 3);
            addDeclaredLicenses(analysis, 3);
            addObservedLicenses(analysis, 3);

            addSeparator(10);
        } else {
            addThreatLevel(analysis, 2);
            addDeclaredLicenses(analysis, 4);
            addObservedLicenses(analysis, 4);

            addSeparator(10);
        }

    }

    private void addThreatLevel(LicenseAnalysisModel analysis, int horizontalSpan) {
        CLabel label = new CLabel(parent, SWT.NONE);
        // Shows the threat level icon next to the group names in a single cell.
        label.setImage(analysis.getLicenseThreatLevel().getIcon());
        label.setText(analysis.getGroupNames());
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, horizontalSpan, 1));

        StylesUtils.updateBackgroundColor(label);
    }

    private void addOverriddenLicenses(LicenseAnalysisModel analysis, int horizontalSpan) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(analysis.getOverriddenLicenses());
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, horizontalSpan, 1));

        StylesUtils.updateBackgroundColor(label);
    }

    private void addDeclaredLicenses(LicenseAnalysisModel analysis, int horizontalSpan) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(analysis.getDeclaredLicenses());
        // Unlike the other text cells, this one is aligned to the start rather than filling the
        // cell horizontally.
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true, horizontalSpan, 1));

        StylesUtils.updateBackgroundColor(label);
    }

    private void addObservedLicenses(LicenseAnalysisModel analysis, int horizontalSpan) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(analysis.getObservedLicenses());
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, horizontalSpan, 1));

        StylesUtils.updateBackgroundColor(label);
    }

    private boolean overridenLicencesPresent(LicenseAnalysisModel analysis) {
        // Both "-" and empty text count as no overrides. For example, "-" gives false, "" gives
        // false and "MIT" gives true.
        String overridenLicenses = analysis.getOverriddenLicenses();

        if (StringUtils.isNotEmpty(overridenLicenses) && !"-".equals(overridenLicenses)) {
            return true;
        }

        return false;
    }

}
