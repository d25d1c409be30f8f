/*
 * Finds and caches facts about the running JVM: a server name, process id, IP addresses, host
 * name, port and class-load time. Each getter works lazily: on first use it reads system
 * properties, environment variables, the runtime MXBean or the local host lookup, stores the
 * result in a static field, and returns the stored value afterwards. getHostIp builds on getVMIp,
 * and both getVMIp and getContainerIp fall back to getHostAddress.
 */
package com.ai.aif.log4x.util;

import com.ai.aif.log4x.common.datetime.SysDate;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuntimeUtils {
	
	
	private static String SERVER_NAME;

	private static int PID = 0;

	private static String HOST_IP ;

	private static String HOST_ADDRESS ;

	private static String HOST_NAME ;
	
	private static String VM_IP ;
	
	private static String CONTAINER_IP ;
	
	/**
	 * Set once server-name resolution has run; volatile so the unlocked first check in
	 * getServerName sees a value published by another thread.
	 */
	private static volatile boolean isInit = false;
	
	private static String PORT;
	
	/**
	 * Taken once, when this class is initialized.
	 */
	private static final long bootTime=SysDate.currentTime();
	
	private static final String IP_CHECK_PATTERN_STR  = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
	/**
	 * 检查IP的正则
	 */
	private static final Pattern IP_CHECK_PATTERN = Pattern.compile(IP_CHECK_PATTERN_STR);
	
	public static long getBootTime(){
		return bootTime;
	}
	
	public static String getCurrServerName() {
		// Resolution runs only while the name is blank; afterwards it is never blank, because a
		// generated name is assigned as a last resort.
		if (Strings.isBlank(SERVER_NAME)) {
			getServerName();
		}
		return SERVER_NAME;

	}

	private static void getServerName() {
		if (isInit) {
			return;
		}
		// Double-checked with isInit, so concurrent first callers resolve the name only once.
		synchronized (RuntimeUtils.class) {
			if (isInit) {
				return;
			}
			if (SERVER_NAME == null) {
				// Properties are tried in this order, and the first non-blank value wins.
				SERVER_NAME = System.getProperty("spring.application.name");

				if (Strings.isBlank(SERVER_NAME)) {
					SERVER_NAME = System.getProperty("appframe.server.name");
				}

				if (Strings.isBlank(SERVER_NAME)) {
					SERVER_NAME = System.getProperty("app.server.name");
				}

				if (Strings.isBlank(SERVER_NAME)) {
					SERVER_NAME = System.getProperty("csf.client.name");
				}

				if (Strings.isBlank(SERVER_NAME)) {
					SERVER_NAME = System.getProperty("wade.server.name");
				}

				if (Strings.isBlank(SERVER_NAME)) {
					SERVER_NAME = System.getProperty("com.bes.instanceName");
				}

				// The placeholder {WEBLOGIC}, in any case and with surrounding spaces, is replaced
				// by the weblogic.Name property when that property is set.
				if (!Strings.isBlank(SERVER_NAME) && SERVER_NAME.trim().equalsIgnoreCase("{WEBLOGIC}")) {
					String name = System.getProperty("weblogic.Name");
					if (!Strings.isBlank(name)) {
						SERVER_NAME = name.trim();
					}
				}

				if (Strings.isBlank(SERVER_NAME)) {
					// The WebSphere name is looked up by reflection, so this class needs no
					// compile-time dependency on it; any failure, including the class being
					// absent, gives an empty name.
					try {						
						Class<?> clazz = Class.forName("com.ibm.websphere.runtime.ServerName");
                        Method getDisplayName=clazz.getMethod("getDisplayName");
                        SERVER_NAME = (String) getDisplayName.invoke(null);
					} catch (Exception ex) {
						SERVER_NAME = "";
					}
				}
				if (Strings.isBlank(SERVER_NAME)) {
					// Last resort: "appsrv_" followed by the first five characters of an id from
					// UUIDFactory.
					SERVER_NAME = "appsrv_" + Strings.substring(UUIDFactory.createUUID(), 0, 5);
				}
			}
			isInit = true;
		}
	}
	
    public static int getPid()
    {
        // Zero means the id has not been computed yet.
        if (PID == 0) {
            PID = getProcessId();
        }
        return PID;
    }
    
	private static int getProcessId() {
		// The runtime name usually has the form pid@host; for example, "12345@myhost" gives 12345.
		String name = ManagementFactory.getRuntimeMXBean().getName();

		int index = name.indexOf('@');
		String processId;
		if (index > 0) {
			processId = name.substring(0, index);
		} else {
			processId = name;
		}

		try {
			return Integer.valueOf(processId).intValue();
		} catch (Exception ignored) {
			// If the prefix is not an integer, a value in -65534..0 is returned; getPid caches it
			// unless it is 0.
			return -new Random().nextInt(65535);
		}
	}

	public static String getHostIp() {
		
		if (Strings.isBlank(HOST_IP)) {
			HOST_IP = getVMIp();
		}
		return HOST_IP;
	}
	
    public static String getPORT() {
		
		// Sources are tried in order: the server.port property, the SPARK_PORT property, the PORT
		// environment variable, then an empty string. An empty result stays blank, so it is looked
		// up again on each call.
		if (Strings.isBlank(PORT)) {
			  String port = System.getProperty("server.port");
			  if(Strings.isNotBlank(port)){
				  PORT = port;
			  }else{
				  port = System.getProperty("SPARK_PORT");
				  if(Strings.isNotBlank(port)){
					  PORT = port;
				  }
				  else{
					  port = System.getenv("PORT");
					  PORT = Strings.defaultIfBlank(port, "");
				  }
			  }
		}
		return PORT;
	}
	
	public static String getVMIp(){
		
		if(Strings.isBlank(VM_IP)){
			try{
				
				// server.ip is used as given and returned at once; CSF_APP_SERVER_IP is also taken
				// without a format check, while HOST must match the IPv4 pattern.
				String vmIp = System.getProperty("server.ip");
				if(Strings.isNotEmpty(vmIp)){
					VM_IP = vmIp;
					return VM_IP;
				}
				 
				String envIp = System.getenv("CSF_APP_SERVER_IP");
				if(Strings.isNotEmpty(envIp)){
					VM_IP = envIp;
				}else{
					envIp = System.getenv("HOST");
					if(Strings.isNotBlank(envIp) &&  checkIP(envIp)){
						VM_IP = envIp;
					}
				}
				
				if(Strings.isBlank(VM_IP)){
					VM_IP = getHostAddress();
				}
				
				
			}catch(Exception ex){
				// Any exception, such as a SecurityException from reading properties or the
				// environment, falls back to loopback.
				VM_IP = "127.0.0.1";
			}
		}
			
		return VM_IP;
	}


	public static String getContainerIp(){
		
		return getHostAddress();
	}

	/**
	 * Synchronized so concurrent first calls do one lookup; if the local host cannot be resolved,
	 * the result is 127.0.0.1.
	 */
	public synchronized static String getHostAddress() {
		if (Strings.isBlank(HOST_ADDRESS)) {
			try {
				HOST_ADDRESS = InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				HOST_ADDRESS = "127.0.0.1";
			}
		}
		return HOST_ADDRESS;
	}

	public synchronized static String getHostName() {
		if (Strings.isBlank(HOST_NAME)) {
			try {
				HOST_NAME = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
                HOST_NAME = "localhost";
            }
		}
		return HOST_NAME;
	}
	
	public static boolean checkIP(String  ip ){
         // Matches the whole string, so surrounding text or spaces fail; a null argument throws.
         Matcher matcher = IP_CHECK_PATTERN.matcher(ip);
         return matcher.matches();
     
	} 


	
}
