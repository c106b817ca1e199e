/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.draroza.zenfolio.browser.core;

public interface FileUploadService {
}
