package utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * What the licence-server stand-in has received: .ci/run starts it on 127.0.0.1:18080 with its
 * output in stubs/licence-server/requests.log, and pom.xml points the tests' HTTP proxy at it.
 */
public class LicenceServerLog {

    /** Counts the requests of one kind (request=license, version or usage) the stand-in has printed. */
    public static long count(String kind) throws Exception {
        return Files.readAllLines(LOG).stream().filter(line -> line.contains("request=" + kind + "&")).count();
    }

    static final Path LOG = Paths.get("stubs/licence-server/requests.log");
}
