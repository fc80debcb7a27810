/*
 * Search-and-play panel. Pressing Enter in the query field asks the sound service for matching
 * sound bite names and loads them into a combo box, and Play sends the selected name back to the
 * service. The combo box and Play stay disabled while only the placeholder entry is listed, so
 * that text is never sent. Add opens an AddSoundBiteDialog owned by the enclosing window.
 */
package net.dalrovia.santa.swing;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.dalrovia.santa.sound.SantaSoundService;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SantaSoundPanel extends JPanel {

  /**
   * Placeholder entry shown at start and whenever a search yields nothing or fails.
   */
  private static final String NO_SOUND_BITES_FOUND = "No sound bites found";
  private static final Logger log = Logger.getLogger(SantaSoundPanel.class);

  public SantaSoundPanel(final SantaSoundService santaSoundService) {

    JPanel lookupPanel = new JPanel(new GridLayout(2, 1));

    final JTextField tags = new JTextField(20);
    tags
        .setToolTipText("Type a search query for sound bite. Examples: 'all','sneeze','yawn','human','all NOT human'");
    final JComboBox soundSelect = new JComboBox(
        new Object[] { NO_SOUND_BITES_FOUND });
    soundSelect.setEnabled(false);
    final JButton play = new JButton("Play");
    play.setEnabled(false);

    JButton add = new JButton("Add...");
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The dialog is application-modal, so this call blocks until the dialog is hidden.
        AddSoundBiteDialog dialog = new AddSoundBiteDialog(santaSoundService,
            getWindow());
        dialog.setVisible(true);
      }
    });

    tags.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Resets to the disabled placeholder before the remote call, so an empty result or any
        // exception leaves that state in place.
        soundSelect.removeAllItems();
        soundSelect.setEnabled(false);
        play.setEnabled(false);
        soundSelect.addItem(NO_SOUND_BITES_FOUND);

        try {
          List<String> sounds = santaSoundService.getSounds(tags.getText());
          if (!sounds.isEmpty()) {
            // The placeholder is removed only once results exist; names are then listed in the
            // order the service returned them.
            soundSelect.removeAllItems();
            for (String sound : sounds) {
              soundSelect.addItem(sound);
            }

            soundSelect.setEnabled(true);
            play.setEnabled(true);
          } else {
            log.debug("Search returned no items");
          }
        } catch (Exception e) {
          log.error("Lookup failed", e);
        }
      }
    });

    JPanel queryPanel = new JPanel(new FlowLayout());
    queryPanel.add(tags);
    lookupPanel.add(queryPanel);

    JPanel playPanel = new JPanel(new FlowLayout());
    playPanel.add(soundSelect);
    play.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The cast holds because every item added is a String; a null or empty selection sends
        // nothing.
        String selectedItem = (String) soundSelect.getSelectedItem();

        if (!StringUtils.isEmpty(selectedItem)) {
          santaSoundService.play(selectedItem);
        }
      }
    });
    playPanel.add(play);
    playPanel.add(add);

    lookupPanel.add(playPanel);
    add(lookupPanel);

    setBorder(BorderFactory.createTitledBorder("Sound controls:"));
  }

  /**
   * Walks up from the panel's parent, so the panel itself is never returned. It returns the first
   * ancestor that is a Window, or null when there is none, in which case the add dialog is created
   * with a null owner.
   */
  protected Window getWindow() {
    Container parent = this;

    while (parent != null) {
      parent = parent.getParent();
      if (parent instanceof Window) {
        return (Window) parent;
      }
    }
    return null;
  }
}
