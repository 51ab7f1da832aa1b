/*
 * Reports the result of SDK-init logging through the shared status field alone.
 */
package com.jalnobex.sdk.network.api_models

data class LogSDKInitResponse(
	override val status: OperationStatus
) : NetworkResponse
