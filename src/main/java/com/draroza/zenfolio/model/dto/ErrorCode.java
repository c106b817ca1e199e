package com.draroza.zenfolio.model.dto;

/**
 * Codes of the "code" field of a JSON-RPC error. LoginActivity shows its no-connection message
 * for E_UNSPECIFIEDERROR.
 */
public enum ErrorCode {
    E_ACCOUNTLOCKED, E_INVALIDCREDENTIALS, E_INVALIDPARAM, E_NOSUCHOBJECT, E_NOTAUTHENTICATED,
    E_NOTAUTHORIZED, E_UNSPECIFIEDERROR
}
