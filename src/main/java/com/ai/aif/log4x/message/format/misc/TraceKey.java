/*
 * String keys for trace attributes, grouped by prefix. SPEC_ covers client, URL, data source and
 * SQL details. RPC_ covers protocol, server address, request and response bodies and their sizes,
 * and return code and message. EXT_ covers operation, business and container identifiers. Each
 * value is the literal key text, so renaming a value changes the key itself.
 */
package com.ai.aif.log4x.message.format.misc;

public final class TraceKey
{
    public static final String SPEC_CLIENT_IP = "clientIp";
    public static final String SPEC_URL = "url";
    public static final String SPEC_DS_NAME = "dsName";
    public static final String SPEC_SQL = "sql";
    public static final String SPEC_SQL_PARAM = "sqlParam";

    public static final String RPC_PROTOCAL = "protocol";
    public static final String RPC_SERVER_ADDR = "serverAddr";
    public static final String RPC_REQ_BODY = "reqBody";
    public static final String RPC_RESP_BODY = "respBody";
    public static final String RPC_RET_CODE = "retCode";
    public static final String RPC_RET_MSG = "retMsg";
    public static final String RPC_REQ_BODY_SIZE = "reqBodySize";
    public static final String RPC_RESP_BODY_SIZE = "respBodySize";

    public static final String EXT_OPCODE = "opCode";
    public static final String EXT_BIZID = "bizId";
    public static final String EXT_BIZCODE = "bizCode";
    public static final String EXT_BIZNAME = "bizName";
    public static final String EXT_CONTAINER_ID = "containerId";
}
