/*
 * Event with no fields; receiving an instance is its whole message.
 */
package com.draroza.zenfolio.browser.event;

public class NotAuthenticatedEvent
{

}
