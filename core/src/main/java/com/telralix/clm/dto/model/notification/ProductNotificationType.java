/*
 * Kinds of product notification; DEFAULT is the only constant.
 */
package com.telralix.clm.dto.model.notification;

public enum ProductNotificationType {
    DEFAULT
}
