/*
 * Lists the outcome categories held in OperationStatus.code, with NONE kept as its own value apart
 * from OK and the other codes.
 */
package com.jalnobex.sdk.network.api_models

enum class OperationStatusCode {
    NONE,
    OK,
    ERROR,
    PERMISSION_DENIED,
    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_IMPLEMENTED,
    METHOD_NOT_ALLOWED,
    IM_A_TEAPOT,
    RESOURCE_EXHAUSTED,
    INTERNAL_ERROR,
    CONFLICT,
}
