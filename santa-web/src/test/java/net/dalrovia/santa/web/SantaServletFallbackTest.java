package net.dalrovia.santa.web;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import net.dalrovia.santa.control.SantaControlServiceStub;

import org.junit.Test;

/** Run by its own surefire execution, in a JVM without the board library on java.library.path. */
public class SantaServletFallbackTest {

    @Test
    public void withoutTheBoardLibraryTheStubLogsEachCommand() throws Exception {
        List<String> logged = SantaWebApp.logged(SantaControlServiceStub.class);
        SantaWebApp.get("openMouth");
        SantaWebApp.get("leftTurn");
        assertEquals(Arrays.asList("open mouth", "turn left"), logged);
    }
}
