/*
 * Mutable bean for one notification, with a getter and setter per field and no validation. Any
 * field may be null, and the type starts as null rather than DEFAULT. The creation time is a long
 * whose unit the code does not fix, and it starts at 0.
 */
package com.telralix.clm.dto.model.notification;

public class ProductNotification {

    private String id;
    private ProductNotificationType type;
    private String summaryText;
    private String summaryUrl;
    /**
     * The HTML string is stored and returned unchanged.
     */
    private String detailHtml;
    private long dateCreated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ProductNotificationType getType() {
        return type;
    }

    public void setType(ProductNotificationType type) {
        this.type = type;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public String getSummaryUrl() {
        return summaryUrl;
    }

    public void setSummaryUrl(String summaryUrl) {
        this.summaryUrl = summaryUrl;
    }

    public String getDetailHtml() {
        return detailHtml;
    }

    public void setDetailHtml(String detailHtml) {
        this.detailHtml = detailHtml;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }
}
