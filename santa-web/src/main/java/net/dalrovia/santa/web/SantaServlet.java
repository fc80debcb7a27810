/*
 * Exposes puppet control and sound services over HTTP in two ways. Plain GET requests are routed
 * by path info to an Activity, recorded in a bounded in-memory log, and run against two static
 * service instances. Any other HTTP method goes to the BurlapServlet superclass, while the
 * interface methods of this class delegate to the same static services. The services are built
 * once in init, and control falls back to a stub if the real implementation cannot be created.
 */
package net.dalrovia.santa.web;

import com.caucho.burlap.server.BurlapServlet;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.dalrovia.santa.control.SantaControlService;
import net.dalrovia.santa.control.SantaControlServiceImpl;
import net.dalrovia.santa.control.SantaControlServiceStub;
import net.dalrovia.santa.sound.SantaSoundService;
import net.dalrovia.santa.sound.SantaSoundServiceImpl;
import net.dalrovia.santa.sound.SantaVoice;
import net.dalrovia.santa.sound.SoundBiteException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import twitter4j.org.json.JSONObject;

public class SantaServlet extends BurlapServlet implements SantaControlService, SantaSoundService {
    /**
     * One recorded GET command, with its caller address, query string and optional extra details,
     * shown as a single line by the log page.
     */
    public static class LogEntry {
        private final String remoteAddress;
        private final Activity activity;
        private final String[] extraInfo;
        /**
         * Taken at construction, so the time is when logActivity built the entry, just before the
         * command ran.
         */
        private Date date;
        private final String queryString;
        /**
         * Each entry has its own formatter, so entries printed on different threads never share
         * one DateFormat, which is not thread-safe.
         */
        private DateFormat dateFormat;

        public LogEntry(
            String remoteAddress,
            Activity activity,
            String queryString,
            String[] extraInfo) {

            this.queryString = queryString;
            this.extraInfo = extraInfo;
            this.activity = activity;
            this.remoteAddress = remoteAddress;
            this.date = new Date();
            this.dateFormat =
                SimpleDateFormat.getDateTimeInstance( 
                    SimpleDateFormat.SHORT,
                    SimpleDateFormat.SHORT);
        }

        /**
         * Example: a speak request with query "text=hi" and extra "v1" prints as "<time> : <addr>
         * : SPEAK?text=hi ( +v1 )"; the activity prints as its enum constant name.
         */
        public String toString() {
            String text =
                String.format( "%s : %s : %s%s",
                    dateFormat.format(this.date),
                    this.remoteAddress,
                    this.activity,
                    this.queryString == null ? "" : "?" + this.queryString);

            if (!ArrayUtils.isEmpty(this.extraInfo)) {
                text += " ( ";
                for (String extra : this.extraInfo) {
                    text += "+" + extra + " ";
                }
                text += ")";
            }
            return text;
        }
    }

    private static final Logger log = Logger.getLogger(SantaServlet.class);
    /**
     * Upper bound on activityLog entries; logActivity drops the oldest entry once the list grows
     * past it.
     */
    private static final int MAX_LOG_SIZE = 1000;
    /**
     * Static, so every servlet instance shares the service objects that the first init creates.
     */
    private static SantaControlService m_santaControlService;
    private static SantaSoundService m_santaSoundService;

    /**
     * Maps each GET command to its path info; the order of declaration is the order of the command
     * list printed for an unknown path.
     */
    private enum Activity {
        OPEN_MOUTH("/openMouth"),
        CLOSE_MOUTH("/closeMouth"),
        LEFT_TURN("/leftTurn"),
        RIGHT_TURN("/rightTurn"),
        STOP_TURN("/stopTurn"),
        START_DANCE("/startDance"),
        STOP_DANCE("/stopDance"),
        SPEAK("/speak"),
        SOUND("/sound"),
        LOG("/log");

        public final String commandPath;

        /**
         * Exact string match, so a trailing slash, different case or null path info never matches.
         */
        boolean matchesRequest(HttpServletRequest request) {
            return this.commandPath.equals(request.getPathInfo());
        }

        Activity(String commandPath) {
            this.commandPath = commandPath;
        }
    }

    /**
     * Newest entry first; every read and write synchronizes on this list itself.
     */
    private static LinkedList<LogEntry> activityLog = new LinkedList<LogEntry>();

    /**
     * Creates each shared service only while it is still null, so later instances reuse the
     * objects already built.
     */
    public synchronized void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        if (m_santaControlService == null) {
            try {
                m_santaControlService = new SantaControlServiceImpl();
            }
            catch (Throwable t) {
                // We'll log and carry on with the stub, as the actual hardware isn't currently available.
                log.error("Unable to instantiate a SantaControlServiceImpl", t);
                m_santaControlService = new SantaControlServiceStub();
            }
        }
        if (m_santaSoundService == null) {
            m_santaSoundService = new SantaSoundServiceImpl();
        }
    }

    /**
     * Handles GET by itself and ends with status 200 whichever branch ran, including the help and
     * unknown-path output; other methods fall through to Burlap.
     */
    public void service(ServletRequest servletRequest, ServletResponse response) throws IOException, ServletException {
        HttpServletRequest request =
            (HttpServletRequest) servletRequest;
        HttpServletResponse httpServletResponse =
            (HttpServletResponse) response;
        if (request.getMethod().equals("GET")) {
            if (Activity.OPEN_MOUTH.matchesRequest(request)) {
                // The entry is logged before the control call, so it is recorded even if that call
                // throws.
                logActivity(request, Activity.OPEN_MOUTH);
                m_santaControlService.openMouth();
            }
            else if (Activity.CLOSE_MOUTH.matchesRequest(request)) {
                logActivity(request, Activity.CLOSE_MOUTH);
                m_santaControlService.closeMouth();
            }
            else if (Activity.LEFT_TURN.matchesRequest(request)) {
                logActivity(request, Activity.LEFT_TURN);
                m_santaControlService.turnLeft();
            }
            else if (Activity.RIGHT_TURN.matchesRequest(request)) {
                logActivity(request, Activity.RIGHT_TURN);
                m_santaControlService.turnRight();
            }
            else if (Activity.STOP_TURN.matchesRequest(request)) {
                logActivity(request, Activity.STOP_TURN);
                m_santaControlService.turnStop();
            }
            else if (Activity.START_DANCE.matchesRequest(request)) {
                logActivity(request, Activity.START_DANCE);
                m_santaControlService.wiggleStart();
            }
            else if (Activity.STOP_DANCE.matchesRequest(request)) {
                logActivity(request, Activity.STOP_DANCE);
                m_santaControlService.wiggleStop();
            }
            else if (Activity.SPEAK.matchesRequest(request)) {
                // Private is the default when the parameter is missing; any value other than a
                // case-insensitive "true" turns it off.
                boolean isPrivate = true;
                String privateParam = request.getParameter("private");
                if (privateParam != null) {
                    isPrivate = Boolean.parseBoolean(privateParam);
                }

                String voice = request.getParameter("voice");
                String text = request.getParameter("text");
                // Three modes: text speaks it; voice alone reports which voice the tags map to;
                // neither prints usage and the voice list.
                if (!StringUtils.isEmpty(text)) {
                    SantaVoice voiceFromTags = null;
                    if (voice != null) {
                        //the voice property is actually tags
                        voiceFromTags = m_santaSoundService.getVoiceFromTags(voice.split(","));
                    }
                    // The extra log detail is the resolved voice id; with no voice match, null
                    // goes to both the log and speak.
                    logActivity(request, Activity.SPEAK, voiceFromTags == null ? null : voiceFromTags.getId());
                    m_santaSoundService.speak(text, isPrivate, voiceFromTags == null ? null : voiceFromTags.getId());
                }
                else if (!StringUtils.isEmpty(voice)) {
                    // Here the whole voice string is passed as one tag without splitting, unlike
                    // the speak branch above.
                    SantaVoice voiceFromTags = m_santaSoundService.getVoiceFromTags(voice);
                    httpServletResponse.setContentType("text/plain");
                    httpServletResponse.getWriter().print("Voice '" + voice + "' maps to: " + (voiceFromTags == null ? null : voiceFromTags.getName()));
                }
                else {
                    // Usage text followed by one "id=name" line for each voice the sound service
                    // reports.
                    httpServletResponse.getWriter().println("Syntax: " + Activity.SPEAK.commandPath + "?text=<message>[&voice=<tags>][&private=true|false]");
                    List<SantaVoice> voices = m_santaSoundService.getVoices();
                    for (SantaVoice v : voices) {
                        httpServletResponse.getWriter().println("  " + v.getId() + "=" + v.getName());
                    }
                }
            }
            else if (Activity.SOUND.matchesRequest(request)) {
                String play = request.getParameter("play");
                if (!StringUtils.isEmpty(play)) {
                    // Only the first matching sound plays; a null or empty result plays nothing
                    // and leaves the log unchanged.
                    List<String> sounds = m_santaSoundService.getSounds(play);
                    if (sounds != null && sounds.size() > 0) {
                        m_santaSoundService.play(sounds.get(0));
                        // Logged after play returns, so a failed play leaves no entry.
                        logActivity(request, Activity.SOUND, sounds.get(0));
                    }
                }
                else {
                    String info = request.getParameter("info");
                    if (!StringUtils.isEmpty(info)) {
                        Map<String, String> soundTags = m_santaSoundService.getSoundTags(info);
                        // Returns the tag map for the query as a JSON object.
                        httpServletResponse.getWriter().print(new JSONObject(soundTags).toString());
                    }
                    else {
                        httpServletResponse.getWriter().print("Syntax: " + Activity.SOUND.commandPath + "?[play|info]=<tags>");
                    }
                }
            }
            else if (Activity.LOG.matchesRequest(request)) {
                // Viewing the log is not itself logged.
                response.setContentType("text/plain");
                // Holding the lock while iterating stops logActivity on another thread from
                // changing the list mid-walk, which would throw ConcurrentModificationException.
                synchronized (activityLog) {
                    for (LogEntry entry : activityLog){
                        response.getWriter().println(entry);
                    }
                }
            }
            else {
                // Prints the command list, e.g. "Commands: [/openMouth|/closeMouth|...|/log]",
                // with a separator before every path but the first.
                log.info("Unsupported request path '" + request.getPathInfo() + "'");
                httpServletResponse.getWriter().print("Commands: [");
                for (Activity activity : Activity.values()) {
                    if (Activity.values()[0] != activity) {
                        httpServletResponse.getWriter().print("|");
                    }
                    httpServletResponse.getWriter().print(activity.commandPath);
                }
                httpServletResponse.getWriter().print("]");
            }

            // knock up a status code
            httpServletResponse.setStatus(HttpServletResponse.SC_OK);
            return;
        }

        // Non-GET requests are left to the Burlap remote-call handling.
        super.service(request, response);
    }

    /**
     * Builds the entry outside the lock and only holds it for the list update, putting new entries
     * at the head and trimming the tail.
     */
    private void logActivity(HttpServletRequest request, Activity activity, String... extraInfo) {
        // Note the servlet is multi threaded so keep the list synchronized
        LogEntry entry = new LogEntry(getRemoteAddress(request), activity, request.getQueryString(), extraInfo);

        synchronized (activityLog) {
            activityLog.add(0, entry);
            // Example: at 1000 entries an add makes 1001, and removeLast drops the oldest to
            // return to 1000.
            if (activityLog.size() > MAX_LOG_SIZE) {
                activityLog.removeLast();
            }
        }
    }

    /**
     * Prefers the first comma-separated value of X-Forwarded-For, e.g. "a, b" gives "a", and
     * otherwise uses the socket address.
     */
    private static String getRemoteAddress(HttpServletRequest request) {
        String addr = request.getHeader("X-Forwarded-For");
        if (!StringUtils.isEmpty(addr)) {
            addr = addr.split(",")[0];
        }
        // Also covers a header whose first value is empty, such as ", b", which falls back to
        // getRemoteAddr.
        if (StringUtils.isEmpty(addr)) {
            addr = request.getRemoteAddr();
        }
        if (log.isDebugEnabled()) {
            log.debug("Remote address " + addr);
        }
        return addr;
    }

    /**
     * These interface methods pass straight through to the shared control service, with no
     * activity logging.
     */
    public void closeMouth() {
        log.debug("Close mouth");
        m_santaControlService.closeMouth();
    }

    public void faceForward() {
        m_santaControlService.faceForward();
    }

    public void faceLeft() {
        m_santaControlService.faceLeft();
    }

    public void faceRight() {
        m_santaControlService.faceRight();
    }

    public void openMouth() {
        log.debug("Open mouth");
        m_santaControlService.openMouth();
        log.debug("Mouth open");
    }

    public void turnLeft() {
        m_santaControlService.turnLeft();
    }

    public void turnRight() {
        m_santaControlService.turnRight();
    }

    public void turnStop() {
        m_santaControlService.turnStop();
    }

    public void wiggleStart() {
        m_santaControlService.wiggleStart();
    }

    public void wiggleStop() {
        m_santaControlService.wiggleStop();
    }

    public void speak(String text) {
        m_santaSoundService.speak(text);
    }

    public void speak(String text, boolean isPrivate, String voiceId) {
        m_santaSoundService.speak(text, isPrivate, voiceId);
    }

    /**
     * Returns a new list of new SantaVoice objects built from each one the service reports, not
     * the service's own objects.
     */
    public List<SantaVoice> getVoices() {
        ArrayList<SantaVoice> voices = new ArrayList<SantaVoice>();
        for (SantaVoice santaVoice : m_santaSoundService.getVoices()) {
            voices.add(new SantaVoice(santaVoice));
        }
        return voices;
    }

    /**
     * Returns null when no voice matches the tags, otherwise a new SantaVoice built from the
     * match.
     */
    public SantaVoice getVoiceFromTags(String... tags) {
        SantaVoice voiceFromTags = m_santaSoundService.getVoiceFromTags(tags);
        if (voiceFromTags != null) {
            return new SantaVoice(voiceFromTags);
        }
        else {
            return null;
        }
    }

    /**
     * Unlike getVoices, the service's list is returned as is.
     */
    public List<String> getSounds(String query) {
        return m_santaSoundService.getSounds(query);
    }

    public Map<String, String> getSoundTags(String query) {
        return m_santaSoundService.getSoundTags(query);
    }

    public void play(String soundBite) {
        m_santaSoundService.play(soundBite);
    }

    /**
     * A SoundBiteException from the sound service propagates unchanged to the caller.
     */
    public void addSoundBite(byte [] audioData, String filename, String [] tags) throws SoundBiteException {
        m_santaSoundService.addSoundBite(audioData, filename, tags);
    }
}
