/*
 * Gives response types one shared status property, which both InvokeIncomingApiResponse and
 * LogSDKInitResponse implement.
 */
package com.jalnobex.sdk.network.api_models

interface NetworkResponse {
	val status: OperationStatus
}
