/*
 * Holds a list of notifications whose getter never returns null: an unset or null list reads as an
 * immutable empty list. The constructor and setter store the caller's list reference directly, so
 * later changes the caller makes to that list show through the getter.
 */
package com.telralix.clm.dto.model.notification;

import java.util.Collections;
import java.util.List;

public class ProductNotificationList {

    private List<ProductNotification> productNotifications;

    public ProductNotificationList() {
    }

    public ProductNotificationList(List<ProductNotification> productNotifications) {
        setProductNotifications(productNotifications);
    }

    public List<ProductNotification> getProductNotifications() {
        return productNotifications == null ? Collections.emptyList() : productNotifications;
    }

    public void setProductNotifications(List<ProductNotification> productNotifications) {

        this.productNotifications = productNotifications;
    }
}
