/*
 * A Swing window that converts a folder of Java sources by running a separate JVM for each file.
 * Browse buttons fill the source and target folder fields. Translate starts a new thread that
 * walks the source tree, mirrors its folders under the target and collects every .java file. For
 * each file it then launches garsavo.GarsaVo and appends that process's error output to the text
 * area. Cancel clears a shared volatile flag that the walk and the per-file loop check. Open stays
 * disabled until a run ends, then loads any chosen file into the text area.
 */
package garsavo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

public class Java2Swift extends javax.swing.JFrame {

    public Java2Swift() {
        initComponents();
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        this.setLocationRelativeTo(null);
        // jPanel1 here is the grid panel that initComponents made last and added to the content
        // pane.
        jPanel1.setPreferredSize(new Dimension(600, 400));

    }

    /**
     * 
     * @param which "1" to fill the source folder field, anything else for the target folder field
     */
    void opensel(String which) {

        JFileChooser fileChooser;
        fileChooser = new JFileChooser(".");
        // The folder filter and DIRECTORIES_ONLY together mean only folders can be chosen.
        fileChooser.setFileFilter(new FolderFilter());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnValue;
        returnValue = fileChooser.showOpenDialog(null);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File f;
            f = fileChooser.getSelectedFile();
            // Even after approval the selection is checked, and both fields are left unchanged if
            // nothing came back.
            if (f == null) {
                return;
            }
            // Picking /work/app as the source sets the source field to /work/app and the target
            // field to /work/app_swift. A target picked later overwrites only the target field.
            if (which.equals("1")) {
                jTextField1.setText(f.getAbsolutePath());
                // The target becomes the source plus "_swift".
                jTextField2.setText(f.getAbsolutePath() + "_swift");
            } else {
                jTextField2.setText(f.getAbsolutePath());
            }

        }

    }

    /**
     * Hides plain files in the chooser so only folders are listed.
     */
    private static class FolderFilter extends FileFilter {

        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }

        @Override
        public String getDescription() {
            return "We only take directories";
        }
    }

    /**
     * Lays the controls out on a three-column grid: labels in column 0, the two fields and the
     * text area in column 1, buttons in column 2. One GridBagConstraints object is reused for
     * every add, so gridheight and anchor carry over to later adds until set again.
     */
    private void initComponents() {

        jFileChooser1 = new JFileChooser();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jButton2 = new JButton();
        jLabel2 = new JLabel();
        jTextField2 = new JTextField();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jButton5 = new JButton();
        jButton1 = new JButton();
        jPanel2 = new JPanel();
        jTextArea = new JTextArea(40, 70);
        jTextArea.setBackground(Color.white);
        jTextArea.setFont(new Font("monospaced", Font.BOLD, 14));
        jTextArea.setLineWrap(true);
        jTextArea.setWrapStyleWord(true);
        js = new JScrollPane(jTextArea);
        js.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        js.setPreferredSize(new Dimension(680, 450));

        jFileChooser1.setCurrentDirectory(null);

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Translate Java Source to Swift ");
        this.getContentPane().setLayout(new BorderLayout());
        jPanel1 = new JPanel(new GridBagLayout());
        this.getContentPane().add(jPanel1);
        Border padding = BorderFactory.createEmptyBorder(20, 20, 20, 20);
        jPanel1.setBorder(padding);

        jLabel1.setText("Java Source Folder");
        jLabel1.setAlignmentX(1.0F);
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        jPanel1.add(jLabel1, c);

        jTextField1.setColumns(60);
        jTextField1.setMinimumSize(new java.awt.Dimension(300, 20));
        c.gridx = 1;
        c.gridy = 0;
        jPanel1.add(jTextField1, c);

        jButton1.setText("Browse");
        // Pressing the source Browse disables Open again, whether or not a folder is picked, until
        // the next translation run finishes.
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
                jButton5.disable();
            }
        });
        c.gridx = 2;
        c.gridy = 0;

        jPanel1.add(jButton1, c);

        jLabel2.setText("Save to Swift Source Folder");
        jLabel2.setAlignmentX(1.0F);

        c.gridx = 0;
        c.gridy = 1;
        jPanel1.add(jLabel2, c);

        jTextField2.setColumns(60);
        jTextField2.setMinimumSize(new Dimension(300, 20));
        c.gridx = 1;
        c.gridy = 1;
        jPanel1.add(jTextField2, c);

        jButton2.setText("Browse");
        jButton2.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        c.gridx = 2;
        c.gridy = 1;
        jPanel1.add(jButton2, c);

        c.gridx = 1;
        c.gridy = 2;
        // The text area spans rows 2 to 4, so Translate, Cancel and Open sit in a column beside
        // it.
        c.gridheight = 3;
        c.gridwidth = 1;
        jPanel1.add(js, c);

        jButton3.setText("Translate");
        jButton3.setToolTipText("Convert");

        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                // Run off the event thread, so Cancel can stop it.
                new Thread(new Runnable() {
                    public void run() {
                        jButton3ActionPerformed(evt);
                    }
                }).start();
            }
        });
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 2;
        c.gridy = 2;
        // Reset to one row, or the buttons would inherit the text area's height of three.
        c.gridheight = 1;
        c.gridwidth = 1;
        jPanel1.add(jButton3, c);

        jButton4.setText("Cancel");
        jButton4.setToolTipText("Stop");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });
        c.gridx = 2;
        c.gridy = 3;
        c.anchor = GridBagConstraints.NORTH;
        jPanel1.add(jButton4, c);

        jButton5.setText("Open");
        jButton5.setToolTipText("Open");
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                JFileChooser fileChooser;
                fileChooser = new JFileChooser(".");
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                int returnValue;
                returnValue = fileChooser.showOpenDialog(null);
                if (returnValue == JFileChooser.APPROVE_OPTION) {
                    File f;
                    f = fileChooser.getSelectedFile();

                    // The whole chosen file replaces the text area contents. Any failure, such as
                    // an unreadable file, shows the exception text instead. An empty file gives a
                    // zero-length buffer and clears the area.
                    try (FileReader fd = new FileReader(f.getAbsolutePath())) {
                        // The buffer is sized in bytes, so only the chars read are shown.
                        char cbuf[] = new char[(int) f.length()];
                        int n = fd.read(cbuf);
                        jTextArea.setText(new String(cbuf, 0, n));
                    } catch (Exception e) {
                        jTextArea.setText(e.toString());
                    }

                }

            }
        });
        c.gridx = 2;
        c.gridy = 4;
        c.anchor = GridBagConstraints.SOUTH;
        jPanel1.add(jButton5, c);

        // Open starts disabled and is only enabled at the end of a translation run.
        jButton5.disable();

        pack();
    }
    /**
     * Set true by Translate and false by Cancel; proc and the run loop read it.
     */
    volatile boolean keepdoing = false;

    /**
     * Runs on the worker thread started by Translate. The flag must be set before proc, because
     * proc returns at once while it is false.
     */
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        keepdoing = true;
        // One trailing slash, backslash or '|' is stripped from each field. So "/work/app/"
        // becomes "/work/app", and that string is the root that proc joins subfolder names onto.
        String source = jTextField1.getText().replaceFirst("[/|\\\\]$",""), target = jTextField2.getText().replaceFirst("[/|\\\\]$","");
        ArrayList<String[]> listf;
        listf = new ArrayList<>();

        proc(source, target, listf);
        // Every file found is listed first, so the full set is visible before any conversion
        // starts.
        for (int i = 0; i < listf.size(); i++) {
            String[] entry = listf.get(i);
            jTextArea.append(entry[0] + "\n");

        }

        // The flag is checked before each file. Cancel lets the running child finish and only
        // stops the next one from starting.
        for (int i = 0; i < listf.size() && keepdoing; i++) {
            try {

                Runtime r = Runtime.getRuntime();

                String[] entry = listf.get(i);
                // One child JVM per file, run from the current folder, so GarsaVo.jar and the lib
                // jars are looked up relative to it. Its arguments are the source file and its
                // target folder.
                Process proc = r.exec(new String[]{"java", "-classpath", "GarsaVo.jar"+File.pathSeparator+"lib"+File.separator+"antlr-4.5-complete.jar"+File.pathSeparator+"lib"+File.separator+"antlr-runtime-4.5.jar", "garsavo.GarsaVo", entry[0], entry[1]}, null, new File("."));
                InputStream stderr = proc.getErrorStream();
                InputStreamReader isr = new InputStreamReader(stderr);
                BufferedReader br = new BufferedReader(isr);
                String aline;

                // Reading until null blocks until the child closes its error stream, normally when
                // it exits, so files are converted one at a time.
                while ((aline = br.readLine()) != null) {
                    
                    jTextArea.append(aline + "\n");
                }

                proc.waitFor();
                br.close();
                proc.getInputStream().close();
                proc.getOutputStream().close();

            } catch (Exception e) {
                // A failure to start or read a child is appended, and the loop moves on to the
                // next file.
                jTextArea.append(e.toString());
            }
           
        }
           // Reached after the loop whether it ended normally or by Cancel.
           jButton5.enable();
    }

    // Mirrors the folder tree of source under target and collects each .java file with its target folder
    private void proc(String source, String target, ArrayList<String[]> listf) {
        // Checking the flag on entry to each folder lets Cancel cut the walk short. Files already
        // collected stay in the list.
        if (!keepdoing) {
            return;
        }

        // mkdirs also makes the missing parents of the chosen target folder.
        File targetDir = new File(target);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        File sourceDir = new File(source);

        File list[];
        list = sourceDir.listFiles();
        // listFiles gives null when source is not a readable folder. The target folder has already been
        // made by then.
        if (list == null) {
            return;
        }

        // listFiles gives no guaranteed order, so the order of the collected files can vary.
        for (File f : list) {

            if (f.isDirectory()) {
                // The subfolder's target path is built from its name under target, so the output tree
                // mirrors the source tree.
                proc(f.getAbsolutePath(), target + File.separator + f.getName(), listf);
            } else if (f.getName().endsWith(".java")) {
                listf.add(new String[]{f.getAbsolutePath(), target});
            }

        }

    }

    /**
     * Runs on the event thread and only clears the flag. The worker sees it at its next check.
     */
    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {
        keepdoing = false;
    }

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        opensel("2");
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        opensel("1");
    }

    public static void main(String args[]) {
        try {
            // Nimbus is used if it is installed, otherwise the default look stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // A failure to set the look is logged and startup continues with the default look.
            java.util.logging.Logger.getLogger(Java2Swift.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(Java2Swift.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(Java2Swift.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(Java2Swift.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        // The frame is built and shown on the event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Java2Swift().setVisible(true);
            }
        });
    }

    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JFileChooser jFileChooser1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    /**
     * Source and target paths are read from these two fields only when Translate runs, so edits
     * typed by hand are used too.
     */
    private javax.swing.JTextField jTextField1;
    private javax.swing.JTextField jTextField2;
    /**
     * Shared output log. The worker thread appends file names, child error lines and exceptions
     * here.
     */
    private javax.swing.JTextArea jTextArea;
    private javax.swing.JScrollPane js;

}
