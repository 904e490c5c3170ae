package com.alvarex.basis.webservices.enduser.resources;

/**
 * Message type defines systems that send messages.
 */
public enum MessageType {
    /**
     * Constant names are what callers see through name(). Renaming one changes that value.
     */
    TENANT_MESSAGE,
    LOYALTY_MESSAGE;
}
