/*
 * Stand-in for CloudGarden's JSAPI engine (which can't be had here), registered with
 * javax.speech.Central by speech.properties beside this file. It lists the engines and voices of
 * FreeTTS's own JSAPI engine, but each of its synthesizers can be allocated and deallocated any
 * number of times: every allocate speaks through a fresh FreeTTS synthesizer over freshly created
 * voices, as FreeTTS's own cannot be allocated again, nor its voices used by a second synthesizer.
 * Compiled into santa-server (santa-server adds this folder as a source folder), so that Central's
 * class loader finds it wherever the sound service runs.
 */
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import javax.speech.Engine;
import javax.speech.EngineCentral;
import javax.speech.EngineCreate;
import javax.speech.EngineList;
import javax.speech.EngineModeDesc;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerModeDesc;

import com.sun.speech.freetts.jsapi.FreeTTSEngineCentral;

public class CloudGardenStandIn implements EngineCentral {

    public EngineList createEngineList(EngineModeDesc require) {
        EngineList freeTtsEngines = freeTtsEngines(require);
        if (freeTtsEngines == null) {
            return null;
        }
        EngineList engines = new EngineList();
        for (Object engine : freeTtsEngines) {
            engines.addElement(new ModeDesc((SynthesizerModeDesc) engine));
        }
        return engines;
    }

    private static EngineList freeTtsEngines(EngineModeDesc require) {
        try {
            return new FreeTTSEngineCentral().createEngineList(require);
        } catch (Exception e) {
            throw new IllegalStateException("FreeTTS's JSAPI engine is not available", e);
        }
    }

    /** One FreeTTS engine and its voices; the synthesizer it creates makes a new FreeTTS one at each allocate. */
    public static class ModeDesc extends SynthesizerModeDesc implements EngineCreate {

        ModeDesc(SynthesizerModeDesc freeTts) {
            super(freeTts.getEngineName(), freeTts.getModeName(), freeTts.getLocale(), freeTts.getRunning(), freeTts.getVoices());
        }

        public Engine createEngine() {
            final Synthesizer[] current = new Synthesizer[1];
            return (Synthesizer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Synthesizer.class },
                    (proxy, method, args) -> {
                        if (current[0] == null || method.getName().equals("allocate")) {
                            current[0] = (Synthesizer) ((EngineCreate) freeTtsEngines(this).firstElement()).createEngine();
                        }
                        try {
                            return method.invoke(current[0], args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
    }
}
