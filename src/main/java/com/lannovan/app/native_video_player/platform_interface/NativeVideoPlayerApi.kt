/*
 * Shared error code and message for reporting arguments that cannot be used.
 */
package com.lannovan.app.native_video_player.platform_interface

const val invalidArgumentsErrorCode = "invalid_argument"
const val invalidArgumentsErrorMessage = "Invalid arguments"
