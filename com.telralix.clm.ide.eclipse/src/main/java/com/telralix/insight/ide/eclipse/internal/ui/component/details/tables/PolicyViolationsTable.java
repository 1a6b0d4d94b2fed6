/*
 * Renders a component's policy violations into the shared ten-column grid. If the list is null or
 * empty, a single message is shown. Otherwise a header row is added, then one row per distinct
 * policy and constraint pair. Each such row shows the policy with its threat icon, the constraint,
 * and all the summaries of that pair joined into one wrapped label. Widgets are only appended, so
 * each call adds more content to the parent.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.details.tables;

import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.PolicyViolationsModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PolicyViolationsTable extends BaseTable {

    public PolicyViolationsTable(Composite parent) {
        super(parent);
    }

    public void setPolicyViolations(ComponentDetailsModel componentDetails) {
        List<PolicyViolationsModel> policyViolations = componentDetails.getPolicyViolations();
        if (policyViolations == null || policyViolations.isEmpty()) {
            addMessage(Messages.PolicyViolationsTable_noPolicyViolationssMessage);
            return;
        }

        createHeaders();
        addData(policyViolations);
    }

    private void createHeaders() {
        addSeparator(10);

        // The spans total 10: 2 for the policy, 2 for the constraint and 6 for the summary.
        createHeader(Messages.PolicyViolationsTable_policyColumn, 2);
        createHeader(Messages.PolicyViolationsTable_constraintColumn, 2);
        createHeader(Messages.PolicyViolationsTable_summaryColumn, 6);
    }

    private void createHeader(String text, int horizontalSpan) {
        Label header = new Label(parent, SWT.NONE);
        header.setText(text);
        header.setLayoutData(new GridData(SWT.FILL, SWT.MIN, true, true, horizontalSpan, 1));

        StylesUtils.updateBackgroundColor(header);
        StylesUtils.makeBold(header);
    }

    private void addData(List<PolicyViolationsModel> policyViolations) {
        // Violations are grouped by the key policy + "-" + constraint. The LinkedHashMap keeps
        // groups in first-appearance order. For example, (A,C1,s1), (A,C1,s2), (B,C2,s3) give two
        // rows, and the first row's summary is "s1\ns2".
        Map<String, List<PolicyViolationsModel>> policyViolationsMap = policyViolations.stream().collect(
            Collectors.groupingBy(pv -> pv.getPolicy() + "-" + pv.getConstraint(),
                LinkedHashMap::new, Collectors.toList()));

        PolicyViolationsModel policyViolation;
        List<PolicyViolationsModel> violations;
        for (String key : policyViolationsMap.keySet()) {
            violations = policyViolationsMap.get(key);

            // Each group is non-empty, so the first violation is always present. It supplies the
            // policy, the icon and the constraint for the whole row.
            policyViolation = violations.get(0);

            addSeparator(10);
            addPolicy(policyViolation, 2);
            addConstraint(policyViolation, 2);
            addSummary(violations, 6);
        }

        // Closes the last row with a separator line.
        addSeparator(10);
    }

    private void addPolicy(PolicyViolationsModel policyViolation, int horizontalSpan) {
        CLabel label = new CLabel(parent, SWT.TOP);
        label.setImage(policyViolation.getPolicyThreatLevel().getIcon());
        label.setText(policyViolation.getPolicy());
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, horizontalSpan, 1));

        StylesUtils.updateBackgroundColor(label);
    }

    private void addConstraint(PolicyViolationsModel policyViolation, int horizontalSpan) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(policyViolation.getConstraint());
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, horizontalSpan, 1));

        StylesUtils.updateBackgroundColor(label);
    }

    private void addSummary(List<PolicyViolationsModel> violations, int horizontalSpan) {
        String violationList = getViolationsList(violations);

        Label label = new Label(parent, SWT.WRAP);
        label.setText(violationList);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, horizontalSpan, 1));

        StylesUtils.updateBackgroundColor(label);
    }

    private String getViolationsList(List<PolicyViolationsModel> violations) {
        // Each summary goes on its own line inside the wrapping label.
        return violations.stream().map(PolicyViolationsModel::getSummary).collect(Collectors.joining("\n"));
    }

}
