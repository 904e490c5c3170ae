package com.alvarex.basis.webservices.enduser.resources;

import com.alvarex.basis.webservices.ListResource;

/**
 * A page of messages.
 */
public class InboxMessagesResponse extends ListResource<InboxMessageResponse> {
}
