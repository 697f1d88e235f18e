/*
 * Lists command kinds: old MMI, common and MMI requests and responses, and download and upload.
 * COMMAND_TYPE_MAX is declared last, so its ordinal, 9, equals the number of other constants.
 */
package com.oplus.engineermode.core.sdk.ofcp.constants;

public enum CommandType {
    OLD_MMI_COMMAND,
    COMMON_COMMAND_REQUEST,
    COMMON_COMMAND_RESPONSE,
    MMI_COMMAND_REQUEST,
    MMI_COMMAND_RESPONSE,
    DOWNLOAD_REQUEST,
    DOWNLOAD_RESPONSE,
    DOWNLOAD_DATA_PACKAGE,
    UPLOAD_REQUEST,
    COMMAND_TYPE_MAX,
}
