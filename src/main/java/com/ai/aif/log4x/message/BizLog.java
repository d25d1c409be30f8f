package com.ai.aif.log4x.message;

import com.ai.aif.log4x.message.format.Log;

/**
 * 业务日志消息定义
 */
public class BizLog extends Log {
}
