package com.belmenia.service;

/**
 * Tags a ServerRequest so that a listener can tell its replies apart.
 */
public enum RequestID {
    REQ_INVOICE, REQ_ORDER_VIEW, REQ_ONGOING_ORDERS, REQ_SIGN_UP, REQ_PROFILE_UPDATE, REQ_ORDER_STATUS
}
