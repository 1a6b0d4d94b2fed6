/*
 * Decides whether a signature string looks like a usable JVM method descriptor; signatures for any
 * other language always pass.
 */
package com.telralix.clm.ci.bamboo.callflow;

final public class DescriptorValidator {

    private DescriptorValidator() {}

    /**
     * A JVM signature is rejected if it is null or blank, contains braces, has neither '.' nor
     * '/', or lacks either parenthesis. At least one character must follow the last ')', so
     * "a/B.m(I)V" passes while "a.b()" fails.
     */
    public static boolean isValidDescriptorForLanguage(final String signature, final String signatureLanguage) {
        if (!"jvm".equals(signatureLanguage)) {
            return true;
        }

        if (signature == null || signature.trim().isEmpty()) {
            return false;
        }
        if (signature.contains("{") || signature.contains("}")) {
            return false;
        }

        if (!signature.contains(".") && !signature.contains("/")) {
            return false;
        }

        if (!signature.contains("(") || !signature.contains(")")) {
            return false;
        }
        int closeParen = signature.lastIndexOf(")");
        return closeParen < signature.length() - 1;
    }

}
