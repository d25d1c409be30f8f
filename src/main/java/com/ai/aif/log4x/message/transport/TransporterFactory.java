/*
 * Keeps one transport per message type, creating it on first request by reflection through the
 * launcher class loader and reusing it afterwards. The static lock guards every read and write of
 * the shared map.
 */
package com.ai.aif.log4x.message.transport;

import com.ai.aif.log4x.Log4xFacadeClassLoaderAdapter;
import com.ai.aif.log4x.client.TransportAPI;
import org.pmw.tinylog.Logger;
import com.ai.aif.log4x.util.ExceptionUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TransporterFactory {

    private static final Map<String,TransportAPI> MAP = new HashMap<>();
    private static final Lock LOCK = new ReentrantLock();

    private static TransportAPI buildTransporter(String transporterType) throws Exception {
        ClassLoader classLoader = Log4xFacadeClassLoaderAdapter.getInstance().loadLauncher();
        // Loaded by name from the facade's launcher loader; the class must have a public
        // constructor taking the type string.
        Class transportClass = classLoader.loadClass("com.ai.aif.log4x.client.TransportClient");
        Constructor constructor = transportClass.getConstructor(String.class);
        return (TransportAPI) constructor.newInstance(transporterType);
    }

    /**
     * A copy of the transports built so far, by type.
     */
    public static Map<String, TransportAPI> getTransporters() {
        LOCK.lock();
        try {
            return new HashMap<>(MAP);
        } finally {
            LOCK.unlock();
        }
    }

    public static TransportAPI dispatch(final String msgType) {
        return TransporterFactory.getTransporter(msgType);
    }
    private static TransportAPI getTransporter(String transporterType) {
        LOCK.lock();
        try{
            try {
                TransportAPI transporter = MAP.get(transporterType);
                // Building under the lock gives one instance per type; a failed build stores
                // nothing, so the next request tries again.
                if (transporter == null) {
                    transporter = buildTransporter(transporterType);
                    MAP.put(transporterType, transporter);
                }
                return transporter;
            } catch (Exception e) {
                Logger.error( e, ExceptionUtils.getMessage(e));
                // Failures are logged, then rethrown unchecked to the dispatch caller.
                throw new RuntimeException(e);
            }
        }finally {
            LOCK.unlock();
        }

    }


}
