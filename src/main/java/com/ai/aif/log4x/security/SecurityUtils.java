/*
 * Prepares Kerberos login for a Kafka client: it checks that the krb5 file and keytab exist,
 * writes a JAAS file beside the keytab, then sets two JVM-wide system properties. Because those
 * are system properties, they apply to every later JAAS and Kerberos login in the process, so the
 * call has to come before any login that depends on them.
 */
package com.ai.aif.log4x.security;

import org.pmw.tinylog.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Kerberos preparation for the Kafka client: the krb5 configuration and a JAAS file whose
 * KafkaClient entry logs in from a keytab.
 */
public class SecurityUtils {

    public static final String JAAS_FILE_NAME = "kafka_client_jaas.conf";

    private SecurityUtils() {
    }

    /**
     * Points java.security.krb5.conf at krbPath, writes the JAAS file beside the keytab and points
     * java.security.auth.login.config at it.
     *
     * @throws IOException when the krb5 file or the keytab is missing, or the JAAS file cannot be written
     */
    public static void securityPrepare(String krbPath, String principal, String keytabPath) throws IOException {
        File krbFile = new File(krbPath);
        File keytabFile = new File(keytabPath);
        if (!krbFile.isFile()) {
            throw new IOException("krb5 config file not found: " + krbFile.getAbsolutePath());
        }
        if (!keytabFile.isFile()) {
            throw new IOException("keytab file not found: " + keytabFile.getAbsolutePath());
        }

        // Backslashes become forward slashes because a JAAS file treats a backslash inside a
        // quoted value as an escape, so C:\keys\a.keytab is written as C:/keys/a.keytab.
        String keytab = keytabFile.getAbsolutePath().replace('\\', '/');
        String jaas = "KafkaClient {\n"
                + "    com.sun.security.auth.module.Krb5LoginModule required\n"
                + "    useKeyTab=true\n"
                + "    keyTab=\"" + keytab + "\"\n"
                + "    principal=\"" + principal + "\"\n"
                + "    storeKey=true\n"
                + "    useTicketCache=false;\n"
                + "};\n";
        // getAbsoluteFile comes first so a bare keytab name with no directory still has a parent,
        // the working directory; any existing JAAS file of that name is overwritten.
        File jaasFile = new File(keytabFile.getAbsoluteFile().getParentFile(), JAAS_FILE_NAME);
        Writer writer = new OutputStreamWriter(new FileOutputStream(jaasFile), StandardCharsets.UTF_8);
        try {
            writer.write(jaas);
        } finally {
            writer.close();
        }

        // The properties are set only after the file is fully written and closed, so a failed
        // check or write throws with both properties left as they were.
        System.setProperty("java.security.krb5.conf", krbFile.getAbsolutePath());
        System.setProperty("java.security.auth.login.config", jaasFile.getAbsolutePath());
        Logger.info("Kerberos prepared for principal {}, JAAS file {}", principal, jaasFile.getAbsolutePath());
    }
}
