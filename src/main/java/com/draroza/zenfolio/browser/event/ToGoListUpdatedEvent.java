/*
 * Fieldless event; receiving an instance is its only information.
 */
package com.draroza.zenfolio.browser.event;

public class ToGoListUpdatedEvent
{

}
