/*
 * Builds each Swing panel over a Recorder proxy of its service, drives the components directly and
 * compares the recorded calls, written as method name plus bracketed arguments. Presses and
 * releases on the motion panel's labels must start and stop movements in order. A query on the
 * sound panel must list matching bites and play the chosen one. Talk on the speech panel must
 * speak the selected text, or all of it, with the chosen voice.
 */
package net.dalrovia.santa.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.dalrovia.santa.control.SantaControlService;
import net.dalrovia.santa.sound.SantaSoundService;
import net.dalrovia.santa.sound.SantaVoice;

import org.junit.Test;

public class SantaPanelsTest {

    @Test
    public void motionLabelsStartOnPressAndStopOnRelease() {
        Recorder control = new Recorder();
        SantaMotionPanel panel = new SantaMotionPanel(control.as(SantaControlService.class));
        for (Component label : panel.getComponents()) {
            label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        }
        // Each label sends one call on press and its stop call on release, so this list fixes both
        // the label order and each pair; left and right turns share turnStop.
        assertEquals(Arrays.asList("openMouth", "closeMouth", "turnLeft", "turnStop", "turnRight", "turnStop", "wiggleStart",
                "wiggleStop"), control.calls);
    }

    @Test
    public void soundQueryListsBitesAndPlaysTheSelection() {
        Recorder sound = new Recorder();
        sound.answers.put("getSounds", Arrays.asList("atchoum.wav", "JSneeze.aif"));
        SantaSoundPanel panel = new SantaSoundPanel(sound.as(SantaSoundService.class));
        JTextField query = Recorder.find(panel, JTextField.class).get(0);
        JComboBox bites = Recorder.find(panel, JComboBox.class).get(0);
        JButton play = Recorder.button(panel, "Play");
        query.setText("sneeze");
        query.postActionEvent();
        assertEquals(2, bites.getItemCount());
        bites.setSelectedIndex(1);
        play.doClick();
        assertEquals(Arrays.asList("getSounds[sneeze]", "play[JSneeze.aif]"), sound.calls);

        // An empty answer must leave a single message item in the combo box and Play disabled.
        sound.answers.put("getSounds", Collections.emptyList());
        query.setText("reindeer");
        query.postActionEvent();
        assertEquals(1, bites.getItemCount());
        assertEquals("No sound bites found", bites.getItemAt(0));
        assertFalse(play.isEnabled());
    }

    @Test
    public void talkSpeaksTheSelectionOrAllTheTextWithTheChosenVoice() {
        Recorder sound = new Recorder();
        sound.answers.put("getVoices", Arrays.asList(new SantaVoice("CG_0", "kevin", "k"), new SantaVoice("CG_1", "kevin16", "k16")));
        SantaSpeechPanel panel = new SantaSpeechPanel(sound.as(SantaSoundService.class));
        JTextArea text = Recorder.find(panel, JTextArea.class).get(0);
        Recorder.find(panel, JComboBox.class).get(0).setSelectedIndex(1);
        JButton talk = Recorder.button(panel, "Talk");
        text.setText("Ho ho ho, merry Christmas");
        // With nothing selected the whole text is spoken.
        talk.doClick();
        text.select(0, 8);
        // Selecting characters 0 to 8 narrows the spoken text to "Ho ho ho"; the empty text that
        // follows gives no speak call, as the list ends after two.
        talk.doClick();
        text.setText("");
        talk.doClick();
        // getVoices comes first because the panel asks for voices while it is built; CG_1 is the
        // id of the voice at index 1, and both speak calls pass false for isPrivate.
        assertEquals(Arrays.asList("getVoices", "speak[Ho ho ho, merry Christmas, false, CG_1]", "speak[Ho ho ho, false, CG_1]"),
                sound.calls);
    }
}
