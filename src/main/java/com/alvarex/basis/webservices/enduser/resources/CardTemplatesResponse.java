package com.alvarex.basis.webservices.enduser.resources;

import com.alvarex.basis.webservices.ListResource;

/**
 * A page of card templates.
 */
public class CardTemplatesResponse extends ListResource<CardTemplateResponse> {
}
