package net.dalrovia.santa.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A service for the panels under test: records each call as "name[args]" and answers from a map of
 * method names. Also finds components and answers the dialogs that a click opens.
 */
class Recorder implements InvocationHandler {
    final List<String> calls = new CopyOnWriteArrayList<String>();
    final Map<String, Object> answers = new HashMap<String, Object>();

    <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this));
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
        return answers.get(method.getName());
    }

    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    static JButton button(Container container, String text) {
        for (JButton button : find(container, JButton.class)) {
            if (button.getText().equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Clicks the button; while the click runs, each message box it shows is recorded and closed, and a
     * tags dialog gets the given tags and Upload. The click runs on the event thread, as a user's does,
     * so a modal dialog is answered only once its event loop runs.
     */
    static List<String> click(AbstractButton button, final String tags) throws Exception {
        final List<String> messages = new CopyOnWriteArrayList<String>();
        final Set<Object> answered = new HashSet<Object>();
        Thread answerer = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    for (Window window : Window.getWindows()) {
                        if (window.isShowing() && answered.add(window)) {
                            answer(window);
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }

            private void answer(final Window window) {
                for (final JOptionPane pane : find(window, JOptionPane.class)) {
                    messages.add(String.valueOf(pane.getMessage()));
                    SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
                }
                if (window instanceof SoundBiteTagsDialog) {
                    find(window, JTextField.class).get(0).setText(tags);
                    SwingUtilities.invokeLater(() -> button(window, "Upload").doClick());
                }
            }
        };
        answerer.start();
        try {
            SwingUtilities.invokeAndWait(button::doClick);
        } finally {
            answerer.interrupt();
        }
        answerer.join();
        return messages;
    }
}
