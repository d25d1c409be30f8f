/*
 * Process-wide identity values, including pid, host address, application name, port and the
 * HOSTNAME property or environment variable, computed once at class initialization. bootTime is
 * therefore the moment the class is first initialized.
 */
package com.ai.aif.log4x.message.format.misc;

import com.ai.aif.log4x.common.datetime.SysDate;
import com.ai.aif.log4x.util.RuntimeUtils;
import com.ai.aif.log4x.util.Strings;

@Deprecated
public final class Server
{
	public static final int pid = RuntimeUtils.getPid();
	public static final long bootTime = SysDate.currentTime();
	public static final String hostIp = RuntimeUtils.getHostIp();
	public static final String appName = RuntimeUtils.getCurrServerName();
	public static final String port = RuntimeUtils.getPORT();
	public static final String dockerId = Strings.getPropertyOrEnv("HOSTNAME");
}
