/*
 * Builds the component details view: an actions bar on top, then a scrolled two-column grid of
 * caption and value rows, and an information message panel. The scrolled grid and the message
 * panel both start hidden and excluded from layout. showInformationMesssage and
 * setComponentDeatils swap which of the two is shown. setComponentDeatils fills every row from a
 * ComponentDetailsModel, hides rows whose optional value is empty and picks threat and hygiene
 * icons. It then recomputes the scroll minimum size and lays the view out again. The constructor
 * builds the details pane before the message panel, and the rows must exist before either public
 * setter is called.
 */
package com.telralix.insight.ide.eclipse.internal.ui.component.details;

import com.telralix.clm.dto.model.component.HygieneRating;
import com.telralix.clm.dto.model.component.IntegrityRating;
import com.telralix.insight.ide.eclipse.Images;
import com.telralix.insight.ide.eclipse.internal.Messages;
import com.telralix.insight.ide.eclipse.internal.ui.StylesUtils;
import com.telralix.insight.ide.eclipse.internal.ui.component.BaseComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.ComponentInformationController;
import com.telralix.insight.ide.eclipse.internal.ui.component.messages.InformationMessageComposite;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ComponentDetailsModel;
import com.telralix.insight.ide.eclipse.internal.ui.component.model.ThreatLevelModel;

import org.codehaus.plexus.util.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite showing basic info about a component, such as:
 * <ul>
 * <li>group id</li>
 * <li>artifact id</li>
 * <li>version</li>
 * </ul>
 * <p>
 * It provides a button to migrate to the selected version.
 * 
 */
public class SelectedVersionComposite extends BaseComposite {

    /**
     * Appended to every caption, so a caption "Group" is shown as "Group:".
     */
    private static final String LABEL_SEPARATOR = ":";

    /**
     * Each LabelRow pairs a right-aligned caption with a bold value in the two-column grid. The
     * rows are created once in createDetailsPanel and only updated afterwards.
     */
    private LabelRow type;

    private LabelRow group;

    private LabelRow artifact;

    private LabelRow version;

    /**
     * Shown only for manually identified components, in place of the declared and observed license
     * rows.
     */
    private LabelRow license;

    private LabelRow declaredLicense;

    private LabelRow observedLicense;

    private LabelRow effectiveLicense;

    private LabelRow highestPolicyThreat;

    private LabelRow highestCvssScore;

    private LabelRow integrityRating;

    private LabelRow hygieneRating;

    private LabelRow cataloged;

    private LabelRow matchState;

    private LabelRow identificationSource;

    private LabelRow category;

    private LabelRow website;

    private LabelRow identificationComment;

    private ActionsComposite actionsComposite;

    /**
     * Holds every row and is the content of scrolledDetails.
     */
    private Composite detailsComposite;

    /**
     * Starts hidden and excluded from layout, and is made visible by setComponentDeatils.
     */
    private ScrolledComposite scrolledDetails;

    /**
     * Starts hidden and excluded from layout, and is made visible by showInformationMesssage.
     */
    private InformationMessageComposite infoMessageComposite;

    /**
     * Full constructor.
     * 
     * @param parent
     *            parent composite.
     * @param style
     *            composite style.
     */
    public SelectedVersionComposite(Composite parent, int style) {
        super(parent, style);

        // The details pane is built first, so the actions bar and scroll panel are added to this
        // composite before the message panel.
        createComponentDetailsPane();
        createInformationMessage();
    }

    private void createComponentDetailsPane() {
        createTopPanel();
        createDetailsPanel();
    }

    private void createTopPanel() {
        // Fills the width but takes no extra height, so the details area below gets the remaining
        // vertical space.
        actionsComposite = new ActionsComposite(this, SWT.NONE);
        actionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.MIN, true, false, 1, 1));
    }

    private void createDetailsPanel() {
        // The scroll panel must exist first because detailsComposite is created as its child.
        createScrollPanel();
        detailsComposite = new Composite(scrolledDetails, SWT.NONE);
        // There are two columns: caption and value. Each createRowWithLabel call adds exactly two
        // cells, so rows appear in the order of the calls below.
        detailsComposite.setLayout(new GridLayout(2, false));
        detailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.MIN, true, false, 1, 1));
        StylesUtils.updateBackgroundColor(detailsComposite);

        type = createRowWithLabel(Messages.SelectedVersionComposite_typeLabel);
        group = createRowWithLabel(Messages.SelectedVersionComposite_groupLabel);
        artifact = createRowWithLabel(Messages.SelectedVersionComposite_artifactLabel);
        version = createRowWithLabel(Messages.SelectedVersionComposite_versionLabel);
        license = createRowWithLabel(Messages.SelectedVersionComposite_licenseLabel);
        declaredLicense = createRowWithLabel(Messages.SelectedVersionComposite_declaredLicenseLabel);
        observedLicense = createRowWithLabel(Messages.SelectedVersionComposite_observedLicenseLabel);
        effectiveLicense = createRowWithLabel(Messages.SelectedVersionComposite_effectiveLicenseLabel);
        highestPolicyThreat = createRowWithLabel(Messages.SelectedVersionComposite_highestPolicyThreatLabel);
        highestCvssScore = createRowWithLabel(Messages.SelectedVersionComposite_highestCvssScoreLabel);
        integrityRating = createRowWithLabel(Messages.SelectedVersionComposite_integrityRatingLabel);
        hygieneRating = createRowWithLabel(Messages.SelectedVersionComposite_hygieneRatingLabel);
        cataloged = createRowWithLabel(Messages.SelectedVersionComposite_catalogedLabel);
        matchState = createRowWithLabel(Messages.SelectedVersionComposite_matchStateLabel);
        identificationSource = createRowWithLabel(Messages.SelectedVersionComposite_identificationSourceLabel);
        category = createRowWithLabel(Messages.SelectedVersionComposite_categoryLabel);
        website = createRowWithLabel(Messages.SelectedVersionComposite_websiteLabel);
        identificationComment = createRowWithLabel(Messages.SelectedVersionComposite_identificationCommentLabel);

        // Runs after all rows are added so the scroll content holds the full grid.
        addScrollBarToDetailsPanel();
    }

    private LabelRow createRowWithLabel(String labelText) {
        // The caption is created before the value so it lands in the first grid column and the
        // value lands in the second.
        CLabel label = createLabel();
        label.setText(labelText + LABEL_SEPARATOR);

        CLabel value = createValue();
        StylesUtils.makeBold(value);

        return new LabelRow(label, value);
    }

    private CLabel createLabel() {
        CLabel label = new CLabel(detailsComposite, SWT.NONE);
        label.setAlignment(SWT.RIGHT);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        StylesUtils.updateBackgroundColor(label);
        return label;
    }

    private CLabel createValue() {
        CLabel value = new CLabel(detailsComposite, SWT.NONE);
        value.setLayoutData((new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1)));
        StylesUtils.updateForegroundColor(value);
        StylesUtils.updateBackgroundColor(value);
        return value;
    }

    private void createScrollPanel() {
        scrolledDetails = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
        GridData layout_data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // Exclusion keeps the hidden scroll panel from taking space in the parent's grid while the
        // message panel is shown instead.
        layout_data.exclude = true;
        scrolledDetails.setLayoutData(layout_data);
        scrolledDetails.setVisible(false);
    }

    private void addScrollBarToDetailsPanel() {
        scrolledDetails.setContent(detailsComposite);
        scrolledDetails.setExpandHorizontal(true);
        scrolledDetails.setExpandVertical(true);

        // On every resize the minimum scroll size is recomputed, so scroll bars appear once the
        // grid outgrows the visible area.
        scrolledDetails.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                updateScrollSize();
            }
        });
    }

    private void updateScrollSize() {
        // Packs the grid to its preferred size, then computes the height the grid needs at that
        // width. That height becomes the minimum below which the expanded ScrolledComposite shows
        // scroll bars.
        detailsComposite.pack();
        int width = detailsComposite.getSize().x;
        scrolledDetails.setMinSize(detailsComposite.computeSize(width, SWT.DEFAULT));
    }

    private void createInformationMessage() {
        // A style of 0 is the same as SWT.NONE.
        infoMessageComposite = new InformationMessageComposite(this, 0);
        GridData layout_data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        layout_data.exclude = true;
        infoMessageComposite.setLayoutData(layout_data);
        infoMessageComposite.setVisible(false);
    }

    public void showInformationMesssage(String message) {
        // checkWidget throws an SWTException if the widget is disposed or if it is called off the
        // UI thread.
        checkWidget();
        hideComposite(scrolledDetails);
        showComposite(infoMessageComposite);
        infoMessageComposite.setInformationMessage(message);
        // layout(true) discards cached sizes so the newly visible message panel is measured again.
        layout(true);
    }

    /**
     * The model must be non-null. Each call overwrites the values from the previous call, and it
     * also hides the message panel.
     */
    public void setComponentDeatils(ComponentDetailsModel componentDetailsModel) {
        checkWidget();
        hideComposite(infoMessageComposite);
        showComposite(scrolledDetails);

        // These rows stay visible even when their value is empty.
        type.setValue(componentDetailsModel.getType());
        group.setValue(componentDetailsModel.getGroup());
        artifact.setValue(componentDetailsModel.getArtifact());
        version.setValue(componentDetailsModel.getVersion());
        effectiveLicense.setValue(componentDetailsModel.getEffectiveLicense());
        cataloged.setValue(componentDetailsModel.getCataloged());
        identificationSource.setValue(componentDetailsModel.getIdentificationSource());
        category.setValue(componentDetailsModel.getCategory());

        setHighestPolicyThreat(componentDetailsModel);
        setHighestCvssScore(componentDetailsModel);
        setLicense(componentDetailsModel);

        // These optional rows are hidden when the value is null or empty, and shown again
        // otherwise.
        setValueIfPresent(website, componentDetailsModel.getWebsite());
        setValueIfPresent(identificationComment, componentDetailsModel.getIdentificationComment());
        setValueIfPresent(matchState, componentDetailsModel.getMatchState());

        setIntegrityRating(componentDetailsModel.getIntegrityRating());
        setHygieneRating(componentDetailsModel.getHygieneRating());

        // The migrate button is disabled when the version is already in use or comes in
        // transitively.
        actionsComposite
                .disableMigrateToSelectedButton(componentDetailsModel.isInUse() || componentDetailsModel.isTransitive());

        //update the information shown
        updateScrollSize();
        // The scroll size is updated before the layout passes so the grid and this composite are
        // laid out with the new content size.
        detailsComposite.layout();
        this.layout();
    }

    private void setHighestPolicyThreat(ComponentDetailsModel componentDetailsModel) {
        // The value must be "NA" or an integer string. Any other text makes Integer.valueOf throw
        // a NumberFormatException.
        String policyThreat = componentDetailsModel.getHighestPolicyThreat();
        if ("NA".equals(policyThreat)) {
            highestPolicyThreat.setValue(policyThreat);
            highestPolicyThreat.setImage(null);
            return;
        }

        // For example, a value of "7" with a policy count of 3 shows the icon for level 7 and the
        // text "7 within 3 policies".
        ThreatLevelModel threatLevel = ThreatLevelModel.getValue(Integer.valueOf(policyThreat));
        highestPolicyThreat.setImage(threatLevel.getIcon());
        highestPolicyThreat.setValue(String.format("%s within %s policies", policyThreat, componentDetailsModel.getPolicyCount()));
    }

    private void setHighestCvssScore(ComponentDetailsModel componentDetailsModel) {
        String cvssScore = componentDetailsModel.getHighestCvssScore();
        // The manual check comes before the "NA" check, so manual components never show a score.
        if (componentDetailsModel.isManual()) {
            highestCvssScore.setValue(Messages.SelectedVersionComposite_manualIdentificationSource);
            highestCvssScore.setImage(null);
            return;
        }

        if ("NA".equals(cvssScore)) {
            highestCvssScore.setValue(cvssScore);
            highestCvssScore.setImage(null);
            return;
        }

        // A score such as "7.5" is truncated to 7 to choose the icon, while the text keeps "7.5",
        // as in "7.5 within 2 security issues".
        ThreatLevelModel threatLevel = ThreatLevelModel.getValue(Float.valueOf(cvssScore).intValue());
        highestCvssScore.setImage(threatLevel.getIcon());
        highestCvssScore.setValue(String.format("%s within %s security issues",
            cvssScore, componentDetailsModel.getSecurityIssuesCount()));
    }

    private void setLicense(ComponentDetailsModel componentDetailsModel) {
        // For manual components, a single license row with the manual message replaces the
        // declared and observed rows. Otherwise the reverse applies.
        if (componentDetailsModel.isManual()) {
            declaredLicense.hide();
            observedLicense.hide();

            license.show();
            license.setValue(Messages.SelectedVersionComposite_manualIdentificationSource);

            return;
        }

        declaredLicense.show();
        observedLicense.show();

        license.hide();

        // Unlike the optional rows, these are set even when the values are empty, and they stay
        // visible.
        declaredLicense.setValue(componentDetailsModel.getDeclaredLicense());
        observedLicense.setValue(componentDetailsModel.getObservedLicense());
    }

    private void setIntegrityRating(IntegrityRating integrityRating) {
        // Passing an empty string makes setValueIfPresent hide the row.
        if (integrityRating == null) {
            setValueIfPresent(this.integrityRating, "");
            return;
        }

        setValueIfPresent(this.integrityRating, integrityRating.getLabel());
    }

    private void setHygieneRating(HygieneRating hygieneRating) {
        if (hygieneRating == null) {
            setValueIfPresent(this.hygieneRating, "");
            return;
        }

        // The icon is cleared first so an icon from the previously shown component does not stay.
        // Only id 1 and id 4 get an icon.
        this.hygieneRating.setImage(null);
        if (hygieneRating.getId() == 1) {
            this.hygieneRating.setImage(Images.getImage("exemplar.png"));
        }

        if (hygieneRating.getId() == 4) {
            this.hygieneRating.setImage(Images.getImage("laggard.png"));
        }

        setValueIfPresent(this.hygieneRating, hygieneRating.getLabel());
    }

    private void setValueIfPresent(LabelRow row, String value) {
        // Plexus StringUtils.isEmpty is true for both null and "".
        if (StringUtils.isEmpty(value)) {
            row.hide();
        } else {
            row.setValue(value);
            row.show();
        }
    }

    /**
     * Passes the controller on to the actions bar, which owns the migrate button.
     */
    public void registerListeners(ComponentInformationController controller) {
        checkWidget();
        actionsComposite.registerListeners(controller);
    }

}
