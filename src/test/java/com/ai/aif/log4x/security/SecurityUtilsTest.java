/*
 * Prepares a temporary folder holding a krb5 file and a keytab file, then configures a Kafka
 * producer with security auth pointing at that folder. It checks that obtaining the Log
 * transporter sets the krb5 and JAAS system properties and writes a KafkaClient JAAS entry naming
 * the keytab and principal. It also checks that securityPrepare throws IOException when either
 * file path does not exist. Both tests share the folder created once in configure.
 */
package com.ai.aif.log4x.security;

import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** useSecurityAuth: the Kafka client's Kerberos preparation (no KDC runs here). */
class SecurityUtilsTest {

    private static Path dir;

    @BeforeAll
    static void configure() throws Exception {
        dir = Files.createTempDirectory("log4x-security");
        Files.writeString(dir.resolve("test-krb5.conf"), "[libdefaults]\n default_realm = EXAMPLE.COM\n");
        // The checks read only the JAAS text, never the keytab, so two bytes are enough to make
        // the file exist.
        Files.write(dir.resolve("app.keytab"), new byte[] {5, 2});
        // formatted puts the temp folder into securityFileDir, and the bare file names below are
        // resolved against that folder.
        TestSupport.useYaml("""
                logEnabled: true
                producerType: kafka
                useSecurityAuth: true
                securityFileDir: %s
                krbConfFile: test-krb5.conf
                userKeytabFile: app.keytab
                userPrincipal: app/host@EXAMPLE.COM
                kafka:
                  default: {bootstrap.servers: "127.0.0.1:1"}
                """.formatted(dir));
    }

    @Test
    void theKafkaClientProducerPreparesKrb5AndJaasFromTheSecuritySettings() throws Exception {
        // Only obtaining the kafka-backed transporter is needed to run the Kerberos preparation;
        // nothing is loaded into it.
        TransporterFactory.dispatch("Log");

        Path jaas = dir.resolve(SecurityUtils.JAAS_FILE_NAME);
        assertEquals(dir.resolve("test-krb5.conf").toString(), System.getProperty("java.security.krb5.conf"));
        assertEquals(jaas.toString(), System.getProperty("java.security.auth.login.config"));
        String text = Files.readString(jaas);
        assertTrue(text.startsWith("KafkaClient {"), text);
        assertTrue(text.contains("keyTab=\"" + dir.resolve("app.keytab") + "\""), text);
        assertTrue(text.contains("principal=\"app/host@EXAMPLE.COM\""), text);
    }

    @Test
    void aMissingKrb5OrKeytabFileIsAnIOException() {
        String krb = dir.resolve("test-krb5.conf").toString();
        String keytab = dir.resolve("app.keytab").toString();
        String missing = dir.resolve("missing").toString();
        // Each call passes one missing path and one existing path, so each expected exception can
        // only come from the missing file.
        assertThrows(IOException.class, () -> SecurityUtils.securityPrepare(missing, "p@EXAMPLE.COM", keytab));
        assertThrows(IOException.class, () -> SecurityUtils.securityPrepare(krb, "p@EXAMPLE.COM", missing));
    }
}
