/*
 * Names two view states: upload queue and upload history.
 */
package com.draroza.zenfolio.browser.activity;

enum ViewState {
    UPLOAD_QUEUE, UPLOAD_HISTORY
}
