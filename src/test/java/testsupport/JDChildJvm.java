package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Test helper: starts a main in a child JVM with the tests' class path, the way its users start it. */
public class JDChildJvm {

    /**
     * Runs java -cp (class path) jvmArgsThenClass in dir with stdout and stderr together; fails
     * unless it ends within 60 s with expectedExitStatus. Gives the output.
     */
    public static String run(File dir, int expectedExitStatus, String... jvmArgsThenClass) throws Exception {
        // java.home and java.class.path make the child use this JVM and the tests' classes.
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(jvmArgsThenClass));
        // Output goes to a file, not a pipe, so a child that writes a lot cannot stall on a full
        // pipe buffer.
        File log = File.createTempFile("childjvm", ".out");
        try {
            Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
            boolean ended = p.waitFor(60, TimeUnit.SECONDS);
            if (!ended)
                p.destroyForcibly().waitFor();
            String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(Arrays.toString(jvmArgsThenClass) + " did not end\n" + out, ended);
            assertEquals(out, expectedExitStatus, p.exitValue());
            return out;
        } finally {
            // Runs even when an assertion above fails, so no log file is left behind.
            log.delete();
        }
    }
}
