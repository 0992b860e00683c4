/*
 * Drives the Java2Swift window through Swing: it enters a source folder and an output folder,
 * clicks a button, waits for another button to become enabled and then checks the translated tree
 * and the log. The source tree holds two Java files in nested folders and one text file.
 */
package garsavo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import javax.swing.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Java2SwiftIT {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void translatesATree() throws Exception {
        final File src = tmp.newFolder("src"), dst = new File(tmp.getRoot(), "out/swift");
        new File(src, "a/b").mkdirs();
        Files.writeString(new File(src, "a/A.java").toPath(), "class A { int x = 1; }\n");
        Files.writeString(new File(src, "a/b/B.java").toPath(), "class B { }\n");
        Files.writeString(new File(src, "a/notes.txt").toPath(), "not Java\n");
        // A one-element array lets the anonymous Runnable hand the panel back out.
        final JPanel[] p = new JPanel[1];
        // invokeAndWait runs the window setup on the event thread and returns only after run has
        // finished.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Java2Swift w = new Java2Swift();
                w.setVisible(true);
                // The fields and buttons, in the order the window adds them
                p[0] = (JPanel) w.getContentPane().getComponent(0);
                ((JTextField) p[0].getComponent(1)).setText(src.getPath());
                ((JTextField) p[0].getComponent(4)).setText(dst.getPath());
                ((JButton) p[0].getComponent(7)).doClick();
            }
        });
        // The button is expected to be disabled right after the click; the loop polls it for up to
        // 600 × 100 ms, 60 seconds.
        JButton open = (JButton) p[0].getComponent(9);
        assertFalse(open.isEnabled());
        for (int i = 0; i < 600 && !open.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(new File(dst, "a/A.swift").toPath()).contains("class A { var x: Int = 1 }"));
        assertTrue(new File(dst, "a/b/B.swift").exists());
        // Exactly two entries, A.swift and b, so notes.txt yields no output.
        assertEquals(2, new File(dst, "a").list().length);
        // The log is the text area inside the scroll pane at index 6, and it must name both source
        // files.
        String log = ((JTextArea) ((JScrollPane) p[0].getComponent(6)).getViewport().getView()).getText();
        assertTrue(log, log.contains(new File(src, "a/A.java").getPath()) && log.contains(new File(src, "a/b/B.java").getPath()));
    }
}
