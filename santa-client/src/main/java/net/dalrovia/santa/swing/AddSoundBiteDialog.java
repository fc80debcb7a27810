/*
 * Modal dialog that loads audio from an HTTP URL or a local file, checks that Java Sound can
 * decode and play its format, asks for a name and tags, and uploads the bytes through the sound
 * service. A document listener on the location field rewrites the name field on each edit. Test
 * plays the loaded bytes locally. Add loads them again, validates them with checkSupported, opens
 * a SoundBiteTagsDialog and uploads only when that dialog returns UPLOAD. Both buttons read
 * through getAudioData, which caps a load at MAX_AUDIO_SIZE bytes.
 */
package net.dalrovia.santa.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessControlException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import net.dalrovia.santa.sound.SantaSoundService;
import net.dalrovia.santa.sound.SoundBiteException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class AddSoundBiteDialog extends JDialog {

  /**
   * Upper bound on loaded audio: 1024 * 256 = 262144 bytes. getAudioData aborts once the running
   * total would pass it.
   */
  private static final int MAX_AUDIO_SIZE = 1024 * 256;
  private final SantaSoundService m_santaSoundService;

  /**
   * Name sent with the upload; it is filled from the location by the document listener and can
   * still be typed by the user.
   */
  private JTextField m_biteName;
  private JTextField m_chosenFile;

  public AddSoundBiteDialog(SantaSoundService santaSoundService, Window owner) {
    // APPLICATION_MODAL makes setVisible(true) block the caller until this dialog is hidden.
    super(owner, "Add a sound bite", ModalityType.APPLICATION_MODAL);
    m_santaSoundService = santaSoundService;

    setPreferredSize(new Dimension(400, 200));
    setLayout(new BorderLayout());

    JPanel addControls = new JPanel(new FlowLayout());

    JButton chooseFile = new JButton("Choose file");

    addControls.add(new JLabel("Enter URL of sound bite on the web or "));
    addControls.add(chooseFile);

    m_chosenFile = new JTextField("http://", 30);

    chooseFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        try {
          JFileChooser chooser = new JFileChooser();

          chooser.setFileFilter(new FileFilter() {
            @Override
            public String getDescription() {
              return "audio file (*.wav,*.au)";
            }

            @Override
            public boolean accept(File f) {
              // Directories are always accepted so the user can navigate into them. Files pass on
              // a case-insensitive extension match, e.g. "BELL.WAV" is lowered to "bell.wav" and
              // matches ".wav".
              if (f.isDirectory()) {
                return true;
              }

              String acceptableExtensions[] = new String[] { ".wav", ".au",
                  ".aif", ".mp3" };

              String name = f.getName().toLowerCase();
              for (String ext : acceptableExtensions) {
                if (name.endsWith(ext)) {
                  return true;
                }
              }

              return false;
            }
          });

          int showOpenDialog = chooser.showOpenDialog(AddSoundBiteDialog.this);
          if (showOpenDialog == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            m_chosenFile.setText(selectedFile.getAbsolutePath());
          }
        } catch (AccessControlException e) {
          JOptionPane
              .showMessageDialog(
                  AddSoundBiteDialog.this,
                  "Sorry, access to local files is denied. Please use the URL method.");
        }
      }
    });

    addControls.add(m_chosenFile);
    JPanel namePanel = new JPanel();
    namePanel.add(new JLabel("Name:"));
    m_biteName = new JTextField(12);
    namePanel.add(m_biteName);
    addControls.add(namePanel);

    // Every insert, removal or attribute change in the location field reruns the name derivation,
    // so each keystroke may replace the name.
    m_chosenFile.getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        updateBiteName();
      }

      public void insertUpdate(DocumentEvent e) {
        updateBiteName();
      }

      public void removeUpdate(DocumentEvent e) {
        updateBiteName();
      }

      private void updateBiteName() {
        if (isDerivedName()) {
          String derivedBiteName = getDerivedBiteName(m_chosenFile.getText());
          // A null result leaves the current name as it is rather than clearing it.
          if (derivedBiteName != null) {
            m_biteName.setText(derivedBiteName);
          }
        }
      }
    });

    JButton add = new JButton("Add to library");
    add.addActionListener(getAddActionListener());

    JButton test = new JButton("Test");
    test.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        testSoundBite();
      }
    });

    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });

    JPanel dialogControls = new JPanel();
    dialogControls.add(test);
    dialogControls.add(add);
    dialogControls.add(cancel);

    add(addControls, BorderLayout.CENTER);
    add(dialogControls, BorderLayout.SOUTH);

    pack();
    setLocationRelativeTo(owner);
  }

  /**
   * Plays the chosen audio locally without uploading it; any failure, including a missing audio
   * line, ends in a message box, and an opened line is closed.
   */
  protected void testSoundBite() {
    try {
      byte[] audioData = getAudioData();
      ByteArrayInputStream inputStream = new ByteArrayInputStream(audioData);
      // The clip is fully in memory, so the stream supports the mark and reset that AudioSystem
      // may need to detect the format.
      AudioInputStream audioInputStream = AudioSystem
          .getAudioInputStream(inputStream);
      DataLine.Info info = new DataLine.Info(SourceDataLine.class,
          audioInputStream.getFormat());
      // Throws when no installed line can play this format; the outer catch reports it.
      SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
      line.open();
      try {
        line.start();

        // Copies in 8096-byte chunks until read returns -1 (or 0). Each write blocks while the
        // line's buffer is full, so the loop follows playback speed and the call returns only when
        // playback ends.
        byte[] buffer = new byte[8096];
        for (;;) {
          int read = audioInputStream.read(buffer);
          if (read <= 0) {
            break;
          } else {
            line.write(buffer, 0, read);
          }
        }

        // drain blocks until all queued audio has played; closing before it would cut off the tail
        // of the clip.
        line.drain();
      } finally {
        line.close();
      }
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this,
          "Unable to play sound : " + e.getMessage());
    }
  }

  /**
   * Returns the text after the last '/' or '\', but only when at least 7 characters follow that
   * separator (length minus its index greater than 7). For example, ".../hello.wav" gives
   * "hello.wav", while ".../a.wav" has 6 characters from the separator on and gives null. Text
   * with no separator also gives null.
   */
  protected static String getDerivedBiteName(String uri) {
    int slash = uri.lastIndexOf('/');
    int slosh = uri.lastIndexOf('\\');

    int nameOffset = Math.max(slash, slosh);
    if (nameOffset >= 0 && uri.length() - nameOffset > 7) {
      return StringUtils.substring(uri, nameOffset + 1);
    }

    return null;
  }

  /**
   * Returns true here, so the listener overwrites the name on every edit. A subclass can return
   * false to keep typed names.
   */
  protected boolean isDerivedName() {
    return true;
  }

  private ActionListener getAddActionListener() {
    return new ActionListener() {
      public void actionPerformed(ActionEvent evt) {

        byte[] audioData;
        try {
          // Audio is loaded again on each press; nothing is kept from an earlier Test.
          audioData = getAudioData();
        } catch (Exception e) {
          JOptionPane.showMessageDialog(AddSoundBiteDialog.this,
              "Failed to load sound bite : " + e);
          return;
        }

        ByteArrayInputStream checkStream = new ByteArrayInputStream(audioData);
        try {
          // checkSupported turns every decode or line problem into an IllegalArgumentException,
          // which is shown here before any upload is tried.
          checkSupported(checkStream);
        } catch (Exception e) {
          JOptionPane.showMessageDialog(AddSoundBiteDialog.this,
              "Failed to load sound bite : " + e.getMessage());
          return;
        } finally {
          IOUtils.closeQuietly(checkStream);
        }

        String biteName = m_biteName.getText();
        // Names shorter than 3 characters, e.g. "ab", are rejected before the tags dialog opens.
        if (StringUtils.isEmpty(biteName) || biteName.length() < 3) {
          JOptionPane.showMessageDialog(AddSoundBiteDialog.this,
              "Bad sound bite name");
          return;
        }

        SoundBiteTagsDialog dialog = new SoundBiteTagsDialog(biteName,
            AddSoundBiteDialog.this);
        dialog.setVisible(true);

        // Only UPLOAD uploads; any other result keeps this dialog open.
        if (dialog.getResult() == SoundBiteTagsDialog.UPLOAD) {
          try {
            AddSoundBiteDialog.this.m_santaSoundService.addSoundBite(
                audioData, biteName, dialog.getTags());
          } catch (UndeclaredThrowableException e) {
            JOptionPane.showMessageDialog(AddSoundBiteDialog.this,
                "Unable to add sound bite : " + e.getCause().getMessage());
          } catch (SoundBiteException e) {
            JOptionPane.showMessageDialog(AddSoundBiteDialog.this,
                "Unable to add sound bite : " + e.getMessage());
          } catch (Exception e) {
            JOptionPane.showMessageDialog(AddSoundBiteDialog.this,
                "Unable to add sound bite : " + e.getMessage());
          }

          // Reached after success and after each caught failure, so once UPLOAD was chosen the
          // dialog closes either way.
          AddSoundBiteDialog.this.setVisible(false);
        }
      }
    };
  }

  /**
   * Reads the stream's header and asks for a SourceDataLine in that format without opening it, so
   * it only checks support. Unsupported files, read errors, unavailable lines and formats no line
   * accepts all surface as IllegalArgumentException carrying the original exception's text. The
   * line and the audio stream are closed whenever they were obtained.
   */
  public static void checkSupported(InputStream inputStream) {
    AudioInputStream audioInputStream = null;
    SourceDataLine line = null;
    try {
      audioInputStream = AudioSystem.getAudioInputStream(inputStream);
      DataLine.Info info = new DataLine.Info(SourceDataLine.class,
          audioInputStream.getFormat());
      line = (SourceDataLine) AudioSystem.getLine(info);
    } catch (UnsupportedAudioFileException e) {
      throw new IllegalArgumentException(e.toString());
    } catch (IOException e) {
      throw new IllegalArgumentException(e.toString());
    } catch (LineUnavailableException e) {
      throw new IllegalArgumentException(e.toString());
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(e.toString());
    } finally {
      if (line != null) {
        line.close();
      }

      if (audioInputStream != null) {
        try {
          audioInputStream.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  private byte[] getAudioData() throws IOException {
    String chosenUrl = m_chosenFile.getText();
    InputStream audioInputStream;
    if (chosenUrl.startsWith("http://")) {
      URL url = new URL(chosenUrl);
      URLConnection openConnection = url.openConnection();
      audioInputStream = openConnection.getInputStream();
    } else {
      audioInputStream = new FileInputStream(chosenUrl);
    }

    byte[] buffer = new byte[8096];
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    int totalSize = 0;
    try {
      for (;;) {
        int read = audioInputStream.read(buffer);
        if (read <= 0) {
          break;
        } else if (totalSize + read > MAX_AUDIO_SIZE) {
          throw new IOException("Audio resource too large");
        }

        byteArrayOutputStream.write(buffer, 0, read);
        totalSize += read;
      }
    } finally {
      IOUtils.closeQuietly(audioInputStream);
      IOUtils.closeQuietly(byteArrayOutputStream);
    }

    return byteArrayOutputStream.toByteArray();
  }

  /**
   * Returns the service passed to the constructor.
   */
  public SantaSoundService getSantaSoundService() {
    return m_santaSoundService;
  }
}
