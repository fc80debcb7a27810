/*
 * Four labels styled as buttons act as press-and-hold controls. Pressing one starts a motion
 * through the control service, and releasing it stops that motion. The panel is the mouse listener
 * for all four labels and tells them apart by event source. Only press and release send commands.
 */
package net.dalrovia.santa.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicBorders;

import net.dalrovia.santa.control.SantaControlService;

import org.apache.log4j.Logger;

public class SantaMotionPanel extends JPanel implements MouseListener {

  private static final Logger log = Logger.getLogger(SantaMotionPanel.class);

  private JLabel m_mouth;
  private JLabel m_lookLeft;
  private JLabel m_lookRight;
  private JLabel m_wiggle;

  private final SantaControlService m_santaControlService;

  public SantaMotionPanel(SantaControlService santaControlService) {
    m_santaControlService = santaControlService;

    setLayout(new BorderLayout());

    // Each label reports a fixed 90x32 preferred size. BorderLayout uses the width for the west
    // and east labels and the height for the bottom label, so their size does not follow their
    // text.
    m_mouth = new JLabel("Mouth", SwingConstants.CENTER) {
      @Override
      public Dimension getPreferredSize() {
        return new Dimension(90, 32);
      };
    };
    m_lookLeft = new JLabel("Look left", SwingConstants.CENTER) {
      @Override
      public Dimension getPreferredSize() {
        return new Dimension(90, 32);
      };
    };
    m_lookRight = new JLabel("Look right", SwingConstants.CENTER) {
      @Override
      public Dimension getPreferredSize() {
        return new Dimension(90, 32);
      };
    };
    m_wiggle = new JLabel("Dance", SwingConstants.CENTER) {
      @Override
      public Dimension getPreferredSize() {
        return new Dimension(90, 32);
      };
    };

    // The button border only makes the plain labels look pressable; the labels gain no button
    // behaviour from it.
    m_mouth.setBorder(BasicBorders.getButtonBorder());
    m_lookLeft.setBorder(BasicBorders.getButtonBorder());
    m_lookRight.setBorder(BasicBorders.getButtonBorder());
    m_wiggle.setBorder(BasicBorders.getButtonBorder());

    m_mouth.addMouseListener(this);
    m_lookLeft.addMouseListener(this);
    m_lookRight.addMouseListener(this);
    m_wiggle.addMouseListener(this);

    add(m_mouth, BorderLayout.CENTER);
    add(m_lookLeft, BorderLayout.WEST);
    add(m_lookRight, BorderLayout.EAST);
    add(m_wiggle, BorderLayout.SOUTH);

    setBorder(BorderFactory.createTitledBorder("Motion controls:"));
  }

  /**
   * Clicks, entries and exits are ignored. A click arrives after the release, so acting on it
   * would send a second command.
   */
  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * Starts the motion for the pressed label; each call goes to the remote service on the event
   * thread and returns when that call does.
   */
  public void mousePressed(MouseEvent e) {
    if (e.getSource() == m_mouth) {
      m_santaControlService.openMouth();
    } else if (e.getSource() == m_lookLeft) {
      m_santaControlService.turnLeft();
    } else if (e.getSource() == m_lookRight) {
      m_santaControlService.turnRight();
    } else if (e.getSource() == m_wiggle) {
      m_santaControlService.wiggleStart();
    }
  }

  /**
   * Swing delivers the release to the component that got the press even if the pointer moved off
   * it, so each started motion is stopped here. Both look labels share turnStop.
   */
  public void mouseReleased(MouseEvent e) {
    if (e.getSource() == m_mouth) {
      m_santaControlService.closeMouth();
    } else if (e.getSource() == m_lookLeft) {
      m_santaControlService.turnStop();
    } else if (e.getSource() == m_lookRight) {
      m_santaControlService.turnStop();
    } else if (e.getSource() == m_wiggle) {
      m_santaControlService.wiggleStop();
    }
  }
}
